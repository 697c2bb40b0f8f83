package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.forms.editors;

import java.io.File;

import javax.swing.JTextField;

/**
 * The form editor of a file field: the file's path as text.
 */
public class FileFieldEditor extends JTextField {

	private static final long serialVersionUID = 1L;

	public FileFieldEditor(File file) {
		setValue(file);
	}

	/**
	 * The file at the path typed, or null when none is.
	 */
	public File getValue() {
		String path = getText().trim();
		return path.length() == 0 ? null : new File(path);
	}

	public void setValue(File file) {
		setText(file == null ? "" : file.getPath());
	}
}
