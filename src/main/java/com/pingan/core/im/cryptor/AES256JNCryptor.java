/*
 * Encrypts and decrypts whole byte arrays with a password. encryptData draws new salts and a new
 * IV, derives separate AES and HMAC keys, encrypts, and appends an HMAC over header and ciphertext
 * through AES256v3Ciphertext. decryptData parses the same layout, checks the HMAC first and only
 * then decrypts. Every call runs two full 10000-iteration key derivations.
 */
package com.pingan.core.im.cryptor;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * <p>
 * Password-based AES-256 encryption in the RNCryptor version 3 format: keys from
 * PBKDF2-HMAC-SHA1 (10000 iterations, 8-byte salts), AES/CBC/PKCS5Padding, HMAC-SHA256 over
 * header and ciphertext.
 * </p>
 */
public class AES256JNCryptor
{
    static final int SALT_LENGTH = 8;
    static final int IV_LENGTH = 16;
    static final int PBKDF_ITERATIONS = 10000;
    static final String AES_CIPHER = "AES/CBC/PKCS5Padding";
    static final String HMAC_ALGORITHM = "HmacSHA256";

    /**
     * One generator, reused for the salts and IV of every call on this instance.
     */
    private final SecureRandom random = new SecureRandom();

    public AES256JNCryptor()
    {
    }

    SecretKey keyForPassword(final char[] password, final byte[] salt) throws CryptorException
    {
        try
        {
            final SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // A key length of 256 bits gives a 32-byte key wrapped for AES. The same method yields
            // the HMAC key when given the other salt.
            final SecretKey tmp = factory.generateSecret(new PBEKeySpec(password, salt, PBKDF_ITERATIONS, 256));
            return new SecretKeySpec(tmp.getEncoded(), "AES");
        }
        catch (final GeneralSecurityException e)
        {
            throw new CryptorException("Failed to generate key from password.", e);
        }
    }

    byte[] randomBytes(final int length)
    {
        final byte[] bytes = new byte[length];
        random.nextBytes(bytes);
        return bytes;
    }

    public byte[] encryptData(final byte[] plaintext, final char[] password) throws CryptorException
    {
        final byte[] encryptionSalt = randomBytes(SALT_LENGTH);
        // Separate salts make the HMAC key differ from the encryption key even for the same
        // password.
        final byte[] hmacSalt = randomBytes(SALT_LENGTH);
        final byte[] iv = randomBytes(IV_LENGTH);
        try
        {
            final Cipher cipher = Cipher.getInstance(AES_CIPHER);
            // Encryption runs first because the HMAC below is computed over the ciphertext.
            cipher.init(Cipher.ENCRYPT_MODE, keyForPassword(password, encryptionSalt), new IvParameterSpec(iv));
            final AES256v3Ciphertext output = new AES256v3Ciphertext(cipher.doFinal(plaintext), encryptionSalt,
                    hmacSalt, iv);
            final Mac mac = Mac.getInstance(HMAC_ALGORITHM);
            mac.init(keyForPassword(password, hmacSalt));
            // E.g. 20 plaintext bytes pad to 32 ciphertext bytes, giving 34 header + 32 + 32 HMAC
            // = 98 bytes.
            return output.getRawData(mac.doFinal(output.getDataToHMAC()));
        }
        catch (final GeneralSecurityException e)
        {
            throw new CryptorException("Failed to encrypt data.", e);
        }
    }

    public byte[] decryptData(final byte[] ciphertext, final char[] password) throws CryptorException
    {
        final AES256v3Ciphertext input = new AES256v3Ciphertext(ciphertext);
        // Key-based data has no salts to derive keys from, so it is refused here.
        if (!input.isPasswordBased())
        {
            throw new InvalidDataException("Ciphertext was not encrypted with a password.");
        }
        try
        {
            final Mac mac = Mac.getInstance(HMAC_ALGORITHM);
            mac.init(keyForPassword(password, input.getHmacSalt()));
            // Checked before any decryption, so a wrong password or changed bytes fail here as an
            // HMAC mismatch. MessageDigest.isEqual also returns false when the lengths differ.
            if (!MessageDigest.isEqual(mac.doFinal(input.getDataToHMAC()), input.getHmac()))
            {
                throw new InvalidHMACException("Incorrect HMAC value.");
            }
            final Cipher cipher = Cipher.getInstance(AES_CIPHER);
            cipher.init(Cipher.DECRYPT_MODE, keyForPassword(password, input.getEncryptionSalt()),
                    new IvParameterSpec(input.getIv()));
            // doFinal strips the PKCS5 padding; a padding failure is a GeneralSecurityException
            // and is rethrown as CryptorException below.
            return cipher.doFinal(input.getCiphertext());
        }
        catch (final GeneralSecurityException e)
        {
            throw new CryptorException("Failed to decrypt message.", e);
        }
    }
}
