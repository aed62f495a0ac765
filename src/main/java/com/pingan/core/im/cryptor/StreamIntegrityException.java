package com.pingan.core.im.cryptor;

import java.io.IOException;

/**
 * An exception that signals that the integrity of a decrypted stream has been compromised.
 */
public class StreamIntegrityException extends IOException
{
    /**
     * Extends IOException, so stream methods can throw it under their existing IOException clause.
     */
    private static final long serialVersionUID = 1L;

    public StreamIntegrityException()
    {
        super();
    }

    public StreamIntegrityException(final String message)
    {
        super(message);
    }

    public StreamIntegrityException(final Throwable cause)
    {
        super(cause);
    }

    public StreamIntegrityException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
