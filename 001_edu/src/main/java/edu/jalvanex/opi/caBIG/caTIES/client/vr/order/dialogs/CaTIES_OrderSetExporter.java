package edu.jalvanex.opi.caBIG.caTIES.client.vr.order.dialogs;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.order.views.CaTIES_OrderTable;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.UIUtilities;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_OrderItemImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_OrderSetImpl;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.JFileChooser;

/**
 * Asks for a file and writes the items the table has checked (all when none is) to it, one line of
 * tab-separated columns each, under a line of column names.
 */
public class CaTIES_OrderSetExporter extends JFileChooser {

	private static final long serialVersionUID = 1L;

	public CaTIES_OrderSetExporter(Frame owner, CaTIES_OrderSetImpl set, CaTIES_OrderTable table) {
		setDialogTitle("Export " + set.obj.getName());
		setSelectedFile(new File(set.obj.getName() + ".txt"));
		if (showSaveDialog(owner) != APPROVE_OPTION)
			return;
		try {
			PrintWriter out = new PrintWriter(getSelectedFile(), "UTF-8");
			for (int col = 1; col < table.getColumnCount(); col++)
				out.print(table.getColumnName(col) + (col + 1 < table.getColumnCount() ? "\t" : "\n"));
			for (Object row : table.getRowsToOutput())
				for (int col = 1; col < table.getColumnCount(); col++)
					out.print(((CaTIES_OrderItemImpl) row).getColumnValue(col) + (col + 1 < table.getColumnCount() ? "\t" : "\n"));
			out.close();
		} catch (IOException e) {
			UIUtilities.showExceptionErrorMessage(e);
		}
	}
}
