package edu.jalvanex.opi.caBIG.caTIES.server.deid;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds and scrubs a patient's real first and last names in de-identified text: each whole-word
 * occurrence, case ignored, becomes **NAME**.
 */
public class TIES_RealNameScrubber {

	private final TIES_StringScrubber scrubber = new TIES_StringScrubber("NAME");

	public static class Name {
		private final String firstName;
		private final String lastName;

		public Name(String firstName, String lastName) {
			this.firstName = firstName;
			this.lastName = lastName;
		}
	}

	public boolean find(String text, List<Name> names) {
		return scrubber.find(text, parts(names));
	}

	public String scrub(String text, List<Name> names) {
		return scrubber.scrub(text, parts(names));
	}

	/** The names' first and last names of two letters or more. */
	private static List<String> parts(List<Name> names) {
		List<String> parts = new ArrayList<String>();
		for (Name name : names) {
			for (String part : new String[] { name.firstName, name.lastName }) {
				if (part != null && part.trim().length() > 1) {
					parts.add(part);
				}
			}
		}
		return parts;
	}
}
