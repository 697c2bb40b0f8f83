/*
 * Each uuid's text is matched against deidentifiedId, and each match gets a new attribute row
 * dated now. The rows of every uuid are saved in one transaction, committed only after the last
 * uuid, and the reply is a CaTIES_Null.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.tagging;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_Null;
import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManager;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.DocumentAttributeValueImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.CaTIES_CommandProcessor;

import java.util.Date;

import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.jdom.Element;

/**
 * Honest broker service: tags the identified documents of the de-identified uuids in the request
 * (uuid elements) with the text of its Tag element, as a "Tag" attribute value of each.
 */
public class CaTIES_PrivateTagger extends CaTIES_CommandProcessor
{
	public CaTIES_PrivateTagger()
	{
		dataSourceMode = CaTIES_DataSourceManager.MODE.COMM;
		databaseSettings = "caties.private.database";
	}

	@Override
	protected Object processRequestElement(Element requestElement) throws Exception
	{
		// JDOM's getChildText gives null when there is no Tag element, and the rows are then saved
		// with a null value.
		String tag = requestElement.getChildText("Tag");
		Session session = getOrCreateDataSourceManager().getSession();
		Transaction tx = session.beginTransaction();
		for (Object uuidObj : requestElement.getChildren("uuid"))
		{
			String uuid = ((Element) uuidObj).getText();
			// A uuid matching no document adds nothing, and a uuid matching several documents tags
			// each of them.
			for (Object document : session.createCriteria(IdentifiedDocumentImpl.class).add(Restrictions.eq("deidentifiedId", uuid)).list())
			{
				DocumentAttributeValueImpl tagValue = new DocumentAttributeValueImpl();
				tagValue.setFullName("Tag");
				tagValue.setShortValue(tag);
				tagValue.setModifiedDateTime(new Date());
				tagValue.setIdentifiedDocument((IdentifiedDocumentImpl) document);
				// save always inserts a new row, so tagging a document twice leaves two Tag rows
				// instead of replacing one.
				session.save(tagValue);
			}
		}
		tx.commit();
		return new CaTIES_Null();
	}
}
