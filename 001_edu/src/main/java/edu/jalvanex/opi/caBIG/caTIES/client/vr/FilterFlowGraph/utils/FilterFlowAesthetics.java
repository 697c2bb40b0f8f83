/*
 * Central store of look-and-feel values for the filter flow graph: cell sizes and layout spacing,
 * fonts, a colour palette and its role aliases, borders, button icons, a centred text attribute
 * set and installer insets. Everything is static and is built in textual order when the class is
 * first loaded, and the two static blocks load the icons and configure the attribute set. Getters
 * and public fields hand out the shared instances themselves, so reassigning a non-final field, or
 * mutating a returned Insets or attribute set, affects every caller.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.utils;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Aesthetics;

import java.awt.Color;
import java.awt.Font;
import java.awt.Insets;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.border.Border;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

public class FilterFlowAesthetics {
	
	/**
	 * Each constant has a matching pair of BUTTON_ icon fields below, one plain and one light
	 * variant.
	 */
	public static enum ButtonColor {BLUE, GREEN, GREY, ORANGE, LILAC, MAROON, BLACK, DARKGREEN};

	static int MARGIN_INTER_GROUP = 250;
	public static int defaultCellWidth = 185;
	public static int defaultCellHeight = 115;
	/**
	 * Computed once at class initialisation, 185 + 50 = 235, and the height below 115 + 50 = 165;
	 * reassigning defaultCellWidth or defaultCellHeight later does not update these finals.
	 */
	public static final int layoutSpacingWidth = defaultCellWidth +50;
	public static final int layoutSpacingHeight = defaultCellHeight + 50;

	public static int placeholderCellHeight = 45;
	/**
	 * Copies the value 185 at initialisation only, so later changes to defaultCellWidth are not
	 * reflected here.
	 */
	public static int placeholderCellWidth = defaultCellWidth;

	/**
	 * Must stay declared above cellHeaderBorder, because static fields initialise in textual order
	 * and the border would otherwise be built with a null colour.
	 */
	private static Color cellHeaderBodySeparator = new Color(200, 215, 195);

	public static Font groupHeaderFont = new Font("SansSerif", Font.BOLD, 14);
	public static Font cellHeaderFont = new Font("SansSerif", Font.BOLD, 12);
	public static Font cellSubHeaderFont = new Font("SansSerif", Font.BOLD, 12);

	public final static Color COLOR_GREEN = new Color(29, 147, 89);
	public final static Color COLOR_PURPLE = new Color(105, 91, 142);
	public final static Color COLOR_ORANGE = new Color(226, 133, 74);
	public final static Color COLOR_LILAC = new Color(140, 94, 122);
	public final static Color COLOR_TIESBLACK = new Color(46, 46, 46);
	public final static Color COLOR_DARKGREEN = new Color(38, 85, 93);

	public final static Color COLOR_RED = new Color(232, 109, 101);
	public final static Color COLOR_SKYBLUE = new Color(87, 153, 169);

	public final static Color COLOR_TIESGREY2 = new Color(128, 125, 120);
	public final static Color COLOR_TIESGREY1 = new Color(215, 219, 217);
	public final static Color COLOR_TIESGREY0 = new Color(232, 237, 235);
	public final static Color COLOR_MAROON = new Color(138, 42, 42);

	public final static Color COLOR_YELLOW = new Color(232, 209, 101);
	public final static Color COLOR_BLUE = new Color(87, 118, 169);
	public final static Color COLOR_TIESWHITE = new Color(245, 250, 247);

	public final static Color COLOR_TIESOFFWHITE = new Color(230, 224, 216);
	public final static Color COLOR_TIESDARKOFFWHITE = new Color(215, 212, 205);

	/**
	 * Role aliases that point at the same palette instances, so recolouring a role means pointing
	 * it at a different palette constant.
	 */
	public final static Color cellHeaderFgColor = COLOR_TIESWHITE;
	public final static Color cellHeaderBgColor = COLOR_GREEN;
	public final static Color groupCellBgColor = COLOR_TIESOFFWHITE;
	public final static Color groupCellHeaderBgColor = COLOR_TIESBLACK;
	public final static Color groupCellHeaderFgColor = COLOR_TIESWHITE;
	public final static Color cellBgColor = COLOR_TIESGREY0;
	public final static Color cellFgColor = COLOR_TIESBLACK;
	public final static Color startEndCellBgColor = COLOR_PURPLE;
	public final static Color startEndCellFgColor = COLOR_TIESWHITE;
	/**
	 * Non-final and unset until the static block below assigns them.
	 */
	public static ImageIcon BUTTON_BLUE;
	public static ImageIcon BUTTON_BLUE_LIGHT;
	public static ImageIcon BUTTON_GREEN;
	public static ImageIcon BUTTON_GREEN_LIGHT;
	public static ImageIcon BUTTON_DARKGREEN;
	public static ImageIcon BUTTON_DARKGREEN_LIGHT;
	public static ImageIcon BUTTON_GREY;
	public static ImageIcon BUTTON_GREY_LIGHT;
	public static ImageIcon BUTTON_BLACK;
	public static ImageIcon BUTTON_BLACK_LIGHT;
	public static ImageIcon BUTTON_LILAC;
	public static ImageIcon BUTTON_LILAC_LIGHT;
	public static ImageIcon BUTTON_MAROON;
	public static ImageIcon BUTTON_MAROON_LIGHT;
	public static ImageIcon BUTTON_ORANGE;
	public static ImageIcon BUTTON_ORANGE_LIGHT;
	
	static {
		URL icourl;
		// The leading slash makes the path absolute from the classpath root, looked up through
		// CaTIES_Aesthetics's class loader; a missing image makes getResource return null and the
		// ImageIcon constructor then fails, aborting class initialisation.
		icourl = CaTIES_Aesthetics.class.getResource("/images/buttons/blueButton.png");
		BUTTON_BLUE = new ImageIcon(icourl);
		
		icourl = CaTIES_Aesthetics.class.getResource("/images/buttons/blueLightButton.png");
		BUTTON_BLUE_LIGHT = new ImageIcon(icourl);

		icourl = CaTIES_Aesthetics.class.getResource("/images/buttons/greenButton.png");
		BUTTON_GREEN = new ImageIcon(icourl);

		icourl = CaTIES_Aesthetics.class.getResource("/images/buttons/greenLightButton.png");
		BUTTON_GREEN_LIGHT = new ImageIcon(icourl);
		
		icourl = CaTIES_Aesthetics.class.getResource("/images/buttons/dgreenButton.png");
		BUTTON_DARKGREEN = new ImageIcon(icourl);
		
		// The file name must match the resource exactly; here the Light suffix comes after Button,
		// unlike the other light variants.
		icourl = CaTIES_Aesthetics.class.getResource("/images/buttons/dgreenButtonLight.png");
		BUTTON_DARKGREEN_LIGHT = new ImageIcon(icourl);
		
		icourl = CaTIES_Aesthetics.class.getResource("/images/buttons/greyButton.png");
		BUTTON_GREY = new ImageIcon(icourl);

		icourl = CaTIES_Aesthetics.class.getResource("/images/buttons/greyLightButton.png");
		BUTTON_GREY_LIGHT = new ImageIcon(icourl);

		icourl = CaTIES_Aesthetics.class.getResource("/images/buttons/blackButton.png");
		BUTTON_BLACK = new ImageIcon(icourl);

		icourl = CaTIES_Aesthetics.class.getResource("/images/buttons/blackLightButton.png");
		BUTTON_BLACK_LIGHT = new ImageIcon(icourl);

		icourl = CaTIES_Aesthetics.class.getResource("/images/buttons/lilacButton.png");
		BUTTON_LILAC = new ImageIcon(icourl);

		icourl = CaTIES_Aesthetics.class.getResource("/images/buttons/lilacLightButton.png");
		BUTTON_LILAC_LIGHT = new ImageIcon(icourl);

		icourl = CaTIES_Aesthetics.class.getResource("/images/buttons/maroonButton.png");
		BUTTON_MAROON = new ImageIcon(icourl);

		icourl = CaTIES_Aesthetics.class.getResource("/images/buttons/maroonLightButton.png");
		BUTTON_MAROON_LIGHT = new ImageIcon(icourl);
		
		icourl = CaTIES_Aesthetics.class.getResource("/images/buttons/orangeButton.png");
		BUTTON_ORANGE = new ImageIcon(icourl);

		icourl = CaTIES_Aesthetics.class.getResource("/images/buttons/orangeLightButton.png");
		BUTTON_ORANGE_LIGHT = new ImageIcon(icourl);



	}

	/**
	 * One shared, mutable set: any caller that adds attributes to it changes the text style for
	 * every other user.
	 */
	public final static SimpleAttributeSet cellTextAttributes = new SimpleAttributeSet();
	static {
		// Centred, SansSerif, 12 point, the same family and size as the cell header fonts.
		StyleConstants.setAlignment(cellTextAttributes, StyleConstants.ALIGN_CENTER);
		StyleConstants.setFontFamily(cellTextAttributes, "SansSerif");
		StyleConstants.setFontSize(cellTextAttributes, 12);
	}
	/**
	 * The outer matte border draws only a 1-pixel bottom line in the separator colour, and the
	 * inner empty border adds 3 pixels of padding at top and bottom and 2 at left and right.
	 */
	private static Border cellHeaderBorder = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0,0,1,0, cellHeaderBodySeparator), BorderFactory.createEmptyBorder(3, 2, 3, 2));

	/**
	 * All constraint fonts are currently identical, 11-point plain SansSerif, but kept as separate
	 * instances so each can be changed on its own through its getter.
	 */
	private static Font dateConstraintFont = new Font("SansSerif", Font.PLAIN, 11);
	private static Font enumeratedConstraintFont = new Font("SansSerif", Font.PLAIN, 11);
	private static Font enumeratedConstraintFontSmall = new Font("SansSerif", Font.PLAIN, 11);
	private static Font numericConstraintFont = new Font("SansSerif", Font.PLAIN, 11);
	private static Font textConstraintFont = new Font("SansSerif", Font.PLAIN, 11);
	/**
	 * If Courier New is not installed, the Font constructor falls back to a default logical font,
	 * so the console may lose its fixed-width look.
	 */
	private static Font consoleFont = new Font("Courier New", Font.PLAIN, 11);

	/**
	 * Horizontal padding only, matching the 2-pixel side padding of the header border.
	 */
	private static Border cellBodyBorder =  BorderFactory.createEmptyBorder(0, 2, 0, 2);

	private static Color notCellHeaderBgColor = new Color(245, 230, 225);
	private static Color notCellBodyBgColor = new Color(250, 240, 240);
	/**
	 * Declared before notCellHeaderBorder for the same initialisation-order reason as the header
	 * separator above.
	 */
	private static Color notCellHeaderBodySeperator = new Color(215, 200, 195);
	private static Border notCellHeaderBorder = BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0,0,1,0, notCellHeaderBodySeperator), BorderFactory.createEmptyBorder(3, 2, 3, 2));
	/**
	 * A 1-pixel line drawn around the whole cell.
	 */
	private static Border cellBorder = BorderFactory.createLineBorder(new Color(120, 145, 110), 1);

	/**
	 * Backgrounds that mark a field's state: white when editable, pale red when a value is
	 * required, light grey when read-only.
	 */
	public static Color editableBackgroundColor 		    		= Color.white;
	public static Color requiredBackgroundColor 					= new Color(255, 229, 229);
	public static Color readOnlyBackgroundColor 					= new Color(235, 235, 235);
	public static Color lightBorderColor							= new Color(128, 128, 128);

	// for the installer
	public static Insets installerInternalFirstRowInsets			= new Insets(15, 5, 0, 5);
	/**
	 * Insets take top, left, bottom, right, so rows add top spacing while the outer variants keep
	 * 30-pixel side margins. These are mutable shared objects, so callers should copy one before
	 * changing it.
	 */
	public static Insets installerInternalRowInsets  				= new Insets(5, 5, 0, 5);
	public static Insets installerInternalBottomRowInsets  			= new Insets(5, 5, 5, 5);
	public static Insets installerFirstRowInsets					= new Insets(15, 30, 0, 30);
	public static Insets installerRowInsets     					= new Insets(5, 30, 0, 30);
	public static Insets installerNearRowInsets     				= new Insets(2, 30, 0, 30);
	public static Insets installerInternalFirstColumnInsets 		= new Insets(10, 5, 0, 0);
	public static Insets installerInternalColumnInsets 				= new Insets(10, 5, 0, 5);
	public static Insets installerFirstColumnInsets 				= new Insets(10, 30, 0, 0);
	public static Insets installerColumnInsets 						= new Insets(10, 5, 0, 30);

	/**
	 * Like every getter below, it returns the shared static instance rather than a copy.
	 */
	public static Font getEnumeratedConstraintFont() {
		return enumeratedConstraintFont;
	}


	public static Font getEnumeratedConstraintSmallFont() {
		return enumeratedConstraintFontSmall;
	}

	public static Font getNumericConstraintFont() {
		return numericConstraintFont;
	}

	public static Font getTextConstraintFont() {
		return textConstraintFont;
	}

	public static Font getDateConstraintFont() {
		return dateConstraintFont;
	}

	/**
	 * Returns the one compound border built at class load; Swing borders are commonly shared
	 * between components.
	 */
	public static Border getCellHeaderBorder() {
		return cellHeaderBorder;
	}


	public static Color getCellHeaderFgColor() {
		return cellHeaderFgColor;
	}

	public static Font getCellHeaderFont() {
		return cellHeaderFont;
	}

	/**
	 * Same layout as the cell header border, with a reddish separator line.
	 */
	public static Border getNotCellHeaderBorder() {
		return notCellHeaderBorder;
	}

	public static Border getCellBorder() {
		return cellBorder;
	}

	public static Border getCellBodyBorder() {
		return cellBodyBorder;
	}

	public static Color getCellHeaderBgColor() {
		return cellHeaderBgColor;
	}

	/**
	 * Pairs with getNotCellHeaderBgColor and getNotCellHeaderBorder to give a cell a reddish
	 * scheme in place of the green header and grey body.
	 */
	public static Color getNotCellBodyBgColor() {
		return notCellBodyBgColor;
	}

	public static Color getNotCellHeaderBgColor() {
		return notCellHeaderBgColor;
	}

	public static Font getCellSubHeaderFont() {
		return cellSubHeaderFont;
	}

	/**
	 * The only monospaced font here, for console-style text output.
	 */
	public static Font getConsoleFont() {
		return consoleFont;
	}
}
