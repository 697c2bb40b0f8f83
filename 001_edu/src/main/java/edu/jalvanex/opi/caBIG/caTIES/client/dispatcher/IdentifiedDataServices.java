/*
 * Client-side calls that read, update and tag identified (non-de-identified) documents on the
 * server through an honest-broker dispatcher. Each method taking a comm-package organization opens
 * its own dispatcher for one server class, connects, sends an XML request, disconnects in a
 * finally block, then decodes the reply into an object. A decoded CaTIES_Null means no data (null)
 * or success (true), a CaTIES_Error is rethrown as its exception, and a List is the normal result.
 * The overloads taking a domain OrganizationImpl convert it to comm form with Cloner, delegate,
 * and clone results back into domain objects. No state is kept between calls.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.dispatcher;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_Error;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_Null;
import edu.jalvanex.opi.caBIG.caTIES.database.Cloner;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.DocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedPatientImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedDocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_DocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_MiddleTierImpl;
import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.data.CaTIES_IdentifiedDocumentFetcher;
import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.data.CaTIES_IdentifiedDocumentUpdater;
import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.data.CaTIES_IdentifiedPatientFetcher;
import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.data.CaTIES_QuarantinedDocumentFetcher;
import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.data.CaTIES_ReviewDocumentFetcher;
import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.tagging.CaTIES_PrivateTagger;
import edu.jalvanex.opi.caBIG.common.CaBIG_LobUtilities;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.jdom.Element;

/**
 * Methods for interacting with the identifiable data on the
 * CaTIES server.
 */

public class IdentifiedDataServices {
	
	
	/**
	 * Wraps the single UUID in a one-element list and reuses the batch lookup, then returns a
	 * domain clone of the first match only, or null.
	 */
	public static IdentifiedDocumentImpl getIdentifiedDocument(String deIdentifiedUUID, OrganizationImpl org) throws Exception{
		// The dispatcher factory takes the comm form of the organization, so the domain
		// organization is cloned into it first.
		edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl orgClone = Cloner.getOrgCommClone(org);
		List<String> idList = new ArrayList<String>();
		idList.add(deIdentifiedUUID);
		List<edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl> docs = getIdentifiedDocuments(idList,orgClone);
		// A CaTIES_Null reply (null list) and an empty list both end in a null return.
		if(docs != null && docs.size() > 0){
			return Cloner.getIdentifiedDocumentClone(docs.get(0));
		}
		return null;
	}
		
