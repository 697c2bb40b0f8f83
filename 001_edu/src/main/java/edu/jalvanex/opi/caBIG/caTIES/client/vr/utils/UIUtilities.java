package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.event.ActionListener;
import java.net.URI;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JSpinner;

import org.apache.log4j.Logger;

/**
 * Small helpers shared by the client's screens.
 */
public class UIUtilities {

	private static final Logger logger = Logger.getLogger(UIUtilities.class);

	/**
	 * The width of the combo box's widest entry in its font.
	 */
	public static int getPreferredWidth(JComboBox box) {
		FontMetrics fm = box.getFontMetrics(box.getFont());
		int max = 0;
		for (int i = 0; i < box.getItemCount(); i++)
			max = Math.max(max, fm.stringWidth(String.valueOf(box.getItemAt(i))));
		return max;
	}

	/**
	 * The frame holding the component, or Swing's shared owner frame when there is none.
	 */
	public static Frame getFrame(Component c) {
		return JOptionPane.getFrameForComponent(c);
	}

	public static void centerFrame(JFrame frame) {
		frame.setLocationRelativeTo(null);
	}

	public static void browseURLInSystemBrowser(String url) {
		try {
			Desktop.getDesktop().browse(new URI(url));
		} catch (Exception e) {
			logger.error("Could not open " + url + " in the system browser", e);
		}
	}

	public static void showGeneralSaveErrorMessage() {
		JOptionPane.showMessageDialog((Component) App.getAppObject("Desktop"),
				"An error occurred while saving. Your changes were not saved.", "Save Failed",
				JOptionPane.ERROR_MESSAGE);
	}

	public static void showExceptionErrorMessage(Exception e) {
		showExceptionErrorMessage(e, "Error", (Component) App.getAppObject("Desktop"));
	}

	public static void showExceptionErrorMessage(Exception e, String title, Component parent) {
		JOptionPane.showMessageDialog(parent, e.getClass().getSimpleName() + ": " + e.getMessage(), title,
				JOptionPane.ERROR_MESSAGE);
	}

	public static JButton createSaveButton(ActionListener listener) {
		JButton b = new JButton("Save");
		b.addActionListener(listener);
		return b;
	}

	/**
	 * Aligns the spinner's text as SwingConstants' alignment says.
	 */
	public static void alignSpinner(JSpinner spinner, int alignment) {
		((JSpinner.DefaultEditor) spinner.getEditor()).getTextField().setHorizontalAlignment(alignment);
	}

	public static void setMinimumSizeForString(String s, JComponent c) {
		Dimension d = c.getPreferredSize();
		Dimension min = new Dimension(c.getFontMetrics(c.getFont()).stringWidth(s) + c.getInsets().left
				+ c.getInsets().right, d.height);
		c.setMinimumSize(min);
		if (d.width < min.width)
			c.setPreferredSize(min);
	}

	public static void setGlobalWaitCursor(Component c) {
		getFrame(c).setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
	}

	public static void setGlobalNoWaitCursor(Component c) {
		getFrame(c).setCursor(Cursor.getDefaultCursor());
	}

	/**
	 * Selects the first item whose string form is s; the selection stays as it was when none is.
	 */
	public static void selectItemAsString(JComboBox box, String s) {
		for (int i = 0; i < box.getItemCount(); i++) {
			if (String.valueOf(box.getItemAt(i)).equals(s)) {
				box.setSelectedIndex(i);
				return;
			}
		}
	}

	public static void populateListModel(DefaultListModel model, Object[] items) {
		model.clear();
		for (Object o : items)
			model.addElement(o);
	}

	public static void populateComboBoxModel(DefaultComboBoxModel model, Object[] items) {
		model.removeAllElements();
		for (Object o : items)
			model.addElement(o);
	}

	/**
	 * s followed by spaces up to length characters; a longer s is returned as it is.
	 */
	public static String padStringLength(String s, int length) {
		StringBuilder b = new StringBuilder(s);
		while (b.length() < length)
			b.append(' ');
		return b.toString();
	}

	public static void doSquareButtonUI(JButton b) {
		b.setMargin(new java.awt.Insets(0, 0, 0, 0));
		b.setContentAreaFilled(false);
		b.setFocusPainted(false);
		Dimension d = b.getPreferredSize();
		int side = Math.max(d.width, d.height);
		b.setPreferredSize(new Dimension(side, side));
	}

	public static void doSquareAddButtonUI(JButton b) {
		b.setText("+");
		b.setToolTipText("Add");
		doSquareButtonUI(b);
	}

	/**
	 * The text as an HTML tooltip, its line breaks kept; null stays null.
	 */
	public static String convertToHTMLTooltip(String s) {
		if (s == null)
			return null;
		return "<html>" + s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\n", "<br>")
				+ "</html>";
	}
}
