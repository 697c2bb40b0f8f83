/*
 * Stand-in for the NobleCoder concept coder (edu.pitt.coder), which is not served by any registry.
 * It opens a terminology folder and hands out its path helper; the folder holds terms.txt, one
 * concept a line: code|name|parent codes separated by spaces ('#' starts a comment line).
 */
package edu.pitt.coder;

import java.io.File;
import java.io.IOException;

public class NobleCoder {

	private final PathHelper pathHelper;

	public NobleCoder(File terminologyDirectory) throws IOException {
		pathHelper = new PathHelper(new File(terminologyDirectory, "terms.txt"));
	}

	public PathHelper getPathHelper() {
		return pathHelper;
	}
}
