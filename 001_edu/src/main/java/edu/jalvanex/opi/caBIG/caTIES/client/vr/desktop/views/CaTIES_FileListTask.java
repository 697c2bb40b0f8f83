package edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.views;

import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_FileImpl;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

/**
 * The supporting documents of an attachment folder. A folder (FileImpl) holds no files in this
 * model, so it lists none, and no document is added (its change listeners hear of none).
 */
public class CaTIES_FileListTask extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JLabel list = new JLabel();
	private CaTIES_FileImpl parentFolder;

	public CaTIES_FileListTask() {
		super(new BorderLayout());
		setOpaque(false);
		add(list, BorderLayout.CENTER);
	}

	public void setDoAutoSave(boolean doAutoSave) {
	}

	public void setEditable(boolean editable) {
	}

	public CaTIES_FileImpl getParentFolder() {
		return parentFolder;
	}

	public void setParentFolder(CaTIES_FileImpl parentFolder) {
		this.parentFolder = parentFolder;
		reload();
	}

	public void reload() {
		list.setText(parentFolder == null || parentFolder.obj == null ? "No folder" : "No documents");
	}

	public void addChangeListener(ChangeListener l) {
	}
}
