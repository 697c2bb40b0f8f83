/*
 * Places a clickable bold title above a child component, and a click flips the child's visibility.
 * Every change goes through setChildVisible, which keeps the title's arrow prefix in step with the
 * child and lays the panel out again. The pane starts expanded.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Aesthetics;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A child component under a title that hides and shows it when clicked.
 */
public class JCollapsibleTitledPane extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JComponent child;
	private final JLabel titleLabel;
	private final String title;

	public JCollapsibleTitledPane(String title, JComponent child) {
		super(new BorderLayout());
		this.title = title;
		this.child = child;
		titleLabel = new JLabel();
		titleLabel.setFont(CaTIES_Aesthetics.FONT_MESSAGE_BOLD);
		titleLabel.setBorder(BorderFactory.createEmptyBorder(3, 5, 3, 5));
		titleLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		titleLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// The child's current visibility is read here rather than a stored flag, so a
				// setVisible call made directly on the child is also honoured.
				setChildVisible(!JCollapsibleTitledPane.this.child.isVisible());
			}
		});
		add(titleLabel, BorderLayout.NORTH);
		add(child, BorderLayout.CENTER);
		setChildVisible(true);
	}

	public JComponent getChildComponent() {
		return child;
	}

	public void collapsePane() {
		setChildVisible(false);
	}

	private void setChildVisible(boolean visible) {
		child.setVisible(visible);
		// A small down-pointing triangle marks an expanded pane and a right-pointing one a
		// collapsed pane.
		titleLabel.setText((visible ? "\u25BE " : "\u25B8 ") + title);
		// revalidate lets the BorderLayout take back or give back the child's space.
		revalidate();
	}
}
