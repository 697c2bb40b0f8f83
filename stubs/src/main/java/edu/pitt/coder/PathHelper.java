/*
 * Stand-in for the NobleCoder terminology path helper (see NobleCoder): walks the parent links of
 * the terminology folder's concepts up to their roots.
 */
package edu.pitt.coder;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PathHelper {

	private final Map<String, List<String>> parents = new HashMap<String, List<String>>();

	public PathHelper(File terms) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(terms));
		try {
			for (String line; (line = reader.readLine()) != null;) {
				if (line.trim().length() == 0 || line.startsWith("#"))
					continue;
				String[] parts = line.split("\\|", -1);
				String parentCodes = parts.length > 2 ? parts[2].trim() : "";
				parents.put(parts[0].trim(), parentCodes.length() == 0 ? new ArrayList<String>()
						: Arrays.asList(parentCodes.split("\\s+")));
			}
		} finally {
			reader.close();
		}
	}

	/** Every ancestor of a concept, nearest first; empty for a root or an unknown code. */
	public List<String> getAncestors(String code) {
		Set<String> ancestors = new LinkedHashSet<String>();
		List<String> frontier = new ArrayList<String>(Arrays.asList(code));
		while (!frontier.isEmpty()) {
			List<String> next = new ArrayList<String>();
			for (String c : frontier)
				if (parents.containsKey(c))
					for (String parent : parents.get(c))
						if (ancestors.add(parent))
							next.add(parent);
			frontier = next;
		}
		return new ArrayList<String>(ancestors);
	}
}
