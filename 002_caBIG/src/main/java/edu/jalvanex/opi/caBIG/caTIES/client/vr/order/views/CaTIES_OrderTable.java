package edu.jalvanex.opi.caBIG.caTIES.client.vr.order.views;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.pagedtable.CheckBoxTableDataModel;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JTable;

/**
 * The items of an order set, each with a check box (rows are CaTIES_OrderItemImpl).
 */
public class CaTIES_OrderTable extends JTable {

	private static final long serialVersionUID = 1L;

	public CaTIES_OrderTable() {
		super(new CheckBoxTableDataModel(
				new String[] { "", "Identifier", "Organization", "Ordered By", "Filled By", "Status" }, new ArrayList()));
		getColumnModel().getColumn(0).setCellRenderer(getDefaultRenderer(Boolean.class));
		getColumnModel().getColumn(0).setCellEditor(getDefaultEditor(Boolean.class));
		getColumnModel().getColumn(0).setMaxWidth(30);
	}

	/**
	 * The rows checked, or all of them when none is.
	 */
	public List getRowsToOutput() {
		CheckBoxTableDataModel model = (CheckBoxTableDataModel) getModel();
		Collection checked = model.getCheckedRows();
		return new ArrayList(checked.isEmpty() ? model.getDataList() : checked);
	}
}