	/**
	 * Builds one ObjectSearch per non-null UUID against the deidentifiedId attribute of
	 * IdentifiedDocumentImpl and returns the decoded server list without copying it.
	 */
	public static List<edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl> getIdentifiedDocuments(Collection<String> deIdentifiedUUIDList, edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl commOrg) throws Exception{
			String className = CaTIES_IdentifiedDocumentFetcher.class.getName();
			CaTIES_Dispatcher dispatcher = CaTIES_DispatcherFactory.createHonestBrokerDispatcher(commOrg, className);
			// When connecting fails, the cause is chosen in order: the dispatcher's last
			// exception, then a CaTIES_Error response object, and otherwise a generic exception
			// naming the fetcher class.
			if (!dispatcher.connect()) {
				if (dispatcher.getLastException() != null)
					throw dispatcher.getLastException();
				else if (dispatcher.getResponseObject() instanceof CaTIES_Error)
					throw ((CaTIES_Error) dispatcher.getResponseObject()).getException();
				else
					throw new Exception("Error occured when trying to initialize " + className);
			}
			// Only this lookup also checks the response after a successful connect; it disconnects
			// before throwing so the connection is not left open.
			Object result = dispatcher.getResponseObject();
			if (result instanceof CaTIES_Error) {
				dispatcher.disconnect();
				throw ((CaTIES_Error) result).getException();
			}		
			Element requestElement = CaTIES_Dispatcher.generateRequestElement();
			for(String uuid: deIdentifiedUUIDList){
				// Null UUIDs are skipped, so a collection holding only nulls, or an empty one,
				// still sends a request with no ObjectSearch children.
				if(uuid == null){
					continue;
				}
				//Add an XML Element defining the object search
				Element searchE = new Element("ObjectSearch");
				searchE.setAttribute("Class", "IdentifiedDocumentImpl");
				searchE.setAttribute("Attribute", "deidentifiedId");
				searchE.setAttribute("Value", uuid);				
				requestElement.addContent(searchE);
			}
			Element responseElement;
			// The disconnect sits in finally so the connection closes even when processCommand
			// throws; the exception then propagates before responseElement is read.
			try {
				responseElement = dispatcher.processCommand(requestElement);
			} finally {
				dispatcher.disconnect();
			}
			// The response element's text holds an encoded LOB; getBytes() with no argument uses
			// the platform default charset before decoding.
			result = CaBIG_LobUtilities.decodeLob(responseElement.getText().getBytes());
			// Null here rather than an empty list, so callers must check for null.
			if(result instanceof CaTIES_Null){
				return null;
			}
			else if (result instanceof CaTIES_Error) {
				throw ((CaTIES_Error) result).getException();
			}
			else if(result instanceof List){//expected behaviour
				// Unchecked cast: element types are not verified here, so a list holding other
				// types fails only when the caller reads its elements.
				return (List<edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl>) result;
			}		
			throw new Exception("Unexpected object returned. Expected List, got " + result.getClass().getName());		
	}
	
	
	/**
	 * Converts each comm document to a domain document through Cloner, keeping the server's order;
	 * a null result from the comm lookup passes through as null.
	 */
	public static List<IdentifiedDocumentImpl> getIdentifiedDocuments(Collection<String> deIdentifiedUUIDList, OrganizationImpl org) throws Exception{
		edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl orgClone = Cloner.getOrgCommClone(org);
		List<edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl> commDocs = getIdentifiedDocuments(deIdentifiedUUIDList,orgClone);
		if(commDocs == null){
			return null;
		}
		List<IdentifiedDocumentImpl> docs = new ArrayList<IdentifiedDocumentImpl>();
		for(edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl id: commDocs){
			docs.add(Cloner.getIdentifiedDocumentClone(id));
		}
		return docs;
}

	
	/**
	 * Same request and reply handling as the UUID lookup, but each search targets the recordId
	 * attribute, and the response is not checked right after connecting.
	 */
	public static List<edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl> getIdentifiedDocumentsByRecordID(List<String> recordIdList, edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl commOrg) throws Exception{
		String className = CaTIES_IdentifiedDocumentFetcher.class.getName();
		CaTIES_Dispatcher dispatcher = CaTIES_DispatcherFactory.createHonestBrokerDispatcher(commOrg, className);
		if (!dispatcher.connect()) {
			if (dispatcher.getLastException() != null)
				throw dispatcher.getLastException();
			else if (dispatcher.getResponseObject() instanceof CaTIES_Error)
				throw ((CaTIES_Error) dispatcher.getResponseObject()).getException();
			else
				throw new Exception("Error occured when trying to initialize " + className);
		}		
		Element requestElement = CaTIES_Dispatcher.generateRequestElement();
		// Null record IDs are skipped rather than sent as empty searches.
		for(String recordId: recordIdList){
			if(recordId == null)
				continue;
			//Add an XML Element defining the object search
			Element searchE = new Element("ObjectSearch");
			searchE.setAttribute("Class", "IdentifiedDocumentImpl");
			searchE.setAttribute("Attribute", "recordId");
			searchE.setAttribute("Value", recordId);				
			requestElement.addContent(searchE);
		}
		
		Element responseElement;
		try {
			responseElement = dispatcher.processCommand(requestElement);
		} finally {
			dispatcher.disconnect();
		}
		Object result = CaBIG_LobUtilities.decodeLob(responseElement.getText().getBytes());
		if(result instanceof CaTIES_Null){
			return null;
		}
		else if (result instanceof CaTIES_Error) {
			throw ((CaTIES_Error) result).getException();
		}
		else if(result instanceof List<?>){//expected behaviour
			return (List<edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl>) result;
		}
		throw new Exception("Unexpected object returned. Expected List, got " + result.getClass().getName());
	}
	
