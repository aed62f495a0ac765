package com.pingan.core.im.cryptor;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

/**
 * <p>
 * This class provides some simple utility methods for working with streams.
 * </p>
 * <p>
 * These deliberately have package-private visibility.
 * </p>
 */
class StreamUtils
{
    /**
     * Attempts to read as much data from the input stream as possible, filling the target buffer.
     * 
     * @param input The input stream. Cannot be <code>null</code>.
     * @param target The target buffer. Cannot be <code>null</code>. Will be filled with bytes read.
     * @return The number of bytes read; may be zero.
     */
    static int readAllBytes(final InputStream input, final byte[] target) throws IOException
    {
        // A single read may return fewer bytes than requested, so reading loops until the buffer
        // is full or the stream ends (-1). A zero-length target returns 0 without reading.
        int totalDataRead = 0;
        int dataRead;
        while (totalDataRead < target.length
                && (dataRead = input.read(target, totalDataRead, target.length - totalDataRead)) != -1)
        {
            totalDataRead += dataRead;
        }
        return totalDataRead;
    }

    /**
     * Attempts to read as much data from the input stream as possible, filling the target buffer.
     * 
     * @param input The input stream. Cannot be <code>null</code>.
     * @param target The target buffer. Cannot be <code>null</code>. Will be filled with bytes read, if any were read.
     * @throws EOFException If the correct number of bytes could not be read to fill the target buffer.
     * @throws IOException If any I/O exception occurs during the reading of <code>input</code>.
     */
    static void readAllBytesOrFail(final InputStream input, final byte[] target) throws IOException
    {
        int lengthRead = readAllBytes(input, target);
        // A short stream throws EOFException. Any bytes that were read stay in target.
        if (lengthRead != target.length)
        {
            throw new EOFException(String.format("Expected %d bytes but read %d bytes.", Integer.valueOf(target.length), Integer.valueOf(lengthRead)));
        }
    }
}
