/*
 * Decrypts downloaded file bytes with AES through the javax.crypto Cipher API, using keys built
 * from a fixed string literal. decodeFile gets its key from InsecureSHA1PRNGKeyDerivator by way of
 * deriveKeyInsecurely. decodeFileInOldVersion instead gets a 128-bit key from generateKey, which
 * seeds a SHA1PRNG SecureRandom from the provider named "Crypto". A lazily created shared instance
 * is exposed through getInstance.
 */
package com.alrozo.reallife_exp.encryption;

import android.os.Build;

import androidx.annotation.RequiresApi;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class AESFileCrypto256CBC {


    public static AESFileCrypto256CBC aesFileCrypto256CBC;

    private static byte[] decryptData(byte[] encryptedData, SecretKey secretKey) {
        try {
            Cipher cipher = Cipher.getInstance("AES");
            // Mode 2 is Cipher.DECRYPT_MODE. Any GeneralSecurityException, such as bad padding
            // from a wrong key, is rethrown as an unchecked RuntimeException.
            cipher.init(2, secretKey);
            byte[] decryptedBytes = cipher.doFinal(encryptedData);
            return decryptedBytes;
        } catch (GeneralSecurityException e) {
            throw new RuntimeException("This is unconceivable!", e);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private static SecretKey deriveKeyInsecurely(String password, int keySize) {
        // The password is encoded as US-ASCII before derivation, so characters outside ASCII are
        // replaced before they reach the derivator.
        byte[] passwordBytes = password.getBytes(StandardCharsets.US_ASCII);
        byte[] key = InsecureSHA1PRNGKeyDerivator.deriveInsecureKey(passwordBytes, keySize);
        return new SecretKeySpec(key, "AES");
    }

    public static AESFileCrypto256CBC getInstance(){

        // Creates the instance on the first call and returns that same one afterwards.
        if (aesFileCrypto256CBC==null){

            aesFileCrypto256CBC = new AESFileCrypto256CBC();

        }

        return aesFileCrypto256CBC;

    }

    public byte[] decodeFile(byte[] encryptedData){
        byte[] decryptedData= decryptData(encryptedData,deriveKeyInsecurely("password", 16));
        return decryptedData;
    }

    public byte[] decodeFileInOldVersion(byte[] encryptedData) throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException, NoSuchProviderException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
        byte[] key = generateKey("password");
        SecretKeySpec keySpec = new SecretKeySpec(key, "AES");
        Cipher aesCipher = Cipher.getInstance("AES");
        aesCipher.init(2, keySpec);
        byte[] decryptedBytes = aesCipher.doFinal(encryptedData);
        return decryptedBytes;


    }

    public byte[] generateKey(String password) throws UnsupportedEncodingException, NoSuchAlgorithmException, NoSuchProviderException {

        byte[] keyStart = password.getBytes("UTF-8");

        KeyGenerator kgen = KeyGenerator.getInstance("AES");
        // Where no provider named "Crypto" is registered, getInstance throws
        // NoSuchProviderException, which propagates to the caller.
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG", "Crypto");
        sr.setSeed(keyStart);
        // A 128-bit size gives a 16-byte array from getEncoded.
        kgen.init(128, sr);
        SecretKey skey = kgen.generateKey();
        byte[] key = skey.getEncoded();
        return key;
    }


}
