/*
 * Encrypts and decrypts byte arrays with AES/CBC/PKCS5Padding using a key derived from
 * caller-supplied bytes, and produces an MD5 hex digest of a string. Both AES entry points go
 * through cipher, which derives the key with getRawKey and sets up a new Cipher on each call, so
 * nothing is shared between calls.
 */
package ue.core.common.util;

import java.math.BigInteger;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class EncryptDecryptUtils
{
    private static final String TAG = EncryptDecryptUtils.class.getSimpleName();
    
    private EncryptDecryptUtils()
    {
    }
    
    /**
     * Returns the output of doFinal, or null when doFinal throws a block-size or padding
     * exception, which is passed to LogUtils.e. Decryption needs the same seed bytes as
     * encryption, because the key is derived from them each time.
     */
    private static byte[] cipher(byte[] clear, byte[] keyBytes, boolean isEncrypt)
    {
        
        byte[] encrypted = null;
        Cipher cipher = null;
        int opmode = isEncrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
        try
        {
            SecretKeySpec secretKeySpec = new SecretKeySpec(getRawKey(keyBytes), "AES");
            try
            {
                cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
                // The IV is a new zero-filled array one cipher block long, so encryption and
                // decryption match without storing an IV alongside the data.
                cipher.init(opmode, secretKeySpec, new IvParameterSpec(new byte[cipher.getBlockSize()]));
            }
            catch (NoSuchAlgorithmException | NoSuchPaddingException e)
            {
                // ignored; the cipher is left uninitialized
            }
        }
        catch (InvalidKeyException e)
        {
            LogUtils.e(TAG, e);
        }
        catch (InvalidAlgorithmParameterException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        try
        {
            encrypted = cipher.doFinal(clear);
        }
        catch (IllegalBlockSizeException | BadPaddingException e)
        {
            LogUtils.e(TAG, e);
        }
        
        return encrypted;
    }
    
    public static byte[] aesDecrypt(byte[] encrypted, byte[] keyBytes)
    {
        return cipher(encrypted, keyBytes, false);
    }
    
    public static byte[] aesEncrypt(byte[] clear, byte[] keyBytes)
    {
        return cipher(clear, keyBytes, true);
    }
    
    public static byte[] getRawKey(byte[] seed) throws Exception
    {
        // Passes the seed and the length 32 to deriveInsecureKey; the returned bytes become the
        // AES SecretKeySpec.
        return InsecureSHA1PRNGKeyDerivatorUtils.deriveInsecureKey(seed, 32);
    }
    
    public static String md5(String string)
    {
        String result = null;
        MessageDigest messageDigest = null;
        try
        {
            messageDigest = MessageDigest.getInstance("MD5");
        }
        catch (NoSuchAlgorithmException e)
        {
        }
        if (messageDigest != null)
        {
            // getBytes uses the platform default charset. Signum 1 makes the digest read as
            // unsigned, and toString(16) drops leading zero digits, so the hex string can be
            // shorter than 32 characters. If MD5 is unavailable, the method returns null.
            byte[] bytes = messageDigest.digest(string.getBytes());
            BigInteger bigInteger = new BigInteger(1, bytes);
            result = bigInteger.toString(16);
        }
        return result;
    }
}
