package edu.jalvanex.opi.caBIG.caTIES.middletier;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrderSetImpl;

/**
 * An order set (case set) as the client shows it.
 */
public class CaTIES_OrderSetImpl {

	public OrderSetImpl obj;

	public CaTIES_OrderSetImpl(OrderSetImpl obj) {
		this.obj = obj;
	}

	public String toString() {
		return obj.getName();
	}
}
