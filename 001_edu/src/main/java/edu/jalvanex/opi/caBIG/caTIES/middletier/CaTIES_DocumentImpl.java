package edu.jalvanex.opi.caBIG.caTIES.middletier;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedDocumentImpl;

/**
 * A de-identified document, and its identified twin once the honest broker's services have
 * loaded it.
 */
public class CaTIES_DocumentImpl {

	private static final org.apache.log4j.Logger logger = org.apache.log4j.Logger.getLogger(CaTIES_DocumentImpl.class);

	public DocumentImpl obj;
	public IdentifiedDocumentImpl idobj;
	private boolean loaded;

	public CaTIES_DocumentImpl(DocumentImpl obj) {
		this.obj = obj;
	}

	/**
	 * Reads the document again from the node's database.
	 */
	public void loadObject() {
		try {
			DocumentImpl d = (DocumentImpl) CaTIES_MiddleTierImpl.getInstance().getSession().get(DocumentImpl.class,
					obj.getId());
			if (d != null)
				obj = d;
			loaded = d != null;
		} catch (Exception e) {
			logger.error("Could not load document " + obj.getId(), e);
			loaded = false;
		}
	}

	public boolean isReportSuccessfullyLoaded() {
		return loaded;
	}
}
