/*
 * Wraps a JButton and a JMessageBar in a transparent panel and exposes only their text, enabled
 * state, click listeners and message, so callers never handle the two components directly.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.views;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.JMessageBar;

import java.awt.BorderLayout;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * A task row: a button, with a message beside it while the task runs.
 */
public class CaTIES_ButtonTaskImpl extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JButton button = new JButton();
	private final JMessageBar messageBar = new JMessageBar();

	public CaTIES_ButtonTaskImpl() {
		super(new BorderLayout());
		setOpaque(false);
		messageBar.setOpaque(false);
		// The button sits in its own west panel so it keeps its preferred width while the message
		// bar takes the rest of the row.
		JPanel west = new JPanel(new BorderLayout());
		west.setOpaque(false);
		west.add(button, BorderLayout.WEST);
		add(west, BorderLayout.WEST);
		add(messageBar, BorderLayout.CENTER);
	}

	public void setButtonText(String text) {
		button.setText(text);
	}

	public void setButtonEnabled(boolean enabled) {
		button.setEnabled(enabled);
	}

	public void addButtonActionListener(ActionListener l) {
		button.addActionListener(l);
	}

	public void setMessage(int type, String message) {
		messageBar.setMessage(type, message);
	}
}
