/*
 * Stand-in for the NobleCoder concept coder (edu.pitt.coder), which is not served by any registry.
 * It opens a terminology folder and hands out its path helper; the folder holds terms.txt, one
 * concept a line: code|name|parent codes separated by spaces ('#' starts a comment line).
 * code finds the concepts named in a text; a line may go on with |TUI|semantic type for it.
 */
package edu.pitt.coder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NobleCoder {

	private final PathHelper pathHelper;
	private final File terms;
	private List<String[]> concepts;

	public NobleCoder(File terminologyDirectory) throws IOException {
		pathHelper = new PathHelper(new File(terminologyDirectory, "terms.txt"));
		terms = new File(terminologyDirectory, "terms.txt");
	}

	public PathHelper getPathHelper() {
		return pathHelper;
	}

	/** A concept found in a text: its code, name, TUI and semantic type, and where it stands. */
	public static class Mention {
		public final String code, name, tui, semanticType;
		public final int start, end;

		Mention(String[] concept, int start, int end) {
			code = concept[0];
			name = concept[1];
			tui = concept[3];
			semanticType = concept[4];
			this.start = start;
			this.end = end;
		}
	}

	/** The concepts named in the text, whole words in any case, longest names first, none overlapping; in text order. */
	public synchronized List<Mention> code(String text) throws IOException {
		if (concepts == null)
			concepts = readConceptsLongestNameFirst();
		List<Mention> mentions = new ArrayList<Mention>();
		boolean[] taken = new boolean[text.length()];
		for (String[] concept : concepts) {
			Matcher matcher = Pattern.compile("\\b" + Pattern.quote(concept[1]) + "\\b", Pattern.CASE_INSENSITIVE)
					.matcher(text);
			search: while (matcher.find()) {
				for (int i = matcher.start(); i < matcher.end(); i++)
					if (taken[i])
						continue search;
				for (int i = matcher.start(); i < matcher.end(); i++)
					taken[i] = true;
				mentions.add(new Mention(concept, matcher.start(), matcher.end()));
			}
		}
		Collections.sort(mentions, new Comparator<Mention>() {
			public int compare(Mention a, Mention b) {
				return a.start - b.start;
			}
		});
		return mentions;
	}

	private List<String[]> readConceptsLongestNameFirst() throws IOException {
		List<String[]> read = new ArrayList<String[]>();
		BufferedReader reader = new BufferedReader(new FileReader(terms));
		try {
			for (String line; (line = reader.readLine()) != null;) {
				if (line.trim().length() == 0 || line.startsWith("#"))
					continue;
				String[] parts = (line + "||||").split("\\|", -1);
				read.add(new String[] { parts[0].trim(), parts[1].trim(), parts[2].trim(),
						parts[3].trim().length() == 0 ? null : parts[3].trim(),
						parts[4].trim().length() == 0 ? null : parts[4].trim() });
			}
		} finally {
			reader.close();
		}
		Collections.sort(read, new Comparator<String[]>() {
			public int compare(String[] a, String[] b) {
				return b[1].length() - a[1].length();
			}
		});
		return read;
	}
}
