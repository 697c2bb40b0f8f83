package edu.jalvanex.opi.caBIG.caTIES.middletier;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.QueryImpl;

import java.util.List;

/**
 * A saved query as the client shows it, with the organizations whose data it searches; listed by
 * name.
 */
public class CaTIES_QueryImpl implements Comparable<CaTIES_QueryImpl> {

	public QueryImpl obj;
	public List<OrganizationImpl> dataProviders;
	private boolean untitled = true;

	public CaTIES_QueryImpl(List<OrganizationImpl> dataProviders, QueryImpl obj) {
		this.dataProviders = dataProviders;
		this.obj = obj;
	}

	public void setUntitled(boolean untitled) {
		this.untitled = untitled;
	}

	public int compareTo(CaTIES_QueryImpl o) {
		return String.valueOf(obj.getName()).compareToIgnoreCase(String.valueOf(o.obj.getName()));
	}

	public String toString() {
		return obj.getName();
	}
}