	/**
	 * Domain wrapper: clones the organization in, then clones each returned comm document out,
	 * returning null when the server reported no data.
	 */
	public static List<IdentifiedDocumentImpl> getIdentifiedDocumentsByRecordID(List<String> recordIdList, OrganizationImpl org) throws Exception{
		edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl orgClone = Cloner.getOrgCommClone(org);
		List<edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl> commDocs = getIdentifiedDocumentsByRecordID(recordIdList,orgClone);
		if(commDocs == null){
			return null;
		}
		List<IdentifiedDocumentImpl> docs = new ArrayList<IdentifiedDocumentImpl>();
		for(edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl id: commDocs){
			docs.add(Cloner.getIdentifiedDocumentClone(id));
		}
		return docs;
	}
	
	/**
	 * Searches patients, not documents, through the patient fetcher by medicalRecordNumber, then
	 * flattens each matched patient's document collection into one list.
	 */
	public static List<edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl> getIdentifiedDocumentsByMRN(List<String> mrnList, edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl commOrg) throws Exception{
		String className = CaTIES_IdentifiedPatientFetcher.class.getName();
		CaTIES_Dispatcher dispatcher = CaTIES_DispatcherFactory.createHonestBrokerDispatcher(commOrg, className);
		if (!dispatcher.connect()) {
			if (dispatcher.getLastException() != null)
				throw dispatcher.getLastException();
			else if (dispatcher.getResponseObject() instanceof CaTIES_Error)
				throw ((CaTIES_Error) dispatcher.getResponseObject()).getException();
			else
				throw new Exception("Error occured when trying to initialize " + className);
		}
		Element requestElement = CaTIES_Dispatcher.generateRequestElement();
		// Null MRNs are skipped.
		for(String mrn: mrnList){
			if(mrn == null)
				continue;
			//Add an XML Element defining the object search
			Element searchE = new Element("ObjectSearch");
			searchE.setAttribute("Class", "IdentifiedPatientImpl");
			searchE.setAttribute("Attribute", "medicalRecordNumber");
			searchE.setAttribute("Value", mrn);				
			requestElement.addContent(searchE);
		}		
		Element responseElement;
		try {
			responseElement = dispatcher.processCommand(requestElement);
		} finally {
			dispatcher.disconnect();
		}
		Object result = CaBIG_LobUtilities.decodeLob(responseElement.getText().getBytes());
		if(result instanceof CaTIES_Null){
			return null;
		}
		else if (result instanceof CaTIES_Error) {
			throw ((CaTIES_Error) result).getException();
		}
		else if(result instanceof List<?>){//expected behaviour
			// Example: two MRNs matching patients with 2 and 3 documents give a list of 5;
			// documents are not de-duplicated if the same patient matches twice.
			List<edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl> outlist = new ArrayList<edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl>();
			// The cast is to patients because the searches name IdentifiedPatientImpl, so the
			// decoded list holds patients whose documents are collected here.
			for(IdentifiedPatientImpl p: (List<IdentifiedPatientImpl>)result){
				outlist.addAll(p.getDocumentCollection());
			}
			return outlist;
		}
		throw new Exception("Unexpected object returned. Expected List, got " + result.getClass().getName());
	}
	
