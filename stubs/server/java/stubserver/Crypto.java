/*
 * Part of the stand-in for the app's server (a replacement for local runs and tests; the real
 * server is not available). The one place where the server side of the shared cipher lives.
 *
 * Same scheme as the app's native library (src/main/cpp): key = SHA-256 of the ASCII string
 * "reallife_exp replacement server key 1", data = 16 random IV bytes || AES-256-CBC (PKCS#7)
 * ciphertext, carried as Base64 (standard or URL-safe alphabet).
 */
package stubserver;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

final class Crypto {

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final SecretKeySpec KEY;

    static {
        try {
            byte[] key = MessageDigest.getInstance("SHA-256")
                    .digest("reallife_exp replacement server key 1".getBytes(StandardCharsets.US_ASCII));
            KEY = new SecretKeySpec(key, "AES");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private Crypto() {
    }

    static byte[] encrypt(byte[] plain) {
        try {
            byte[] iv = new byte[16];
            RANDOM.nextBytes(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, KEY, new IvParameterSpec(iv));
            byte[] body = cipher.doFinal(plain);
            byte[] out = Arrays.copyOf(iv, 16 + body.length);
            System.arraycopy(body, 0, out, 16, body.length);
            return out;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** IV || ciphertext -> plain bytes, or null when the data does not decrypt. */
    static byte[] decrypt(byte[] data) {
        if (data == null || data.length < 32 || data.length % 16 != 0) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEY, new IvParameterSpec(data, 0, 16));
            return cipher.doFinal(data, 16, data.length - 16);
        } catch (Exception e) {
            return null;
        }
    }

    /** Standard Base64 of the encrypted UTF-8 text (the body of every encrypted reply, before gzip). */
    static String encryptToBase64(String plain) {
        return Base64.getEncoder().encodeToString(encrypt(plain.getBytes(StandardCharsets.UTF_8)));
    }

    /** Base64 in either alphabet, whitespace ignored, padding optional; null when invalid. */
    static byte[] decodeBase64(String text) {
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length() + 3);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '-') {
                sb.append('+');
            } else if (c == '_') {
                sb.append('/');
            } else if (!Character.isWhitespace(c)) {
                sb.append(c);
            }
        }
        while (sb.length() % 4 != 0) {
            sb.append('=');
        }
        try {
            return Base64.getDecoder().decode(sb.toString());
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    /** Base64 (either alphabet) of IV || ciphertext -> UTF-8 text, or null. */
    static String decryptBase64(String text) {
        byte[] plain = decrypt(decodeBase64(text));
        return plain == null ? null : new String(plain, StandardCharsets.UTF_8);
    }
}
