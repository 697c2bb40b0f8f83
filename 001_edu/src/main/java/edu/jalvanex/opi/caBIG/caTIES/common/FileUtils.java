package edu.jalvanex.opi.caBIG.caTIES.common;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class FileUtils {

	/**
	 * Replaces the contents of the file with the text.
	 */
	public static void setContents(File file, String contents) throws IOException {
		Writer output = new FileWriter(file);
		try {
			output.write(contents);
		} finally {
			output.close();
		}
	}
}
