/*
 * Reads every private-database document whose isQuarantined property is true through a Hibernate
 * Criteria, without opening a transaction. The request element's content is never read, so every
 * request gets the same answer.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.data;

import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManager;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.DocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.CaTIES_CommandProcessor;

import java.util.ArrayList;

import org.hibernate.criterion.Restrictions;
import org.jdom.Element;

/**
 * Honest broker service: the documents of the private database in quarantine.
 */
public class CaTIES_QuarantinedDocumentFetcher extends CaTIES_CommandProcessor
{
	public CaTIES_QuarantinedDocumentFetcher()
	{
		dataSourceMode = CaTIES_DataSourceManager.MODE.COMM;
		databaseSettings = "caties.private.database";
	}

	@Override
	protected Object processRequestElement(Element requestElement) throws Exception
	{
		// The Criteria result is copied into a new ArrayList, which is the object the reply
		// carries.
		return new ArrayList<Object>(getOrCreateDataSourceManager().getSession().createCriteria(DocumentImpl.class)
			.add(Restrictions.eq("isQuarantined", Boolean.TRUE)).list());
	}
}
