package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.data;

import edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedPatientImpl;

import java.util.ArrayList;

import org.hibernate.Hibernate;
import org.jdom.Element;

/**
 * Honest broker service: the identified patients that the request's ObjectSearch elements select,
 * such as by medicalRecordNumber or socialSecurityNumber, each with its documents.
 */
public class CaTIES_IdentifiedPatientFetcher extends CaTIES_IdentifiedDocumentFetcher
{
	@Override
	protected Object processRequestElement(Element requestElement) throws Exception
	{
		ArrayList<Object> patients = fetchObjects(IdentifiedPatientImpl.class, requestElement);
		for (Object patient : patients)
		{
			Hibernate.initialize(((IdentifiedPatientImpl) patient).getDocumentCollection());
		}
		return patients;
	}
}