	/**
	 * Domain wrapper for the MRN lookup; same null pass-through and per-document cloning as the
	 * other wrappers.
	 */
	public static List<IdentifiedDocumentImpl> getIdentifiedDocumentsByMRN(List<String> mrnList, OrganizationImpl org) throws Exception{
		edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl orgClone = Cloner.getOrgCommClone(org);
		List<edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl> commDocs = getIdentifiedDocumentsByMRN(mrnList,orgClone);
		if(commDocs == null){
			return null;
		}
		List<IdentifiedDocumentImpl> docs = new ArrayList<IdentifiedDocumentImpl>();
		for(edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl id: commDocs){
			docs.add(Cloner.getIdentifiedDocumentClone(id));
		}
		return docs;
	}
	
	/**
	 * Maps each document found by de-identified UUID to its patient's medical record number.
	 */
	public static HashMap<edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl,String> getIdentifiedDocumentsAndPatientMRNs(List<String> ids, edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl org) throws Exception{
		HashMap<edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl,String> outList = new HashMap<edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl, String>();
		List<edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl> docs = IdentifiedDataServices.getIdentifiedDocuments(ids, org);
		// Returns an empty map rather than null when the server reports no documents, unlike the
		// list lookups.
		if(docs == null){
			return outList;
		}
		for(edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl ipr: docs){				
			// Requires each returned document to carry its patient, since getPatient() is
			// dereferenced directly; documents equal under their equals/hashCode collapse into one
			// entry.
			outList.put(ipr, ipr.getPatient().getMedicalRecordNumber());
		}
		return outList;
	}
	
	
	/**
	 * Re-keys the comm map with domain clones of each document, keeping each MRN value as it is.
	 */
	public static HashMap<IdentifiedDocumentImpl,String> getIdentifiedDocumentsAndPatientMRNs(List<String> uuids, OrganizationImpl org) throws Exception{
		edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl orgClone = Cloner.getOrgCommClone(org);
		HashMap<edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl,String> outList = getIdentifiedDocumentsAndPatientMRNs(uuids,orgClone);
		HashMap<IdentifiedDocumentImpl,String> outList2 = new HashMap<IdentifiedDocumentImpl,String>();
		for(edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl id: outList.keySet()){
			outList2.put(Cloner.getIdentifiedDocumentClone(id), outList.get(id));
		}		
		return outList2;
	}
	
	/**
	 * Same flow as the MRN lookup, but each patient search targets the socialSecurityNumber
	 * attribute; matched patients' documents are flattened into one list.
	 */
	public static List<edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl> getIdentifiedDocumentsBySSN(List<String> ssnList, edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl commOrg) throws Exception{
		String className = CaTIES_IdentifiedPatientFetcher.class.getName();
		CaTIES_Dispatcher dispatcher = CaTIES_DispatcherFactory.createHonestBrokerDispatcher(commOrg, className);
		if (!dispatcher.connect()) {
			if (dispatcher.getLastException() != null)
				throw dispatcher.getLastException();
			else if (dispatcher.getResponseObject() instanceof CaTIES_Error)
				throw ((CaTIES_Error) dispatcher.getResponseObject()).getException();
			else
				throw new Exception("Error occured when trying to initialize " + className);
		}
		Element requestElement = CaTIES_Dispatcher.generateRequestElement();
		// Null SSNs are skipped.
		for(String ssn: ssnList){
			if(ssn == null)
				continue;
			//Add an XML Element defining the object search
			Element searchE = new Element("ObjectSearch");
			searchE.setAttribute("Class", "IdentifiedPatientImpl");
			searchE.setAttribute("Attribute", "socialSecurityNumber");
			searchE.setAttribute("Value", ssn);				
			requestElement.addContent(searchE);
		}		
		Element responseElement;
		try {
			responseElement = dispatcher.processCommand(requestElement);
		} finally {
			dispatcher.disconnect();
		}
		Object result = CaBIG_LobUtilities.decodeLob(responseElement.getText().getBytes());
		if(result instanceof CaTIES_Null){
			return null;
		}
		else if (result instanceof CaTIES_Error) {
			throw ((CaTIES_Error) result).getException();
		}
		else if(result instanceof List<?>){//expected behaviour
			List<edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl> outlist = new ArrayList<edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl>();
			for(IdentifiedPatientImpl p: (List<IdentifiedPatientImpl>)result){
				outlist.addAll(p.getDocumentCollection());
			}
			return outlist;
		}
		throw new Exception("Unexpected object returned. Expected List, got " + result.getClass().getName());
	}
	
