package com.pingan.core.im.cryptor;

/**
 * <p>
 * This is a very simple utility class.
 * </p>
 * <p>
 * These deliberately have package-private visibility.
 * </p>
 */
class Validate
{
    private Validate()
    {
        // Private constructor to prevent instantiation.
    }

    /**
     * Tests that the parameter <code>expression</code> is <code>true</code>.
     * 
     * @param expression The expression to check. If <code>false</code>, an <strong>IllegalArgumentException</strong> will be thrown.
     * @param message The message to use for the exception's message.
     * @param arguments Arguments to substitute into <code>message</code> using <code>String.format()</code>.
     * @throws IllegalArgumentException If <code>expression</code> is <code>false</code>.
     */
    static void isTrue(final boolean expression, final String message, final Object... arguments)
    {
        // The message is formatted only on failure. The varargs are still boxed on every call.
        if (!expression)
        {
            throw new IllegalArgumentException(String.format(message, arguments));
        }
    }

    /**
     * Tests that <code>subject</code> is not <code>null</code>.
     * 
     * @param subject The expression to check. If <code>null</code>, an <strong>NullPointerException</strong> will be thrown.
     * @param message The message to use for the exception's message.
     * @param arguments Arguments to substitute into <code>message</code> using <code>String.format()</code>.
     * @throws NullPointerException If <code>subject</code> is <code>null</code>.
     */
    static void notNull(final Object subject, final String message, final Object... arguments)
    {
        if (subject == null)
        {
            // A null subject is reported as NullPointerException, not IllegalArgumentException,
            // matching the notNull contract.
            throw new NullPointerException(String.format(message, arguments));
        }
    }

    /**
     * Checks <code>data</code> is not <code>null</code>, and is exactly <code>targetLength</code> in length.
     * 
     * @param data       The data to check.
     * @param targetLength The required length.
     * @param name       The parameter name to embed in the message.
     * @throws NullPointerException     If <code>data</code> is <code>null</code>.
     * @throws IllegalArgumentException If <code>data</code> is not <code>targetLength</code> bytes long.
     */
    static void isCorrectLength(final byte[] data, final int targetLength, final String name)
    {
        // The null check comes first so that data.length on the next line cannot fail.
        notNull(data, "%s cannot be null.", name);
        // Produces a message such as "iv should be 16 bytes, found 8 bytes." when name is "iv",
        // the target is 16, and the data is 8 bytes.
        isTrue(data.length == targetLength, "%s should be %d bytes, found %d bytes.", name, Integer.valueOf(targetLength), Integer.valueOf(data.length));
    }
}
