/*
 * Encrypts a stream as it is written, in the RNCryptor v3 layout, using a password. The
 * constructor draws fresh salts and an IV, derives separate encryption and HMAC keys, and writes
 * the header at once. Each write passes the bytes through the AES cipher and feeds whatever
 * ciphertext comes out to both the MAC and the wrapped stream. close must be called to flush the
 * final padded block and append the HMAC; without it the output is cut short and carries no tag.
 */
package com.pingan.core.im.cryptor;

import java.io.IOException;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;

/**
 * <p>
 * Writes password-encrypted data in the RNCryptor version 3 format as it is written: the header
 * first, then the ciphertext, and the HMAC on {@link #close()}.
 * </p>
 */
public class AES256JNCryptorOutputStream extends OutputStream
{
    private final OutputStream out;
    private final Cipher cipher;
    private final Mac mac;
    private boolean closed;

    public AES256JNCryptorOutputStream(final OutputStream out, final char[] password) throws CryptorException
    {
        this.out = out;
        final AES256JNCryptor cryptor = new AES256JNCryptor();
        // Two independent salts turn the same password into two different keys, one for AES and
        // one for the HMAC.
        final byte[] encryptionSalt = cryptor.randomBytes(AES256JNCryptor.SALT_LENGTH);
        final byte[] hmacSalt = cryptor.randomBytes(AES256JNCryptor.SALT_LENGTH);
        final byte[] iv = cryptor.randomBytes(AES256JNCryptor.IV_LENGTH);
        try
        {
            cipher = Cipher.getInstance(AES256JNCryptor.AES_CIPHER);
            cipher.init(Cipher.ENCRYPT_MODE, cryptor.keyForPassword(password, encryptionSalt), new IvParameterSpec(iv));
            mac = Mac.getInstance(AES256JNCryptor.HMAC_ALGORITHM);
            mac.init(cryptor.keyForPassword(password, hmacSalt));
            // The header comes from a ciphertext object with an empty body, so getDataToHMAC
            // yields only the header fields, the salts and the IV.
            final byte[] header = new AES256v3Ciphertext(new byte[0], encryptionSalt, hmacSalt, iv).getDataToHMAC();
            // The HMAC covers the header too, so the header is fed to the MAC before any
            // ciphertext.
            mac.update(header);
            out.write(header);
        }
        catch (final GeneralSecurityException e)
        {
            throw new CryptorException("Failed to initialise the cipher.", e);
        }
        catch (final IOException e)
        {
            throw new CryptorException(e);
        }
    }

    @Override
    public void write(final int b) throws IOException
    {
        write(new byte[]{(byte) b}, 0, 1);
    }

    @Override
    public void write(final byte[] b, final int off, final int len) throws IOException
    {
        // The cipher holds back partial 16-byte blocks, so update may return null or an empty
        // array. For example, a one-byte write yields nothing until 16 bytes have built up.
        final byte[] encrypted = cipher.update(b, off, len);
        if (encrypted != null && encrypted.length > 0)
        {
            mac.update(encrypted);
            out.write(encrypted);
        }
    }

    /**
     * Writes the last cipher block and the HMAC, then closes the underlying stream.
     */
    @Override
    public void close() throws IOException
    {
        if (closed)
        {
            return;
        }
        // The flag is set first so that a second close, even after a failure, neither calls
        // doFinal again nor writes a second tag.
        closed = true;
        try
        {
            final byte[] last = cipher.doFinal();
            mac.update(last);
            out.write(last);
            out.write(mac.doFinal());
        }
        catch (final GeneralSecurityException e)
        {
            throw new IOException("Failed to finish encryption.", e);
        }
        finally
        {
            // The wrapped stream is closed even when finishing the cipher fails.
            out.close();
        }
    }
}
