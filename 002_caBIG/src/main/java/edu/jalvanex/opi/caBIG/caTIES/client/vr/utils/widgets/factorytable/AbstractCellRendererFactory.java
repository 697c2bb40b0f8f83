/*
 * Declares how a table looks up and registers a cell renderer for one row and column position.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.factorytable;

import javax.swing.table.TableCellRenderer;

public interface AbstractCellRendererFactory {
	TableCellRenderer getCellRenderer(int row, int col);
	void setCellRenderer(int row, int col, TableCellRenderer renderer);
}
