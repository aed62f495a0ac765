/*
 * Signals a failed HMAC check; as a CryptorException subclass it is caught with other cryptor
 * errors, and each constructor passes its arguments to the parent unchanged.
 */
package com.pingan.core.im.cryptor;

/**
 * An exception that signals an invalid HMAC.
 */
public class InvalidHMACException extends CryptorException
{
    private static final long serialVersionUID = 1L;

    public InvalidHMACException()
    {
        super();
    }

    public InvalidHMACException(final String message)
    {
        super(message);
    }

    public InvalidHMACException(final Throwable cause)
    {
        super(cause);
    }

    public InvalidHMACException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
