package edu.jalvanex.opi.caBIG.caTIES.common;

import java.io.Serializable;

/**
 * The result of a remote command that returns nothing.
 */
public class CaTIES_Null implements Serializable {

	private static final long serialVersionUID = 1L;

	public String toString() {
		return "CaTIES_Null";
	}
}
