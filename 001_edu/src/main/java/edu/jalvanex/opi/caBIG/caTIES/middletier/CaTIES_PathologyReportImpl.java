package edu.jalvanex.opi.caBIG.caTIES.middletier;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl;

/**
 * A pathology report: a document, and its identified twin for an honest broker.
 */
public class CaTIES_PathologyReportImpl extends CaTIES_DocumentImpl {

	public CaTIES_PathologyReportImpl(DocumentImpl obj) {
		super(obj);
	}
}
