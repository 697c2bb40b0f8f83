package edu.jalvanex.opi.caBIG.caTIES.middletier;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrderItemImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrderSetImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrganizationImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * An order set (case set) as the client shows it.
 */
public class CaTIES_OrderSetImpl {

	public OrderSetImpl obj;
	private List<CaTIES_OrderItemImpl> orderItems;

	public CaTIES_OrderSetImpl(OrderSetImpl obj) {
		this.obj = obj;
	}

	/**
	 * The set's items, made once (they keep their check marks) until refresh.
	 */
	public List<CaTIES_OrderItemImpl> getOrderItems() {
		if (orderItems == null) {
			orderItems = new ArrayList<CaTIES_OrderItemImpl>();
			for (OrderItemImpl item : obj.getOrderItemCollection())
				orderItems.add(new CaTIES_OrderItemImpl(item));
		}
		return orderItems;
	}

	/**
	 * Reads the set again from the node's data.
	 */
	public void refresh() {
		CaTIES_MiddleTierImpl.getInstance().getSession().refresh(obj);
		orderItems = null;
	}

	/**
	 * True when every item's report comes from an organization whose access to the set's study is
	 * approved and not expired.
	 */
	public boolean IRBCheck() {
		List<OrganizationImpl> allowed = CaTIES_MiddleTierImpl.getActiveDataProviders(
				obj.getDistributionProtocolAssignment().getDistributionProtocolOrganization().getDistributionProtocol());
		for (OrderItemImpl item : obj.getOrderItemCollection())
			if (!allowed.contains(item.getDocument().getOrganization()))
				return false;
		return true;
	}

	/**
	 * Sets the status of the items whose report comes from the organization.
	 */
	public void setAllLocalOrderItemsStatus(OrganizationImpl org, String status) {
		for (OrderItemImpl item : obj.getOrderItemCollection())
			if (org.equals(item.getDocument().getOrganization()))
				item.setStatus(status);
	}

	/**
	 * Sets the status of the items whose report comes from another organization.
	 */
	public void setAllExternalOrderItemsStatus(OrganizationImpl org, String status) {
		for (OrderItemImpl item : obj.getOrderItemCollection())
			if (!org.equals(item.getDocument().getOrganization()))
				item.setStatus(status);
	}

	/**
	 * Takes the set out of its assignment and its items out of theirs, so that deleting it is not
	 * undone by a cascade.
	 */
	public void prepareForDeletion() {
		obj.getDistributionProtocolAssignment().getOrderSetCollection().remove(obj);
		for (OrderItemImpl item : obj.getOrderItemCollection()) {
			if (item.getItemRequestingAssignment() != null)
				item.getItemRequestingAssignment().getRequestedItemCollection().remove(item);
			if (item.getItemFillingAssignment() != null)
				item.getItemFillingAssignment().getFilledItemCollection().remove(item);
		}
	}

	public String toString() {
		return obj.getName();
	}
}
