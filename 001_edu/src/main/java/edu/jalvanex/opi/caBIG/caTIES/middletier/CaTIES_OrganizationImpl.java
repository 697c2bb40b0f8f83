package edu.jalvanex.opi.caBIG.caTIES.middletier;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrganizationImpl;

/**
 * An organization as a tree or list shows it: under its display text, or else its name.
 */
public class CaTIES_OrganizationImpl {

	public OrganizationImpl obj;
	private String displayText;

	public CaTIES_OrganizationImpl(OrganizationImpl obj) {
		this.obj = obj;
	}

	public void setDisplayText(String displayText) {
		this.displayText = displayText;
	}

	public String toString() {
		return displayText != null ? displayText : obj.getName();
	}
}
