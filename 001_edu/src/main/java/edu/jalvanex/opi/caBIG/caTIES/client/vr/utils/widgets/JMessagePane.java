package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A content component with a message bar below it; the bar shows only while it holds a message.
 */
public class JMessagePane extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JMessageBar messageBar = new JMessageBar();

	public JMessagePane(JComponent content) {
		super(new BorderLayout());
		add(content, BorderLayout.CENTER);
		add(messageBar, BorderLayout.SOUTH);
		messageBar.setVisible(false);
	}

	public JMessageBar getMessageBar() {
		return messageBar;
	}

	public void setMessage(int type, String message) {
		messageBar.setMessage(type, message);
		messageBar.setVisible(messageBar.getCurrentType() != JMessageBar.MSG_TYPE_NOMESSAGE);
	}
}
