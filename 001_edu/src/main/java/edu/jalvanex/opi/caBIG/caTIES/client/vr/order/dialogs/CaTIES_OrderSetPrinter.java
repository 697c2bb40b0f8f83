/*
 * Builds an HTML page from the set's name and status and a table of the rows the order table gives
 * for output. It shows the page in a non-editable JEditorPane inside a dialog and prints that pane
 * on request. The constructor does all the work and makes the dialog visible before it returns.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.order.dialogs;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.order.views.CaTIES_OrderTable;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.UIUtilities;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_OrderSetImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_OrderItemImpl;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.print.PrinterException;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A print preview of an order set and the items the table has checked (all when none is), with a
 * button that prints it.
 */
public class CaTIES_OrderSetPrinter extends JDialog {

	private static final long serialVersionUID = 1L;

	final JEditorPane preview = new JEditorPane("text/html", "");

	public CaTIES_OrderSetPrinter(Frame owner, CaTIES_OrderSetImpl set, CaTIES_OrderTable table) {
		super(owner, "Print " + set.obj.getName());
		StringBuilder html = new StringBuilder("<html><body><h2>").append(escape(set.obj.getName())).append("</h2><p>Status: ")
				.append(escape(set.obj.getStatus())).append("</p><table border=1><tr>");
		// Column 0 is skipped in both the header and the rows, so the printed table starts at the
		// order table's second column.
		for (int col = 1; col < table.getColumnCount(); col++)
			html.append("<th>").append(escape(table.getColumnName(col))).append("</th>");
		html.append("</tr>");
		for (Object row : table.getRowsToOutput()) {
			html.append("<tr>");
			for (int col = 1; col < table.getColumnCount(); col++)
				html.append("<td>").append(escape(((CaTIES_OrderItemImpl) row).getColumnValue(col))).append("</td>");
			html.append("</tr>");
		}
		preview.setText(html.append("</table></body></html>").toString());
		preview.setEditable(false);
		JButton print = new JButton("Print");
		print.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					// print() returns false when the user cancels the print dialog, and the
					// preview then stays open.
					if (preview.print())
						dispose();
				} catch (PrinterException x) {
					UIUtilities.showExceptionErrorMessage(x);
				}
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.TRAILING));
		buttons.add(print);
		getContentPane().add(new JScrollPane(preview), BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(new Dimension(700, 500));
		setLocationRelativeTo(owner);
		setVisible(true);
	}

	/**
	 * Replaces & first so the entities added afterwards are not escaped a second time; null
	 * becomes the text "null".
	 */
	private static String escape(Object o) {
		String s = String.valueOf(o);
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
