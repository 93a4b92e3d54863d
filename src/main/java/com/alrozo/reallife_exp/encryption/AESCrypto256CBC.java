/*
 * Bridges Java callers to native routines in the PrivateSecurity library, which the static block
 * loads when the class is first initialized. The encryptData overloads pass input to the native
 * encrypt or encryptByte and Base64-encode the result without line breaks. decryptData reverses
 * that by Base64-decoding before it calls the native decrypt. aesInit and aesClean are thin public
 * wrappers over the native aesinit and aesCleanup.
 */
package com.alrozo.reallife_exp.encryption;

import android.util.Base64;
import android.util.Log;

import java.io.UnsupportedEncodingException;

public class AESCrypto256CBC
{
    public String encryptData(String rawData) {

        byte[] encryptedData = encrypt(rawData,rawData.length());
        String encryptedDataString=Base64.encodeToString(encryptedData, Base64.NO_WRAP);
        return encryptedDataString;

    }

    public String encryptData(byte []rawData) {

        Log.e("devlog","encrypt : encryptData : rawData: legnth "+rawData.length);

        byte[] encryptedTextByte = encryptByte(rawData,rawData.length);
        String encryptedText = Base64.encodeToString(encryptedTextByte, Base64.NO_WRAP);

        Log.e("devlog","encrypt : encryptData : rawData: legnth "+rawData.length+", encryptedTextByte length: "+encryptedTextByte.length);

        return encryptedText;

    }

    public  String decryptData(String encryptedData) {

        byte[] byteTest = new byte[0];
        try {
            // If the UTF-8 lookup fails, byteTest stays a zero-length array, so the native decrypt
            // is called with length 0.
            byteTest = Base64.decode(encryptedData.getBytes("UTF-8"), Base64.NO_WRAP);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        byte[] decryptedData = decrypt(byteTest, byteTest.length);

        // Builds the string with the platform default charset.
        String decryptedDataString = new String(decryptedData);

        return decryptedDataString;

    }



    public native int aesinit(int c);

    public native int aesCleanup();

    public native byte[] decrypt(byte[] encryptedData, int length);

    public native byte[] encrypt(String rawData, int length);

    public native byte[] encryptByte(byte[] rawData, int length);

    public native byte[] encryptFile(byte[] rawData, int length);

    public int aesInit(int c) {
        return aesinit(c);
    }

    public int aesClean() {
        return aesCleanup();
    }

    static {
        System.loadLibrary("PrivateSecurity");
    }
}
