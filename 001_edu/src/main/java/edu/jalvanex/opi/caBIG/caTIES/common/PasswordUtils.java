package edu.jalvanex.opi.caBIG.caTIES.common;

import java.security.MessageDigest;
import java.security.SecureRandom;

import org.apache.axis.encoding.Base64;

/**
 * Salted password hashes, stored as salt$hash (both Base64, SHA-256 over salt and password).
 */
public class PasswordUtils {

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
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.update(salt);
		return Base64.encode(digest.digest(password.getBytes("UTF-8")));
	}
}
