package edu.jalvanex.opi.caBIG.common;

import java.util.UUID;

public class CaBIG_UUIdGenerator {

	/** A random UUID in its 36-character text form. */
	public static String getUUID() {
		return UUID.randomUUID().toString();
	}
}
