/*
 * Declares how a table looks up and registers a cell editor for one row and column position.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.factorytable;

import javax.swing.table.TableCellEditor;

public interface AbstractCellEditorFactory {
	TableCellEditor getCellEditor(int row, int col);
	void setCellEditor(int row, int col, TableCellEditor editor);
}
