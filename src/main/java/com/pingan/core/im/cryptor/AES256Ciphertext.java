/*
 * Parses and rebuilds the byte layout of one encrypted message. The parsing constructor takes the
 * header fields from AES256v2HeaderData and splits the rest into ciphertext and a trailing 32-byte
 * HMAC. The two part-based constructors leave the HMAC unset. getDataToHMAC reassembles the header
 * and ciphertext in one fixed order, getRawData appends an HMAC to that, and subclasses supply
 * only the version byte.
 */
package com.pingan.core.im.cryptor;

/**
 * <p>
 * AES256 ciphertext in the RNCryptor data format: version, options, (encryption salt, HMAC salt),
 * IV, ciphertext, HMAC (32 bytes). The options byte is 1 for password-based data and 0 for
 * key-based data, which carries no salts.
 * </p>
 */
abstract class AES256Ciphertext
{
    static final int HMAC_SIZE = 32;

    private final byte[] encryptionSalt;
    private final byte[] hmacSalt;
    private final byte[] iv;
    private final byte[] ciphertext;
    /**
     * Not final: after a part-based constructor it stays null until getRawData stores the computed
     * value.
     */
    private byte[] hmac;
    private final boolean isPasswordBased;

    AES256Ciphertext(final byte[] data) throws InvalidDataException
    {
        final AES256v2HeaderData header = new AES256v2HeaderData(data);
        final int headerSize = header.isPasswordBased() ? AES256v2HeaderData.getSizeWithPassword()
                : AES256v2HeaderData.getSizeWithoutPassword();
        this.isPasswordBased = header.isPasswordBased();
        this.encryptionSalt = header.getEncryptionSalt();
        this.hmacSalt = header.getHmacSalt();
        this.iv = header.getIv();
        // E.g. a 100-byte input with a 34-byte header leaves 100 - 34 - 32 = 34 ciphertext bytes.
        // Zero is accepted and a negative result is rejected.
        final int ciphertextLength = data.length - headerSize - HMAC_SIZE;
        if (ciphertextLength < 0)
        {
            throw new InvalidDataException("Not enough data for ciphertext and HMAC.");
        }
        this.ciphertext = new byte[ciphertextLength];
        System.arraycopy(data, headerSize, this.ciphertext, 0, ciphertextLength);
        this.hmac = new byte[HMAC_SIZE];
        // The HMAC is the last 32 bytes, copied from just after the ciphertext.
        System.arraycopy(data, headerSize + ciphertextLength, this.hmac, 0, HMAC_SIZE);
    }

    AES256Ciphertext(final byte[] ciphertext, final byte[] encryptionSalt, final byte[] hmacSalt, final byte[] iv)
    {
        this.ciphertext = ciphertext;
        this.encryptionSalt = encryptionSalt;
        this.hmacSalt = hmacSalt;
        this.iv = iv;
        this.isPasswordBased = true;
    }

    /**
     * Key-based data: no salts.
     */
    AES256Ciphertext(final byte[] ciphertext, final byte[] iv)
    {
        this.ciphertext = ciphertext;
        this.encryptionSalt = null;
        this.hmacSalt = null;
        this.iv = iv;
        // With no salts stored, getDataToHMAC writes only version, options and IV before the
        // ciphertext.
        this.isPasswordBased = false;
    }

    abstract int getVersionNumber();

    /**
     * Header plus ciphertext: the bytes the HMAC is computed over.
     */
    byte[] getDataToHMAC()
    {
        // headerSize must equal 2 plus the salt and IV lengths written below, or the copied bytes
        // will not line up with the buffer. For password data with the cryptor's sizes this is 1 +
        // 1 + 8 + 8 + 16 = 34.
        final int headerSize = isPasswordBased ? AES256v2HeaderData.getSizeWithPassword()
                : AES256v2HeaderData.getSizeWithoutPassword();
        final byte[] out = new byte[headerSize + ciphertext.length];
        int pos = 0;
        // This order defines the bytes the HMAC covers, so encryption and decryption must build
        // them the same way.
        out[pos++] = (byte) getVersionNumber();
        out[pos++] = (byte) (isPasswordBased ? 1 : 0);
        if (isPasswordBased)
        {
            System.arraycopy(encryptionSalt, 0, out, pos, encryptionSalt.length);
            pos += encryptionSalt.length;
            System.arraycopy(hmacSalt, 0, out, pos, hmacSalt.length);
            pos += hmacSalt.length;
        }
        System.arraycopy(iv, 0, out, pos, iv.length);
        pos += iv.length;
        System.arraycopy(ciphertext, 0, out, pos, ciphertext.length);
        return out;
    }

    /**
     * The complete data: header, ciphertext and the given HMAC.
     */
    byte[] getRawData(final byte[] hmacValue)
    {
        // Side effect: stores hmacValue, so a later getHmac returns it.
        this.hmac = hmacValue;
        final byte[] body = getDataToHMAC();
        // Header, ciphertext, then HMAC; e.g. 32 ciphertext bytes give 34 + 32 + 32 = 98 bytes.
        final byte[] out = new byte[body.length + hmacValue.length];
        System.arraycopy(body, 0, out, 0, body.length);
        System.arraycopy(hmacValue, 0, out, body.length, hmacValue.length);
        return out;
    }

    byte[] getEncryptionSalt()
    {
        return encryptionSalt;
    }

    byte[] getHmacSalt()
    {
        return hmacSalt;
    }

    byte[] getIv()
    {
        return iv;
    }

    byte[] getCiphertext()
    {
        return ciphertext;
    }

    byte[] getHmac()
    {
        return hmac;
    }

    boolean isPasswordBased()
    {
        return isPasswordBased;
    }
}
