package com.pingan.core.im.cryptor;

/**
 * <p>
 * The header to an AES256 ciphertext contains version and options data, as well as salt/IV values. It can easily be represented by a straight-forward data class.
 * </p>
 */
public class AES256v2HeaderData
{
    /**
     * The expected size of the header when the options bit specifies it is password based.
     * This is 1 byte for version, 1 byte for options, 8 bytes for each of the two salts, and 16 bytes for the initialisation vector.
     */
    private static final int SIZE_WITH_PASSWORD = 1 + 1 + 8 + 8 + 16;

    /**
     * The expected size of the header when the options bit specifies it is not password based.
     * This is 1 byte for version, 1 byte for options, and 16 bytes for the initialisation vector.
     */
    private static final int SIZE_WITHOUT_PASSWORD = 1 + 1 + 16;

    /**
     * The version as read from the data.
     */
    private final byte version;

    /**
     * The option bits as read from the data.
     */
    private final byte options;

    /**
     * Whether or not the data specifies a password.
     */
    private final boolean isPasswordBased;

    /**
     * The salt used in deriving the encryption key.
     */
    private final byte[] encryptionSalt;

    /**
     * The salt used in deriving the HMAC key.
     */
    private final byte[] hmacSalt;

    /**
     * The encryption initialisation vector.
     */
    private final byte[] iv;

    /**
     * <p>
     * Constructs a new header object by reading from the specified data.
     * </p>
     * <p>
     * Note that the data does <strong>not</strong> have to be exactly the length of the header, only that it should begin with the header.
     * </p>
     *
     * @param data The input data, from which the header should be read. Cannot be <code>null</code>, and must be at least long enough to contain the expected header values.
     * @throws InvalidDataException If there is insufficient data to read a header, is not the expected version, or has bits other than the password bit set in the options byte.
     */
    AES256v2HeaderData(final byte[] data) throws InvalidDataException
    {
        // The header is laid out as version (1), options (1), then for password-based data an
        // 8-byte encryption salt and an 8-byte HMAC salt, then a 16-byte IV.
        Validate.notNull(data, "Data cannot be null.");

        // Both the version and options bytes must be present before either is read; a longer
        // minimum is checked once the options are known.
        if (data.length < 2)
        {
            throw new InvalidDataException("Not enough data to read header.");
        }

        // Version.
        this.version = data[0];
        // The version byte must equal AES256v3Ciphertext.EXPECTED_VERSION (3), so this header type
        // only accepts version 3 data.
        if (this.version != AES256v3Ciphertext.EXPECTED_VERSION)
        {
            throw new InvalidDataException(String.format("Expected version %d but found %d.", Integer.valueOf(AES256v3Ciphertext.EXPECTED_VERSION), Byte.valueOf(this.version)));
        }

        // Options flags: 0 for key based, 1 for password based.
        this.options = data[1];
        // Only the lowest bit may be set, so any options value other than 0 or 1 is rejected.
        if (this.options != 0 && this.options != 1)
        {
            // Reserved bits have been set!
            throw new InvalidDataException("Unrecognised bit in the options byte.");
        }
        this.isPasswordBased = (this.options & 1) == 1;

        // Validate the size.
        final int minimumSize = this.isPasswordBased ? getSizeWithPassword() : getSizeWithoutPassword();
        // The minimum is 34 bytes (1+1+8+8+16) when password based and 18 bytes (1+1+16)
        // otherwise. Extra trailing bytes are allowed.
        if (data.length < minimumSize)
        {
            throw new InvalidDataException(String.format("Data must be a minimum length of %d bytes, but found %d bytes.", Integer.valueOf(minimumSize), Integer.valueOf(data.length)));
        }

        // Salt and IV data.
        int pointer = 2;
        if (this.isPasswordBased)
        {
            // The salts start at offset 2 and are copied out, so later changes to data do not
            // affect them.
            this.encryptionSalt = new byte[8];
            System.arraycopy(data, pointer, this.encryptionSalt, 0, this.encryptionSalt.length);
            pointer += this.encryptionSalt.length;

            this.hmacSalt = new byte[8];
            System.arraycopy(data, pointer, this.hmacSalt, 0, this.hmacSalt.length);
            pointer += this.hmacSalt.length;
        }
        else
        {
            // Key-based headers carry no salts, so both getters return null in that case.
            this.encryptionSalt = null;
            this.hmacSalt = null;
        }

        // The IV starts at offset 18 when password based and at offset 2 otherwise.
        this.iv = new byte[16];
        System.arraycopy(data, pointer, this.iv, 0, this.iv.length);
        pointer += this.iv.length;
    }

    /**
     * Gets the expected header size when it is specified to be password-based.
     * 
     * @return The expected size.
     */
    static int getSizeWithPassword()
    {
        return SIZE_WITH_PASSWORD;
    }

    /**
     * Gets the expected header size when it is specified to not be password-based.
     * 
     * @return The expected size.
     */
    static int getSizeWithoutPassword()
    {
        return SIZE_WITHOUT_PASSWORD;
    }

    /**
     * Gets the version number.
     * 
     * @return The version number.
     */
    byte getVersion()
    {
        return this.version;
    }

    /**
     * Gets the options bits.
     * 
     * @return The options bits.
     */
    byte getOptions()
    {
        return this.options;
    }

    /**
     * Gets the encryption key derivation salt. If the header did not specify password-based encryption, this will be <code>null</code>.
     * 
     * @return The encryption key derivation salt.
     */
    byte[] getEncryptionSalt()
    {
        // These getters return the stored arrays themselves, so a caller that modifies them also
        // changes this header.
        return this.encryptionSalt;
    }

    /**
     * Gets the HMAC key derivation salt. If the header did not specify password-based encryption, this will be <code>null</code>.
     * 
     * @return The HMAC key derivation salt.
     */
    byte[] getHmacSalt()
    {
        return this.hmacSalt;
    }

    /**
     * Gets the encryption initialisation vector.
     * 
     * @return The initialisation vector.
     */
    byte[] getIv()
    {
        return this.iv;
    }

    /**
     * Gets whether or not the header specified password-based encryption.
     * 
     * @return Whether or not is is password based encryption.
     */
    boolean isPasswordBased()
    {
        return this.isPasswordBased;
    }
}
