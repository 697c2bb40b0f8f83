/*
 * Wraps one FileImpl in a public field set at construction.
 */
package edu.jalvanex.opi.caBIG.caTIES.middletier;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.FileImpl;

public class CaTIES_FileImpl {

	public FileImpl obj;

	public CaTIES_FileImpl(FileImpl obj) {
		this.obj = obj;
	}
}
