/*
 * Shows one status message in a label coloured by its type. It also remembers the type and text
 * shown just before the current ones, so that MSG_TYPE_PREVIOUS can restore them. Each setMessage
 * call moves the current pair into the previous slot. A restore is therefore recorded too, and a
 * second MSG_TYPE_PREVIOUS switches back again.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Aesthetics;

import java.awt.BorderLayout;
import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * One line of status text, coloured by its type. MSG_TYPE_PREVIOUS puts back the message shown
 * before the current one (as after a "Saving..." message).
 */
public class JMessageBar extends JPanel {

	private static final long serialVersionUID = 1L;

	public static final int MSG_TYPE_NOMESSAGE = 0;
	public static final int MSG_TYPE_MESSAGE = 1;
	public static final int MSG_TYPE_LOADING = 2;
	public static final int MSG_TYPE_SUCCESS = 3;
	public static final int MSG_TYPE_WARNING = 4;
	public static final int MSG_TYPE_ERROR = 5;
	public static final int MSG_TYPE_PREVIOUS = 6;

	/**
	 * The array is indexed by message type 0 to 5. MSG_TYPE_PREVIOUS needs no colour because it is
	 * replaced before the lookup, and any other number outside this range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final Color[] COLORS = { Color.black, Color.black, Color.darkGray, new Color(0, 128, 0),
			new Color(200, 110, 0), Color.red };

	private final JLabel label = new JLabel();
	private int currentType = MSG_TYPE_NOMESSAGE;
	private int previousType = MSG_TYPE_NOMESSAGE;
	private String previousMessage = "";

	public JMessageBar() {
		this(MSG_TYPE_NOMESSAGE, "");
	}

	public JMessageBar(int type, String message) {
		super(new BorderLayout());
		label.setFont(CaTIES_Aesthetics.FONT_MESSAGE);
		label.setBorder(BorderFactory.createEmptyBorder(2, 5, 2, 5));
		add(label, BorderLayout.CENTER);
		setMessage(type, message);
	}

	public void setMessage(int type, String message) {
		if (type == MSG_TYPE_PREVIOUS) {
			// For example, after SUCCESS "Saved" and then LOADING "Saving...", this shows "Saved"
			// in green and stores "Saving..." as the previous message.
			type = previousType;
			message = previousMessage;
		}
		previousType = currentType;
		// The label's text is saved rather than the message argument, so a NOMESSAGE or null
		// message is remembered as empty text.
		previousMessage = label.getText();
		currentType = type;
		label.setForeground(COLORS[type]);
		label.setText(type == MSG_TYPE_NOMESSAGE || message == null ? "" : message);
	}

	/**
	 * A new text under the current type.
	 */
	public void setMessage(String message) {
		// The current colour is kept, and the replaced text still becomes the previous message.
		setMessage(currentType, message);
	}

	public int getCurrentType() {
		return currentType;
	}

	public boolean isDisplayingError() {
		return currentType == MSG_TYPE_ERROR;
	}

	public boolean hasWarningOrError() {
		return currentType == MSG_TYPE_ERROR || currentType == MSG_TYPE_WARNING;
	}
}
