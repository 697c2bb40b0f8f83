package edu.jalvanex.opi.caBIG.caTIES.common;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class CaTIES_Utils {

	/**
	 * Copies the source over the target when the target exists.
	 */
	public static void replaceFileIfExists(File source, File target) throws IOException {
		if (target.exists())
			copyFile(source, target);
	}

	public static void copyFile(File source, File target) throws IOException {
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}
}
