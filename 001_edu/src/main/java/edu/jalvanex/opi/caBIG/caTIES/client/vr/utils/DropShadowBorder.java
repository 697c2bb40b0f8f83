/*
 * Reserves the shadow width as insets on the shadowed edges and paints solid rectangles of one
 * color there.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.border.AbstractBorder;

/**
 * A shadow of the given width along the bottom and right edges, and also along the top and left
 * edges when asked.
 */
public class DropShadowBorder extends AbstractBorder {

	private static final long serialVersionUID = 1L;

	private final Color shadowColor;
	private final int shadowSize;
	private final boolean showTopAndLeftShadow;

	public DropShadowBorder(Color shadowColor, int shadowSize, boolean showTopAndLeftShadow) {
		this.shadowColor = shadowColor;
		this.shadowSize = shadowSize;
		this.showTopAndLeftShadow = showTopAndLeftShadow;
	}

	public Insets getBorderInsets(Component c) {
		// Top and left insets are zero unless those shadows are drawn, so content shifts only on
		// the shadowed sides.
		int near = showTopAndLeftShadow ? shadowSize : 0;
		return new Insets(near, near, shadowSize, shadowSize);
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		if (shadowSize <= 0)
			return;
		g.setColor(shadowColor);
		// Both strips start shadowSize in from the near corner, leaving that corner bare: for
		// width 100, height 50 and size 4, the bottom strip covers x 4 to 100 at y 46 to 50, and
		// the right strip covers x 96 to 100 at y 4 to 50.
		g.fillRect(x + shadowSize, y + height - shadowSize, width - shadowSize, shadowSize);
		g.fillRect(x + width - shadowSize, y + shadowSize, shadowSize, height - shadowSize);
		if (showTopAndLeftShadow) {
			g.fillRect(x, y, width - shadowSize, shadowSize);
			g.fillRect(x, y, shadowSize, height - shadowSize);
		}
	}
}
