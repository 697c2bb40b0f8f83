package edu.jalvanex.opi.caBIG.caTIES.common;

import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.axis.encoding.Base64;

/**
 * Salted password hashes, stored as salt$hash (both Base64, PBKDF2 with HMAC SHA-256 over salt and
 * password, ITERATIONS rounds).
 */
public class PasswordUtils {

	private static final int ITERATIONS = 600000;

	public static String getSaltedHash(String password) throws Exception {
		byte[] salt = new byte[16];
		new SecureRandom().nextBytes(salt);
		return Base64.encode(salt) + "$" + hash(password, salt);
	}

	/**
	 * True when the password is the one the salted hash was made from.
	 */
	public static boolean checkPassword(String password, String saltedHash) throws Exception {
		if (saltedHash == null || saltedHash.indexOf('$') < 0)
			return false;
		String[] parts = saltedHash.split("\\$", 2);
		return hash(password, Base64.decode(parts[0])).equals(parts[1]);
	}

	private static String hash(String password, byte[] salt) throws Exception {
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 256);
		return Base64.encode(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded());
	}
}
