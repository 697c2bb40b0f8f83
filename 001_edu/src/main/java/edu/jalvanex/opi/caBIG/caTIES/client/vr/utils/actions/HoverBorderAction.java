package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.actions;

import java.awt.Color;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Outlines an enabled button while the pointer is over it and puts its own border back after.
 */
public class HoverBorderAction extends MouseAdapter {

	private Border saved;

	public void mouseEntered(MouseEvent e) {
		AbstractButton b = (AbstractButton) e.getSource();
		if (!b.isEnabled())
			return;
		saved = b.getBorder();
		b.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLineBorder(Color.gray),
				BorderFactory.createEmptyBorder(2, 2, 2, 2)));
	}

	public void mouseExited(MouseEvent e) {
		if (saved != null)
			((AbstractButton) e.getSource()).setBorder(saved);
		saved = null;
	}
}
