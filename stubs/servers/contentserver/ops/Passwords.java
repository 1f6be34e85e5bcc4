/*
 * Part of the content server stand-in (see contentserver.ContentServer): the passwords the client
 * sends encrypted (register, modifyPassword).
 */
package contentserver.ops;

import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The server's side of the client's password encryption (AES with the shared key, Base64).
 */
final class Passwords {

    private static final byte[] KEY = "obletec-reader-1".getBytes();

    private Passwords() {
    }

    /** The plain password; null when the value is absent or not an encrypted password. */
    static String decrypt(String sent) {
        if (sent == null) {
            return null;
        }
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(sent)), "UTF-8");
        } catch (Exception e) {
            return null;
        }
    }
}
