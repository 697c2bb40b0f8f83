package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.forms.editors;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.Document;

/**
 * The form editor of a file field: the file's path as text.
 */
public class FileFieldEditor extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JTextField path = new JTextField();

	public FileFieldEditor(File file) {
		super(new BorderLayout());
		add(path, BorderLayout.CENTER);
		setValue(file);
	}

	public Document getDocument() {
		return path.getDocument();
	}

	/**
	 * The file at the path typed, or null when none is.
	 */
	public File getValue() {
		String text = path.getText().trim();
		return text.length() == 0 ? null : new File(text);
	}

	public void setValue(File file) {
		path.setText(file == null ? "" : file.getPath());
	}
}
