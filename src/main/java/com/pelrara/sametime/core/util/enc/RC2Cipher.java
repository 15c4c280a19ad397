/*
 * Wraps a JCE RC2 cipher so that callers see IOException and IllegalStateException instead of
 * checked security exceptions. init must run before doFinal, and each init builds a new Cipher, so
 * calling it again changes the key or the direction.
 */
package com.pelrara.sametime.core.util.enc;

import java.io.IOException;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.RC2ParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * RC2 in CBC mode with PKCS#5 padding and a zero IV; each doFinal stands alone.
 */
public class RC2Cipher
{
    private Cipher cipher;

    /**
     * Mode 0 encrypts, any other decrypts.
     */
    public void init(int mode, byte key[])
    {
        try
        {
            cipher = Cipher.getInstance("RC2/CBC/PKCS5Padding");
            // The effective key bits are the key's whole length, so a 16-byte key gives 128 bits;
            // the IV is one 8-byte RC2 block.
            cipher.init(mode == 0 ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE, new SecretKeySpec(key, "RC2"),
                new RC2ParameterSpec(key.length * 8, new byte[8]));
        }
        catch(GeneralSecurityException e)
        {
            throw new IllegalStateException(e.toString());
        }
    }

    public byte[] doFinal(byte data[]) throws IOException
    {
        try
        {
            return cipher.doFinal(data);
        }
        catch(GeneralSecurityException e)
        {
            // A failed decrypt, such as bad padding, surfaces here as an IOException.
            throw new IOException(e.toString());
        }
    }
}
