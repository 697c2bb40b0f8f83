package edu.jalvanex.opi.caBIG.caTIES.server.deid;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Finds and scrubs given identifiers (record numbers, patient ids) in de-identified text. Each
 * whole-word occurrence, case ignored, is replaced by the tag, e.g. **PATIENTID**.
 */
public class TIES_StringScrubber {

	private final String tag;

	public TIES_StringScrubber(String tagName) {
		this.tag = "**" + tagName + "**";
	}

	public boolean find(String text, Collection<String> strings) {
		Pattern p = pattern(strings);
		return p != null && text != null && p.matcher(text).find();
	}

	public String scrub(String text, Collection<String> strings) {
		Pattern p = pattern(strings);
		return (p == null || text == null) ? text : p.matcher(text).replaceAll(Matcher.quoteReplacement(tag));
	}

	/**
	 * One pattern for all non-blank strings, longest first, bounded by non-alphanumerics; null when
	 * there are none.
	 */
	private static Pattern pattern(Collection<String> strings) {
		List<String> trimmed = new ArrayList<String>();
		for (String s : strings) {
			if (s != null && s.trim().length() > 0) {
				trimmed.add(s.trim());
			}
		}
		if (trimmed.isEmpty()) {
			return null;
		}
		Collections.sort(trimmed, new Comparator<String>() {
			public int compare(String a, String b) {
				return b.length() - a.length();
			}
		});
		StringBuilder b = new StringBuilder();
		for (String s : trimmed) {
			b.append(b.length() == 0 ? "" : "|").append(Pattern.quote(s));
		}
		return Pattern.compile("(?<![\\p{Alnum}])(?:" + b + ")(?![\\p{Alnum}])", Pattern.CASE_INSENSITIVE);
	}
}
