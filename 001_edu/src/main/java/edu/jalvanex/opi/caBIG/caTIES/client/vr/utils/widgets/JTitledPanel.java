/*
 * Lays a title bar over a content component. The bar is a horizontal row of the title label, a
 * left box, glue and a right box. The left box therefore follows the title, while the glue pushes
 * the right box to the far edge. A one-pixel bottom line separates the bar from the content.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Aesthetics;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A content component under a title bar. Components added to the title bar sit left, next to the
 * title, or right (SwingConstants.LEFT or RIGHT).
 */
public class JTitledPanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JLabel titleLabel;
	private final Box left = Box.createHorizontalBox();
	private final Box right = Box.createHorizontalBox();

	public JTitledPanel(String title, JComponent content) {
		super(new BorderLayout());
		titleLabel = new JLabel(title);
		titleLabel.setFont(CaTIES_Aesthetics.FONT_MEDIUMTYPE);
		JPanel bar = new JPanel();
		bar.setLayout(new BoxLayout(bar, BoxLayout.X_AXIS));
		bar.add(titleLabel);
		bar.add(left);
		// The glue takes all the spare width, which is what keeps the left and right groups apart.
		bar.add(Box.createHorizontalGlue());
		bar.add(right);
		bar.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0, 0, 1, 0, CaTIES_Aesthetics.LightGrayColor),
				BorderFactory.createEmptyBorder(4, 5, 4, 5)));
		add(bar, BorderLayout.NORTH);
		add(content, BorderLayout.CENTER);
	}

	public void setTitle(String title) {
		titleLabel.setText(title);
	}

	public void setTitleFont(Font font) {
		titleLabel.setFont(font);
	}

	public void addTitleComponent(JComponent c, int position) {
		(position == SwingConstants.LEFT ? left : right).add(c);
		revalidate();
	}

	public void removeTitleComponent(JComponent c) {
		// Both boxes are tried because the position a component was added with is not stored, and
		// removing from the box that doesn't hold it changes nothing.
		left.remove(c);
		right.remove(c);
		revalidate();
		// repaint clears the area that the removed component had painted.
		repaint();
	}
}