	/**
	 * Domain wrapper for the SSN lookup; null passes through and each comm document is cloned to
	 * domain form.
	 */
	public static List<IdentifiedDocumentImpl> getIdentifiedDocumentsBySSN(List<String> ssnList, OrganizationImpl org) throws Exception{
		edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl orgClone = Cloner.getOrgCommClone(org);
		List<edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl> commDocs = getIdentifiedDocumentsBySSN(ssnList,orgClone);
		if(commDocs == null){
			return null;
		}
		List<IdentifiedDocumentImpl> docs = new ArrayList<IdentifiedDocumentImpl>();
		for(edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl id: commDocs){
			docs.add(Cloner.getIdentifiedDocumentClone(id));
		}
		return docs;
	}
	
	/*
	 * Overloaded method. Takes the command and object to save
	 */
	public static boolean updateIdentifiedDocument(String commandAttribute, edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl doc, edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl commOrg) throws Exception{
		// Sends the document object with the given command attribute instead of an XML search;
		// returns true only for a CaTIES_Null reply and throws otherwise, so it never returns
		// false.
		String className = CaTIES_IdentifiedDocumentUpdater.class.getName();
		CaTIES_Dispatcher dispatcher = CaTIES_DispatcherFactory.createHonestBrokerDispatcher(commOrg, className);		
		if (!dispatcher.connect()) {
			if (dispatcher.getLastException() != null)
				throw dispatcher.getLastException();
			else if (dispatcher.getResponseObject() instanceof CaTIES_Error)
				throw ((CaTIES_Error) dispatcher.getResponseObject()).getException();
			else
				throw new Exception("Error occured when trying to initialize " + className);
		}	
		Element responseElement;
		try {
			responseElement = dispatcher.processCommand(commandAttribute,doc);
		} finally {
			dispatcher.disconnect();
		}
		// The updater reports success by replying CaTIES_Null; any other non-error object is
		// treated as unexpected.
		Object result = CaBIG_LobUtilities.decodeLob(responseElement.getText().getBytes());
		if(result instanceof CaTIES_Null){//no complaints
			return true;
		}			
		if (result instanceof CaTIES_Error) {
			throw ((CaTIES_Error) result).getException();
		}	
		
		throw new Exception("Unexpected object returned. Got " + result.getClass().getName());
	}
	
	/**
	 * Sends the whole document under the "updateIdentifiedDocument" command, using the document's
	 * own organization to pick the server.
	 */
	public static boolean updateDocumentHBComment(IdentifiedDocumentImpl doc) throws Exception{
		return updateIdentifiedDocument("updateIdentifiedDocument",doc, doc.getOrganization());
	}
	
	/*
	 * Overloaded method. Takes the command and object to save
	 */
	public static boolean updateIdentifiedDocument(String commandAttribute, IdentifiedDocumentImpl doc, OrganizationImpl org) throws Exception{
		// Both the organization and the document are converted to comm form because the dispatcher
		// call sends comm objects.
		edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl orgClone = Cloner.getOrgCommClone(org);
		edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl docClone = Cloner.getIdentifiedDocumentCommClone(doc);
		return updateIdentifiedDocument(commandAttribute,docClone, orgClone);
	}
	
