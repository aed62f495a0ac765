package com.pingan.core.im.cryptor;

/**
 * <p>
 * Version 3 of the AES256 ciphertext format.
 * </p>
 */
public class AES256v3Ciphertext extends AES256Ciphertext
{
    /**
     * The version number expected of this file format.
     */
    public static final int EXPECTED_VERSION = 3;

    /**
     * <p>
     * Constructs a new instance from the raw input data.
     * </p>
     * 
     * @param data The raw data.
     * @throws InvalidDataException If <code>data</code> cannot be parsed.
     */
    public AES256v3Ciphertext(final byte[] data) throws InvalidDataException
    {
        // All parsing is done by the superclass. getVersionNumber below reports the version this
        // format carries.
        super(data);
    }

    /**
     * <p>
     * Constructs a new instance from the ciphertext and its key derivation parameters.
     * </p>
     * 
     * @param data The ciphertext.
     * @param encryptionSalt The encryption key derivation salt.
     * @param hmacSalt The HMAC key derivation salt.
     * @param iv The encryption initialisation vector.
     */
    public AES256v3Ciphertext(final byte[] data, final byte[] encryptionSalt, final byte[] hmacSalt, final byte[] iv)
    {
        super(data, encryptionSalt, hmacSalt, iv);
    }

    /**
     * <p>
     * Constructs a new instance from the ciphertext and its initialisation vector.
     * </p>
     * 
     * @param data The ciphertext.
     * @param keyBytes The initialisation vector.
     */
    public AES256v3Ciphertext(final byte[] data, final byte[] keyBytes)
    {
        super(data, keyBytes);
    }

    /**
     * Gets the version number.
     * 
     * @return An integer 3.
     */
    @Override
    int getVersionNumber()
    {
        // AES256v2HeaderData compares against the same constant, so parsed headers and this value
        // always agree.
        return EXPECTED_VERSION;
    }
}
