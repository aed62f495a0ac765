package com.pingan.core.im.cryptor;

/**
 * An exception that is thrown by the cryptor whenever an error occurs.
 */
public class CryptorException extends Exception
{
    /**
     * Kept at 1; change it only if serialized instances should stop being compatible.
     */
    private static final long serialVersionUID = 1L;

    public CryptorException()
    {
        super();
    }

    public CryptorException(final String message)
    {
        super(message);
    }

    public CryptorException(final Throwable cause)
    {
        super(cause);
    }

    public CryptorException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