	/**
	 * Asks the private tagger to attach one tag to the documents whose UUIDs are listed; returns
	 * true on a CaTIES_Null reply and throws on an error or any other reply.
	 */
	public static boolean tagIdentifiedDocuments(String tag, List<String> uuidList, OrganizationImpl org1) throws Exception{
		edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl orgClone = Cloner.getOrgCommClone(org1);
		String className = CaTIES_PrivateTagger.class.getName();
		CaTIES_Dispatcher dispatcher = CaTIES_DispatcherFactory.createHonestBrokerDispatcher(orgClone, className);
		if (!dispatcher.connect()) {
			if (dispatcher.getLastException() != null)
				throw dispatcher.getLastException();
			else if (dispatcher.getResponseObject() instanceof CaTIES_Error)
				throw ((CaTIES_Error) dispatcher.getResponseObject()).getException();
			else
				throw new Exception("Error occured when trying to initialize " + className);
		}

		// The request is built here as a plain "Request" element with a Tag child first and one
		// uuid child per entry, not through generateRequestElement.
		Element requestElement = new Element("Request");
		Element tagElement = new Element("Tag");
		tagElement.setText(tag);
		requestElement.addContent(tagElement);
		// Unlike the lookups, entries are not filtered for null before being added.
		for(String uuid: uuidList){
			Element uuidE = new Element("uuid");
			uuidE.setText(uuid);
			requestElement.addContent(uuidE);
		}
		Element responseElement;
		try {
			responseElement = dispatcher.processCommand(requestElement);
		} finally {
			dispatcher.disconnect();
		}
		Object result = CaBIG_LobUtilities.decodeLob(responseElement.getText().getBytes());
		if(result instanceof CaTIES_Null){
			//no complaints
			return true;
		}
		else if (result instanceof CaTIES_Error) {
			throw ((CaTIES_Error) result).getException();
		}
		
		throw new Exception("Unexpected object returned. Got " + result.getClass().getName());
		
	}
	
	@SuppressWarnings("unchecked")
	public static void loadIdentifiedDocuments(List<CaTIES_DocumentImpl> docList){
		// Returns early because get(0) below would throw on an empty list.
		if(docList.isEmpty()){
			return;
		}
		// The first document's organization is used for the whole batch, so all documents are
		// expected to belong to the same organization.
		OrganizationImpl org = docList.get(0).obj.getOrganization();
		// The map's keys are the UUIDs sent as searches, and its values are the wrappers to
		// update.
		HashMap<String,CaTIES_DocumentImpl> uuidMap = CaTIES_MiddleTierImpl.getUUIDDocumentMap(docList);
		try {
			List<IdentifiedDocumentImpl> list = getIdentifiedDocuments(uuidMap.keySet(), org);
			if(list == null){
				return;
			}
			for(IdentifiedDocumentImpl idDoc: list){
				// A returned document whose de-identified ID is not in the map is ignored.
				CaTIES_DocumentImpl cdoc = uuidMap.get(idDoc.getDeidentifiedId());
				if(cdoc != null){
					cdoc.idobj = idDoc;
				}
			}
		} catch (Exception e) {			
			// Failures are only printed, so the caller cannot tell an error from an empty result;
			// affected wrappers keep their previous idobj.
			e.printStackTrace();
		}		
	}

