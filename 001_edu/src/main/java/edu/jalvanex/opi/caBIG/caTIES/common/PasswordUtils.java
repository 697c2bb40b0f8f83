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

	private static String hash(String password, byte[] salt) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.update(salt);
		return Base64.encode(digest.digest(password.getBytes("UTF-8")));
	}
}
