package edu.jalvanex.opi.caBIG.caTIES.common;

import java.security.MessageDigest;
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
	 * True when the password is the one the salted hash was made from. A hash stored before PBKDF2,
	 * of one SHA-256 pass over salt and password, is checked too.
	 */
	public static boolean checkPassword(String password, String saltedHash) throws Exception {
		if (saltedHash == null || saltedHash.indexOf('$') < 0)
			return false;
		String[] parts = saltedHash.split("\\$", 2);
		byte[] salt = Base64.decode(parts[0]);
		return hash(password, salt).equals(parts[1]) || sha256Hash(password, salt).equals(parts[1]);
	}

	private static String hash(String password, byte[] salt) throws Exception {
		PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), salt, ITERATIONS, 256);
		return Base64.encode(SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded());
	}

	private static String sha256Hash(String password, byte[] salt) throws Exception {
		MessageDigest digest = MessageDigest.getInstance("SHA-256");
		digest.update(salt);
		return Base64.encode(digest.digest(password.getBytes("UTF-8")));
	}
}