	@SuppressWarnings("unchecked")
	public static List<DocumentImpl> getReviewDocuments(edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl commOrg) throws Exception{
		String className = CaTIES_ReviewDocumentFetcher.class.getName();
		CaTIES_Dispatcher dispatcher = CaTIES_DispatcherFactory.createHonestBrokerDispatcher(commOrg, className);
		// Connect failures are reported in the same order as the lookups: last exception, then
		// CaTIES_Error response, then a generic exception.
		if (!dispatcher.connect()) {			
			if (dispatcher.getLastException() != null)
				throw dispatcher.getLastException();
			else if (dispatcher.getResponseObject() instanceof CaTIES_Error)
				throw ((CaTIES_Error) dispatcher.getResponseObject()).getException();
			else
				throw new Exception("Error occured when trying to initialize " + className);
		}		

		Element responseElement;
		try {
			responseElement = dispatcher.processCommand(CaTIES_Dispatcher.generateRequestElement());
		} finally {
			dispatcher.disconnect();
		}
		Object result = CaBIG_LobUtilities.decodeLob(responseElement.getText().getBytes());
		if(result instanceof CaTIES_Null){
			return null;
		}			
		if (result instanceof CaTIES_Error) {
			throw ((CaTIES_Error) result).getException();
		}
		if(result instanceof List<?>){//expected behaviour
			// The returned documents are changed in place before being handed back.
			for(DocumentImpl doc: (List<DocumentImpl>)result){
				//Add the organization if not present
				if(doc.getOrganization() == null){
					// Documents that arrive without an organization get the one they were fetched
					// from, so later cloning and updates can reach the same server.
					doc.setOrganization(commOrg);				
				}
			}				
			return (List<DocumentImpl>)result;
		}		
		throw new Exception("Unexpected object returned. Expected List, got " + result.getClass().getName());

	}
	
	@SuppressWarnings("unchecked")
	public static List<edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl> getQuarantinedDocuments( OrganizationImpl org) throws Exception{
		edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl orgClone = Cloner.getOrgCommClone(org);
		List<DocumentImpl> commDocs = getQuarantinedDocuments(orgClone);
		if(commDocs == null){
			return null;
		}
		List<edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl> docs = new ArrayList<edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl>();
		for(DocumentImpl id: commDocs){
			docs.add(Cloner.getDocumentAndDataClone(id, true));
		}
		return docs;
	}
	
	@SuppressWarnings("unchecked")
	public static List<DocumentImpl> getQuarantinedDocuments(edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl commOrg) throws Exception{
		String className = CaTIES_QuarantinedDocumentFetcher.class.getName();
		CaTIES_Dispatcher dispatcher = CaTIES_DispatcherFactory.createHonestBrokerDispatcher(commOrg, className);
		if (!dispatcher.connect()) {			
			if (dispatcher.getLastException() != null)
				throw dispatcher.getLastException();
			else if (dispatcher.getResponseObject() instanceof CaTIES_Error)
				throw ((CaTIES_Error) dispatcher.getResponseObject()).getException();
			else
				throw new Exception("Error occured when trying to initialize " + className);
		}		

		Element responseElement;
		try {
			responseElement = dispatcher.processCommand(CaTIES_Dispatcher.generateRequestElement());
		} finally {
			dispatcher.disconnect();
		}
		Object result = CaBIG_LobUtilities.decodeLob(responseElement.getText().getBytes());
		if(result instanceof CaTIES_Null){
			return null;
		}			
		if (result instanceof CaTIES_Error) {
			throw ((CaTIES_Error) result).getException();
		}
		if(result instanceof List<?>){//expected behaviour
			// Unchecked iteration: an element of another type would fail here with a
			// ClassCastException.
			for(DocumentImpl doc: (List<DocumentImpl>)result){
				//Add the organization if not present
				if(doc.getOrganization() == null){
					doc.setOrganization(commOrg);			
				}
			}				
			return (List<DocumentImpl>)result;
		}		
		throw new Exception("Unexpected object returned. Expected List, got " + result.getClass().getName());

	}

	/**
	 * Domain wrapper for review documents; mirrors the quarantined wrapper, including the same
	 * clone call with true.
	 */
	public static List<edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl> getReviewDocuments(OrganizationImpl org) throws Exception{
		edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl orgClone = Cloner.getOrgCommClone(org);
		List<DocumentImpl> commDocs = getReviewDocuments(orgClone);
		if(commDocs == null){
			return null;
		}
		List<edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl> docs = new ArrayList<edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl>();
		for(DocumentImpl id: commDocs){
			docs.add(Cloner.getDocumentAndDataClone(id, true));
		}
		return docs;
	}
	
}
