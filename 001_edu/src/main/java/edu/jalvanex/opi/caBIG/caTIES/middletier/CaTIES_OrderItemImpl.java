package edu.jalvanex.opi.caBIG.caTIES.middletier;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.pagedtable.TableRow;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DistributionProtocolAssignmentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrderItemImpl;

/**
 * An order item as the client shows it: a row of the order table (0 checked, 1 identifier,
 * 2 organization, 3 ordered by, 4 filled by, 5 status) and the report it orders.
 */
public class CaTIES_OrderItemImpl implements TableRow {

	public OrderItemImpl obj;
	public CaTIES_PathologyReportImpl pr;
	private Boolean checked = Boolean.FALSE;

	public CaTIES_OrderItemImpl(OrderItemImpl obj) {
		this.obj = obj;
		this.pr = new CaTIES_PathologyReportImpl(obj.getDocument());
	}

	public Object getColumnValue(int col) {
		switch (col) {
		case 0:
			return checked;
		case 1:
			return obj.getDocument().getUuid();
		case 2:
			return obj.getDocument().getOrganization().getName();
		case 3:
			return userName(obj.getItemRequestingAssignment());
		case 4:
			return userName(obj.getItemFillingAssignment());
		default:
			return obj.getStatus();
		}
	}

	public void setColumnValue(int col, Object val) {
		if (col == 0)
			checked = (Boolean) val;
	}

	private static String userName(DistributionProtocolAssignmentImpl dpa) {
		return dpa == null || dpa.getUser() == null ? "" : CaTIES_UserImpl.getPrettyName(dpa.getUser());
	}

	/**
	 * Takes the item out of the collections that hold it, so that deleting it is not undone by a
	 * cascade from its set.
	 */
	public static void prepareForDeletion(OrderItemImpl item) {
		if (item.getOrderSet() != null)
			item.getOrderSet().getOrderItemCollection().remove(item);
		if (item.getItemRequestingAssignment() != null)
			item.getItemRequestingAssignment().getRequestedItemCollection().remove(item);
		if (item.getItemFillingAssignment() != null)
			item.getItemFillingAssignment().getFilledItemCollection().remove(item);
	}

	public String toString() {
		return (String) getColumnValue(1);
	}
}
