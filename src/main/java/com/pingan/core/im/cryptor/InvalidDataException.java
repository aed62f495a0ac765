package com.pingan.core.im.cryptor;

/**
 * Thrown when ciphertext data cannot be parsed (bad header, version or length).
 */
public class InvalidDataException extends CryptorException
{
    private static final long serialVersionUID = 1L;

    public InvalidDataException(final String message)
    {
        super(message);
    }
}
