package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.data;

import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManager;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.CaTIES_CommandProcessor;

import java.util.ArrayList;

import org.hibernate.criterion.Restrictions;
import org.jdom.Element;

/**
 * Honest broker service: the identified documents of the private database that the request's
 * ObjectSearch elements select, each by one property (Attribute) and its value (Value), such as
 * deidentifiedId or recordId.
 */
public class CaTIES_IdentifiedDocumentFetcher extends CaTIES_CommandProcessor
{
	public CaTIES_IdentifiedDocumentFetcher()
	{
		dataSourceMode = CaTIES_DataSourceManager.MODE.COMM;
		databaseSettings = "caties.private.database";
	}

	@Override
	protected Object processRequestElement(Element requestElement) throws Exception
	{
		return fetchObjects(IdentifiedDocumentImpl.class, requestElement);
	}

	protected ArrayList<Object> fetchObjects(Class<?> cls, Element requestElement) throws Exception
	{
		ArrayList<Object> results = new ArrayList<Object>();
		for (Object searchObj : requestElement.getChildren("ObjectSearch"))
		{
			Element searchElement = (Element) searchObj;
			results.addAll(getOrCreateDataSourceManager().getSession().createCriteria(cls)
				.add(Restrictions.eq(searchElement.getAttributeValue("Attribute"), searchElement.getAttributeValue("Value")))
				.list());
		}
		return results;
	}
}
