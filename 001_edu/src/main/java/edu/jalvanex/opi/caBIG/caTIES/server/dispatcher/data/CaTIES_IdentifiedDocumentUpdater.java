/*
 * Decodes the Request element's text into an object and merges it into a Hibernate session on the
 * private database within one committed transaction, then answers with a CaTIES_Null.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.data;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_Null;
import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManager;
import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.CaTIES_CommandProcessor;
import edu.jalvanex.opi.caBIG.common.CaBIG_LobUtilities;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.jdom.Element;

/**
 * Honest broker service: saves the identified document of the request over its row in the
 * private database.
 */
public class CaTIES_IdentifiedDocumentUpdater extends CaTIES_CommandProcessor
{
	public CaTIES_IdentifiedDocumentUpdater()
	{
		dataSourceMode = CaTIES_DataSourceManager.MODE.COMM;
		databaseSettings = "caties.private.database";
	}

	@Override
	protected Object processRequestElement(Element requestElement) throws Exception
	{
		// The object is not cast, so whatever mapped entity was encoded is the one merged.
		Object document = CaBIG_LobUtilities.decodeLob(requestElement.getText().getBytes());
		Session session = getOrCreateDataSourceManager().getSession();
		Transaction tx = session.beginTransaction();
		// merge copies the state onto a persistent instance with the same identifier and returns
		// it; that return value is unused, and the decoded object stays detached.
		session.merge(document);
		tx.commit();
		return new CaTIES_Null();
	}
}
