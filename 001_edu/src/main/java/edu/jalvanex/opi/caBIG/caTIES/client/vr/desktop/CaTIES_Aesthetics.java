/*
 * Holds the colours, fonts, date format, borders, icons and window images that the client's panels
 * share as static constants. Borders are built from the two grays, so changing a gray changes
 * every form line.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.border.Border;

/**
 * The client's shared colours, fonts, borders and icons; also the anchor its image resources are
 * loaded by. The icons and logos are blank placeholder images, as their art is not shipped; each
 * is its own instance, since callers tell them apart by identity.
 */
public class CaTIES_Aesthetics {

	public static final Color LightGrayColor = new Color(0xD0D0D0);
	public static final Color MedGrayColor = new Color(0x909090);

	public static Color getFrameBorderColor() {
		return MedGrayColor;
	}

	/**
	 * "SansSerif" is a logical font, which the Java runtime maps to a real font on each platform.
	 */
	public static final Font FONT_TEXTBOX = new Font("SansSerif", Font.PLAIN, 12);
	public static final Font FONT_MESSAGE = new Font("SansSerif", Font.PLAIN, 11);
	public static final Font FONT_MESSAGE_BOLD = new Font("SansSerif", Font.BOLD, 11);
	public static final Font FONT_MEDIUMTYPE = new Font("SansSerif", Font.BOLD, 13);
	public static final Font FONT_LARGETYPE = new Font("SansSerif", Font.BOLD, 16);

	/**
	 * A month/day/four-digit-year pattern, such as 03/07/2010.
	 */
	public static final DateFormat DATEFORMAT = new SimpleDateFormat("MM/dd/yyyy");

	public static final Border formLabelSpacingBorder = BorderFactory.createEmptyBorder(3, 5, 3, 5);
	public static final Border formControlSpacingBorder = BorderFactory.createEmptyBorder(2, 5, 2, 5);
	/**
	 * The matte insets run top, left, bottom and right: a 1-pixel line under the label, inside 3/5
	 * padding.
	 */
	public static final Border formLabelBorder = BorderFactory.createCompoundBorder(
			BorderFactory.createMatteBorder(0, 0, 1, 0, LightGrayColor), formLabelSpacingBorder);
	/**
	 * Left and bottom lines around a control; with the label borders they draw the grid of a form.
	 */
	public static final Border formControlBorder = BorderFactory.createCompoundBorder(
			BorderFactory.createMatteBorder(0, 1, 1, 0, LightGrayColor), formControlSpacingBorder);
	public static final Border formControlLineBorder = BorderFactory.createMatteBorder(0, 1, 1, 0, LightGrayColor);
	public static final Border formSectionLineBorder = BorderFactory.createLineBorder(LightGrayColor);
	/**
	 * A 2-pixel line, thicker than the form lines, marking the focused field.
	 */
	public static final Border formFocusBorder = BorderFactory.createLineBorder(new Color(0x6A8FC8), 2);
	public static final Border contentInnerBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
	public static final Border contentWiderInnerBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
	/**
	 * Same insets as contentInnerBorder but a separate instance.
	 */
	public static final Border pageBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
	/**
	 * A medium gray line outside 5 pixels of padding.
	 */
	public static final Border dashboardOuterBorder = BorderFactory.createCompoundBorder(
			BorderFactory.createLineBorder(MedGrayColor), contentInnerBorder);

	/**
	 * Query-button icons are 20 pixels square; search-term icons are 16.
	 */
	public static final Icon ICON_TEXT_SQ_UP = blankIcon(20);
	public static final Icon ICON_TEXT_SQ_HOVER = blankIcon(20);
	public static final Icon ICON_CONCEPT_SQ_UP = blankIcon(20);
	public static final Icon ICON_CONCEPT_SQ_HOVER = blankIcon(20);
	public static final Icon ICON_TEXT_SEARCHTERM = blankIcon(16);
	public static final Icon ICON_CONCEPT_SEARCHTERM = blankIcon(16);
	public static final Icon ICON_NEGATED_CONCEPT_SEARCHTERM = blankIcon(16);
	public static final Icon ICON_RED_MINUS = blankIcon(16);

	/**
	 * Two sizes, 16 and 32, for JFrame.setIconImages, so the platform can pick the one that fits.
	 */
	public static final List<Image> ICONS_CATIES_LOGOS = Arrays.asList(blankImage(16), blankImage(32));
	public static final List<Image> ICONS_TIES_SETTINGS_LOGOS = Arrays.asList(blankImage(16), blankImage(32));

	private static Image blankImage(int size) {
		// A new ARGB image starts with every pixel fully transparent, so the image draws nothing.
		return new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
	}

	private static Icon blankIcon(int size) {
		return new ImageIcon(blankImage(size));
	}
}
