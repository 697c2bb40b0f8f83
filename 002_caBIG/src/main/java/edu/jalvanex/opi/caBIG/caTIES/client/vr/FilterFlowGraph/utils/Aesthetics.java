/*
 * Holds the shared look of graph cells as class-wide values: cell and placeholder sizes, fonts for
 * headers, end cells and each constraint kind, foreground and background colours, and borders.
 * Each value is read through a static getter. All are created once during class initialization,
 * and each getter hands that same object to every caller, so renderers share one instance per
 * style. The not-cell colours carry a red tint where the normal ones are green.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.utils;

import java.awt.Color;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

public class Aesthetics {

    // dims 
    private static int defaultCellWidth = 110;
    /**
     * @return Returns the defaultCellHeight.
     */
    public static int getDefaultCellHeight() {
        // The getters can sit above the fields they read because static initialization finishes
        // before any of these methods is called, so this returns 70, not 0.
        return defaultCellHeight;
    }
    /**
     * @return Returns the defaultCellWidth.
     */
    public static int getDefaultCellWidth() {
        return defaultCellWidth;
    }
    /**
     * Default cells measure 110 wide by 70 high. Placeholder cells get only a height, 25, with no
     * width field of their own here.
     */
    private static int defaultCellHeight = 70;
    
    
    /**
     * @return Returns the placeholderCellHeight.
     */
    public static int getPlaceholderCellHeight() {
        return placeholderCellHeight;
    }
    private static int placeholderCellHeight = 25;

    // cell header
    private static Color cellHeaderBodySeperator =  new Color(200,215,195);

    // end
    private static Font endCellFont = new Font("SansSerif", Font.PLAIN, 11);

    // cell header   
    private static Font cellHeaderFont = new Font("SansSerif", Font.BOLD, 12);
    private static Color cellHeaderFgColor = new Color(0, 0, 0);    
    private static Color cellHeaderBgColor = new Color(230, 245, 225);
    /**
     * cellHeaderBodySeperator must stay declared above this line, because static initializers run
     * top to bottom and naming it here before its declaration would not compile. The result draws
     * a single 1-pixel line along the bottom edge only (insets 0,0,1,0), and the inner empty
     * border adds no space.
     */
    private static Border cellHeaderBorder = BorderFactory.createCompoundBorder(BorderFactory
            .createMatteBorder(0, 0, 1, 0, cellHeaderBodySeperator), BorderFactory
            .createEmptyBorder(0, 0, 0, 0));
    
    // cell body       
    private static Font dateConstraintFont = new Font("SansSerif", Font.PLAIN, 10);    
    private static Font enumeratedConstraintFont = new Font("SansSerif", Font.PLAIN,10);   
    /**
     * It has the same family, style and size as enumeratedConstraintFont, so the two getters
     * return equal fonts that are separate objects.
     */
    private static Font enumeratedConstraintFontSmall = new Font("SansSerif", Font.PLAIN,10);    
    private static Font numericConstraintFont = new Font("SansSerif", Font.PLAIN, 10);    
    private static Font textConstraintFont = new Font("SansSerif", Font.PLAIN, 10);    
    private static Color cellBodyFgColor = new Color(64, 64, 64);    
    private static Color cellBodyBgColor = new Color(240, 250, 240);
    /**
     * Pads body content by 2 pixels on the left and right and by nothing above or below.
     */
    private static Border cellBodyBorder = BorderFactory.createEmptyBorder(0, 2, 0, 2);
    
    
    // not cell
    private static Color notCellHeaderBgColor = new Color(245, 230, 225);   
    /**
     * The not-cell colours swap the red and green values of their normal counterparts: header
     * 230,245,225 becomes 245,230,225, body 240,250,240 becomes 250,240,240, and separator
     * 200,215,195 becomes 215,200,195.
     */
    private static Color notCellBodyBgColor = new Color(250, 240, 240);
    
    private static Color notCellHeaderBodySeperator =  new Color(215,200,195);
    /**
     * Built the same way as cellHeaderBorder, with the same ordering rule for the separator colour
     * declared just above it.
     */
    private static Border notCellHeaderBorder = BorderFactory.createCompoundBorder(BorderFactory
            .createMatteBorder(0, 0, 1, 0, notCellHeaderBodySeperator), BorderFactory
            .createEmptyBorder(0, 0, 0, 0));

    // all borders
    private static Border cellBorder = BorderFactory.createLineBorder(new Color(120,145,110), 1);
    /**
     * A zero-inset border that takes up no space and paints nothing.
     */
    private static Border emptyBorder = BorderFactory.createEmptyBorder(0, 0, 0, 0);

    /**
     * @return Returns the enumeratedConstraintFont.
     */
    public static Font getEnumeratedConstraintFont() {
        return enumeratedConstraintFont;
    }
    
    /**
     * @return Returns the enumeratedConstraintFontSmall.
     */
    public static Font getEnumeratedConstraintSmallFont() {
        return enumeratedConstraintFontSmall;
    }

    /**
     * @return Returns the numericConstraintFont.
     */
    public static Font getNumericConstraintFont() {
        return numericConstraintFont;
    }
    /**
     * @return Returns the textConstraintFont.
     */
    public static Font getTextConstraintFont() {
        return textConstraintFont;
    }
    /**
     * @return Returns the dateConstraintFont.
     */
    public static Font getDateConstraintFont() {
        return dateConstraintFont;
    }
    /**
     * @return Returns the endCellFont.
     */
    public static Font getEndCellFont() {
        return endCellFont;
    }
    /**
     * @return Returns the cellHeaderBorder.
     */
    public static Border getCellHeaderBorder() {
        return cellHeaderBorder;
    }
    /**
     * @return Returns the cellHeaderFgColor.
     */
    public static Color getCellHeaderFgColor() {
        return cellHeaderFgColor;
    }
    /**
     * @return Returns the cellHeaderFont.
     */
    public static Font getCellHeaderFont() {
        return cellHeaderFont;
    }
    /**
     * @return Returns the emptyBorder.
     */
    public static Border getEmptyBorder() {
        return emptyBorder;
    }
    /**
     * @return Returns the notCellHeaderBorder.
     */
    public static Border getNotCellHeaderBorder() {
        return notCellHeaderBorder;
    }
    /**
     * @return Returns the cellBorder.
     */
    public static Border getCellBorder() {
        return cellBorder;
    }
    /**
     * @return Returns the cellBodyBgColor.
     */
    public static Color getCellBodyBgColor() {
        return cellBodyBgColor;
    }
    /**
     * @return Returns the cellBodyBorder.
     */
    public static Border getCellBodyBorder() {
        return cellBodyBorder;
    }
    /**
     * @return Returns the cellBodyFgColor.
     */
    public static Color getCellBodyFgColor() {
        return cellBodyFgColor;
    }
    /**
     * @return Returns the cellHeaderBgColor.
     */
    public static Color getCellHeaderBgColor() {
        return cellHeaderBgColor;
    }
    /**
     * @return Returns the notCellBodyBgColor.
     */
    public static Color getNotCellBodyBgColor() {
        return notCellBodyBgColor;
    }
    /**
     * @return Returns the notCellHeaderBgColor.
     */
    public static Color getNotCellHeaderBgColor() {
        return notCellHeaderBgColor;
    }
}
