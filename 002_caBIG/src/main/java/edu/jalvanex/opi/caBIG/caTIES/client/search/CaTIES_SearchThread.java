/*
 * Runs one data provider's share of a search on its own thread and delivers pathology reports to
 * the query's listeners in blocks, on the Swing event thread. If setDispatcherFactory produced a
 * dispatcher before start, run sends XML commands to the remote searcher and turns the report
 * uuids of each Response into documents through the search engine. Otherwise a worker thread runs
 * the criteria's SQL through the grid data service, and rows are read one at a time from the
 * result set. After each block the thread suspends until resumeQuery or stopQuery is called, and
 * once the state is Stopped a final event chosen from queryFailed is sent. State changes, waits
 * and notifies all go through this object's monitor.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.search;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.App;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_JDomUtils;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.Patient;
import edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.PathologyReportImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_OrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_PathologyReportImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_QueryImpl;
import edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DocumentSyncer.DocumentSyncerPortType;
import edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DocumentSyncer.service.DocumentSyncerServiceGridLocator;

import java.io.ByteArrayInputStream;
import java.rmi.RemoteException;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.SwingUtilities;
import javax.xml.rpc.Stub;

import org.apache.log4j.Logger;
import org.globus.ogsa.impl.security.Constants;
import org.globus.ogsa.impl.security.authorization.NoAuthorization;
import org.globus.ogsa.utils.GridServiceFactory;
import org.gridforum.ogsi.LocatorType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;
import org.jdom.xpath.XPath;

import uk.org.ogsadai.client.toolkit.ActivityRequest;
import uk.org.ogsadai.client.toolkit.GridDataService;
import uk.org.ogsadai.client.toolkit.GridDataServiceFactory;
import uk.org.ogsadai.client.toolkit.ServiceCommsException;
import uk.org.ogsadai.client.toolkit.ServiceTerminationException;
import uk.org.ogsadai.client.toolkit.activity.delivery.OutputStreamActivity;
import uk.org.ogsadai.client.toolkit.activity.sql.SQLQuery;
import uk.org.ogsadai.client.toolkit.activity.transform.BlockAggregator;

public class CaTIES_SearchThread extends Thread {

	/**
	 * Counts only documents in blocks fired by a full block or by a Lucene response; the upper
	 * bound is compared with it at the start of each grab, never in the middle of one.
	 */
	private int documentsLoaded = 0;
	private Logger logger = null;
	
	public synchronized int getDocumentsLoaded()
	{
		return documentsLoaded;
	}

	private GridServiceFactory dispatcherFactory = null;
	private DocumentSyncerPortType dispatcher = null;
	/**
	 * Message exchanged with the dispatcher. processCommand replaces it with the parsed reply, so
	 * the later process and dispose commands are made by editing the server's last reply, not a
	 * fresh document.
	 */
	private Document commandWrapper = null;
	/**
	 * Fixed once in run by whether a dispatcher exists; it picks grabLuceneBlock or grabBlock, and
	 * which service is released at the end.
	 */
	boolean doLucene = false;
	private SAXBuilder builder = new SAXBuilder();
	/**
	 * Latest Response element detached from a reply; DocumentFetcherThread reads its
	 * PathologyReport children through the owner reference.
	 */
	Element responseElement = null;

	private void openDispatcherConnection() throws Exception {
		// The first command asks the dispatcher to create a searcher of the named server class;
		// its reply becomes the wrapper that run edits into the process command.
		commandWrapper = new Document(new Element("CaTIESCommand"));
		commandWrapper.getRootElement().setAttribute("action", "new");
		commandWrapper.getRootElement().setAttribute("className",
				"edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.CaTIES_LuceneSearcher");
		processCommand();
	}

	private void processCommand() throws Exception {
		String requestString = CaTIES_JDomUtils.convertDocumentToString(commandWrapper, null);
		
		String responseString = null;
		responseString = dispatcher.processMessage(requestString);
		
		// Any send or parse failure propagates to the caller, and in run that marks the query
		// failed.
		commandWrapper = builder.build(new ByteArrayInputStream(responseString.getBytes()));

		logger.debug(CaTIES_JDomUtils.convertDocumentToString(commandWrapper, Format.getPrettyFormat()));
		
	}

	/**
	 * Detaches the first Response found anywhere in the reply, so the wrapper can be resent as the
	 * next command without the old results. Removal from the root only succeeds for a direct child
	 * of the root. Returns null when nothing matches or the XPath fails.
	 */
	private Element removeResponseElement() {
		Element responseElement = null;
		try {
			// Retrieve the current results
			XPath xpath = XPath.newInstance("//Response");
			List results = xpath.selectNodes(commandWrapper);
			if (results.size() > 0) {
				responseElement = (Element) results.iterator().next();
				commandWrapper.getRootElement().removeContent(responseElement);
			}
		} catch (JDOMException e) {
			e.printStackTrace();
		}
		return responseElement;
	}

	/**
	 * A null response counts as not empty, so grabLuceneBlock goes on to extraction instead of
	 * ending the query as complete.
	 */
	protected boolean isEmptyResponse(Element responseElement) {
		boolean result = false;
		if (responseElement == null) return result;
		
		int pathologyReportCount = responseElement.getChildren("PathologyReport").size();
		logger.info(new StringBuffer("Query Responded: ").append(getName())
				.append(", ").append(pathologyReportCount).append(" records").toString());
				
		result = pathologyReportCount <= 0;
				
		return result;
	}

	/**
	 * Sends dispose on the last reply document and then destroys the service instance; each step
	 * has its own try, so a failed dispose still reaches destroy.
	 */
	private void closeDispatcherConnection() {
		logger.debug("Closing Lucene Connection");
		try {
			commandWrapper.getRootElement().setAttribute("action", "dispose");
			processCommand();
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			dispatcher.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public CaTIES_SearchThread(CaTIES_SearchThreadGroup group, String name) {
		super(group, name);
		// Criteria are taken from the group at construction, so the group must already hold them.
		queryobj = group.getQueryCriteria();
		logger = Logger.getLogger(getClass().getName());
	}

	public void run() {
		// Determine which method of query to use
		if (dispatcher != null) {
			doLucene = true;
			try {
				logger.debug(new StringBuffer("Grabbing from ").append(getName())
						.toString());

				openDispatcherConnection();
				
				Document query = builder.build(new ByteArrayInputStream(queryobj.getQueryxml().getBytes()));
				commandWrapper.getRootElement().setAttribute("action", "process");
				
				Element requestElement = new Element("Request");
				
				// The root is cloned because a JDOM element that still belongs to the parsed query
				// document cannot be added under Request.
				requestElement.addContent((Element)query.getRootElement().clone());

				commandWrapper.getRootElement().addContent(requestElement);
				
				processCommand();
				responseElement = removeResponseElement();
				
			} catch (Exception e1) {
				e1.printStackTrace();
				// Stopping here makes the loop below skip entirely, so the failure event follows
				// straight away.
				stopQuery();
				queryFailed = 1;
			}
			
		} else {
			logger.warn("Regular search selected or Lucene Service is down, performing regular search");
			doLucene = false;
		}

		// Allow the document list to be emptied of those documents 
		// loaded from the results of the lucene query
		while (!getQueryState().equals(STATE_STOPPED)) {
			// Holding the monitor across a grab means a helper thread's resumeQuery cannot run
			// until suspendQuery has entered wait. Without it, a fast helper could resume while
			// the state is still Active, which resumeQuery ignores, and this thread would then
			// wait with nobody left to wake it.
			synchronized (this) {
				try {
					logger.debug(new StringBuffer("Grabbing from ").append(getName()).toString());
					if (doLucene) {
						grabLuceneBlock();
					} else {
						grabBlock();
					}
				} catch (Exception e) {
					e.printStackTrace();
					stopQuery();
					queryFailed = 1;
				}
			}
		}

		// Releases whichever service this run used; gridDataService is cleared on both paths.
		if (doLucene) {
			closeDispatcherConnection();
		} else {
			try {
				if (gridDataService != null) {
					gridDataService.destroy();
				}
			} catch (ServiceTerminationException e) {
				e.printStackTrace();
			} catch (ServiceCommsException e) {
				e.printStackTrace();
			}
		}
		gridDataService = null;
		logger.debug("Destroyed Grid Data Service.");
		
		// Send proper query completed event.
        if (queryFailed == 1) {
        	fireQueryFailureEvent();
        } else if (queryFailed == 0) {
        	fireQueryCompleteEvent();
        } else {
        	fireQueryStoppedEvent();
        }

	}

	protected void grabBlock() throws Exception {
		boolean runWhile = true;
		while (runWhile) {
			// query is assigned inside performQuery before the service call, so the worker starts
			// once per thread even when the query then fails; the null result below then ends it
			// as failed.
			if (query == null) {
				Thread worker = new Thread(new StringBuffer(getName())
						.append(":PerformQuery").toString()) {
					public void run() {
						performQuery();
						resumeQuery();
					}
				};
				worker.start();
				suspendQuery();
			}

			// A null result means performQuery threw before assigning it.
			if (result == null) {
				stopQuery();
				queryFailed = 1;
				return;
			} else if (documentsLoaded >= queryobj.getUpperBound()) {
				logger.debug("Stopping query as upperbound reached");
				stopQuery();
				queryFailed = 0;
				return;
			} else if (!result.next()) {
				if (documentList.size() > 0 && !getQueryState().equals(STATE_STOPPED)) {
					fireQueryEvent(0, documentList,
							"Next Document Block.");
					// A fresh list is needed because the fired collection reaches the listeners
					// later on the event thread, and refilling it would change what they receive.
					documentList = new LinkedList();
					suspendQuery();
				} else {
					queryFailed = 0;
					stopQuery();
				}
				return;
			} else {
				appendDocument();
	
				// Rows keep being read in this loop until the list holds exactly blockSize
				// documents, and then the thread waits for resumeQuery before reading more.
				if (documentList.size() == queryobj.getBlockSize() && !getQueryState().equals(STATE_STOPPED)) {
					fireQueryEvent(0, documentList,
							"Next Document Block.");
					documentsLoaded += documentList.size();
					documentList = new LinkedList();
					suspendQuery();
					return;
				}
			}
		}
	}

	protected void grabLuceneBlock() throws Exception {
		boolean runWhile = true;
		while (runWhile) {
			// Stop once the response holds no reports or the upper bound is reached
			boolean emptyResponse = isEmptyResponse(responseElement);
			// Each Lucene block is one whole server response, so its size is set by the server and
			// not by blockSize.
			if (emptyResponse || documentsLoaded >= queryobj.getUpperBound()) {
				if (!emptyResponse) {
					logger.debug("Stopping query as upperbound reached");
				}
				stopQuery();
				queryFailed = 0;
				return;
			} else {
				// Extraction returns true both when the fetch succeeded and when a stop came
				// during the wait; the state check below tells these apart.
				if (! extractDocumentsFromResponse()) {
					stopQuery();
					queryFailed = 1;
					return;
				} else if (! state.equals(STATE_STOPPED)) {
					fireQueryEvent(0, documentList,
							"Next Document Block.");
					documentsLoaded += documentList.size();
					documentList = new LinkedList();
					suspendQuery();
				} else {
					return;
				}
				
				// Get the next block of results
				processCommand();
				responseElement = removeResponseElement();
				return;
			}
		}
	}

	/**
	 * The fetcher runs while this thread waits in suspendQuery. If a stop arrived during the wait,
	 * it reports success so the caller sees Stopped and returns without firing or marking failure.
	 */
	private boolean extractDocumentsFromResponse() {
		DocumentFetcherThread documentFetcher = new DocumentFetcherThread(
				this, this);
		documentFetcher.start();
		suspendQuery();
		if (state.equals(STATE_STOPPED)) {
			return true;
		} else {
			return documentFetcher.isSuccessful();
		}
	}

	/**
	 * Loads the reports named by owner's current response into st's document list. It always calls
	 * st.resumeQuery at the end, on success or failure, so the waiting search thread is released.
	 * In the shown use both references are the same search thread.
	 */
	public static class DocumentFetcherThread extends Thread {
		final CaTIES_SearchThread owner;
		private boolean success;
		CaTIES_SearchThread st;

		public DocumentFetcherThread(CaTIES_SearchThread t, CaTIES_SearchThread st) {
			this.owner = t;
			this.st = st;
		}

		public boolean isSuccessful() {
			return success;
		}

		public void run() {
			try {
				List pathologyReportElements = owner.responseElement.getChildren("PathologyReport");
				
				List uuids = new ArrayList();
				Iterator iterator = pathologyReportElements.iterator();
				while (iterator.hasNext()) {
					Element pathologyReportElement = (Element)iterator.next();
					// A report element without a uuid attribute adds null to the list.
					uuids.add(pathologyReportElement.getAttributeValue("uuid"));
				}
				
				CaTIES_SearchEngine se = (CaTIES_SearchEngine) App.getAppObject("SearchEngine");
				List l = se.getPathologyReports(uuids, st.getDataProvider().obj, false);
				// A null list from the engine is routed into the catch so it counts as a failed
				// fetch.
				if (l == null) {
					throw new Exception();
				} else {
					st.documentList.addAll(l);
					success = true;
				}
			} catch (Exception x) {
				x.printStackTrace();
				success = false;
			}
			st.resumeQuery();
		}
	}

	/**
	 * Builds an OGSA-DAI pipeline: the SQL query, a block aggregator that groups 100 rows, and an
	 * output stream delivery. It performs the pipeline, then takes a ResultSet that reads the
	 * delivered stream. Any exception leaves result null, which grabBlock treats as failure.
	 */
	protected void performQuery() {
		try {
			String querySQL = queryobj.obj.getSqlText();
			logger.debug(querySQL);
			query = new SQLQuery(querySQL);
			BlockAggregator aggregator = new BlockAggregator(query.getOutput(),
					100);
			OutputStreamActivity deliver = new OutputStreamActivity(
					aggregator.getOutput());
			request = new ActivityRequest();
			request.addActivity(query);
			request.addActivity(aggregator);
			request.addActivity(deliver);
			gridDataService.perform(request);
			result = deliver.getResultSet();
		} catch (Exception x) {
			logger.fatal("Failed to perform query.");
			x.printStackTrace();
		}
	}

	/**
	 * Maps the current row by column: 1 uuid, 2 the key passed to getPatient, 3 age at collection,
	 * 4 to 6 the review, tissue and quarantine flags, 7 and 8 the two comments. Report and patient
	 * both get the data provider's organization. An SQLException skips the row after printing it.
	 */
	protected void appendDocument() {
		try {
			PathologyReportImpl pr = new PathologyReportImpl();
			pr.setUuid(result.getString(1));
			pr.setPatientAgeAtCollection(new Integer(result.getInt(3)));
			pr.setIsFlaggedForReview(new Boolean((result.getBoolean(4))));
			pr.setIsTissueAvailable(new Boolean((result.getBoolean(5))));
			pr.setIsQuarantined(new Boolean(result.getBoolean(6)));
			pr.setReviewComment(result.getString(7));
			pr.setHonestBrokerComment(result.getString(8));
			pr.setOrganization(getDataProvider().obj);
			CaTIES_SearchEngine se = (CaTIES_SearchEngine) App.getAppObject("SearchEngine");
			Patient patient = se.getPatient(result.getString(2), getDataProvider().obj.getPublicHandle());
			patient.setOrganization(getDataProvider().obj);
			pr.setPatient(patient);
			CaTIES_PathologyReportImpl document = new CaTIES_PathologyReportImpl(pr);
			documentList.add(document);
		} catch (SQLException sx) {
			sx.printStackTrace();
		}
	}

	private GridDataServiceFactory gridDataServiceFactory = null;

	/**
	 * Creates the grid data service at once so performQuery can use it. When the system property
	 * secure.connection is "true", the port stub is set to encrypted messages with no
	 * authorization check of the service. On failure gridDataService can stay null, and the query
	 * then ends as failed.
	 */
	public void setGridDataServiceFactory(GridDataServiceFactory factory) {
		try {
			gridDataServiceFactory = factory;
			gridDataService = gridDataServiceFactory.createGridDataService();
			
			String secureConnection = System.getProperty("secure.connection");
			if ((secureConnection != null) && (secureConnection.equals("true"))) {
				((Stub)gridDataService.getGDSPortType())._setProperty(
						"org.globus.security.secConv.msg.type",
						Constants.ENCRYPTION);
				((Stub)gridDataService.getGDSPortType())._setProperty(
						"org.globus.ogsa.security.authorization",
						NoAuthorization.getInstance());
			}
			logger.debug("Created Grid Data Service.");
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	/**
	 * Same setup for the dispatcher stub. Success here is what makes run take the Lucene path.
	 */
	public void setDispatcherFactory(GridServiceFactory factory) {
		this.dispatcherFactory = factory;
		try {
			LocatorType locator = factory.createService();

			DocumentSyncerServiceGridLocator documentSyncerServiceLocator = new DocumentSyncerServiceGridLocator();
			dispatcher = documentSyncerServiceLocator
					.getDocumentSyncerPort(locator);

			String secureConnection = System.getProperty("secure.connection");
			if ((secureConnection != null) && (secureConnection.equals("true"))) {
				((Stub) dispatcher)._setProperty(
						"org.globus.security.secConv.msg.type",
						Constants.ENCRYPTION);
				((Stub) dispatcher)._setProperty(
						"org.globus.ogsa.security.authorization",
						NoAuthorization.getInstance());
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	private ResultSet result = null;

	private GridDataService gridDataService = null;

	private SQLQuery query = null;

	private ActivityRequest request = null;

	private LinkedList documentList = new LinkedList();

	private int queryFailed = 0;

	/**
	 * Always one of the three constants below; it starts Active and is changed only through
	 * setState.
	 */
	private String state = STATE_ACTIVE;

	private int interval = 500;

	private static final int STREAM_DELIVERY_SIZE = 100;

	public static final String STATE_ACTIVE = "Active";

	public static final String STATE_SUSPENDED = "Suspended";

	public static final String STATE_STOPPED = "Stopped";

	public synchronized String getQueryState() {
		return state;
	}

	private synchronized void setState(String state) {
		this.state = state;
	}

	/**
	 * Only a Suspended thread is waiting, so notify is needed only then. A stop while Active is
	 * seen by the loop test, and later suspendQuery calls won't wait because the state is no
	 * longer Active.
	 */
	public synchronized void stopQuery() {
		logger.debug(new StringBuffer("Stopping query:").append(getName()).toString());
		String state = getQueryState();
		setState(STATE_STOPPED);
		if (state.equals(STATE_SUSPENDED)) {
			notify();
		}
	}

	/**
	 * Acts only on a Suspended thread; a call while Active or Stopped does nothing.
	 */
	public synchronized void resumeQuery() {
		String state = getQueryState();
		if (state.equals(STATE_SUSPENDED)) {
			setState(STATE_ACTIVE);
			notify();
		}
	}

	/**
	 * Waits only from Active, so a stopped thread never blocks here. There is a single wait with
	 * no loop, so any notify returns from it. An interrupt turns the wait into a stop.
	 */
	public synchronized void suspendQuery() {
		logger.debug(new StringBuffer("Suspending query:").append(getName()).toString());
		String state = getQueryState();
		if (state.equals(STATE_ACTIVE)) {
			setState(STATE_SUSPENDED);
			try {
				wait();
			} catch (InterruptedException ie) {
				setState(STATE_STOPPED);
			}
		}
	}

	private synchronized void fireQueryCompleteEvent() {
		logger.info(new StringBuffer("Query Completed:").append(getName()).toString());
		fireQueryEvent(3, null,
				"Query Completed.");
	}

	private synchronized void fireQueryFailureEvent() {
		fireQueryEvent(2, null, "No Documents.");
	}

	public synchronized void fireQueryStoppedEvent() {
		logger.info(new StringBuffer("Query Stopped:").append(getName()).toString());
		fireQueryEvent(4, null, "Query Stopped.");
	}

	/**
	 * Type codes as used here are 0 for a block, 2 failure, 3 complete and 4 stopped. The
	 * dispatcher goes through invokeLater, so listeners run on the Swing event thread and this
	 * thread does not wait for them.
	 */
	private synchronized void fireQueryEvent(int queryEventType,
			Collection documents, String message) {
		CaTIES_QueryEvent queryEvent = new CaTIES_QueryEvent(this,
				getThreadGroup(), queryEventType, documents, message);
		CaTIES_QueryEventDispatcher queryEventDispatcher = new CaTIES_QueryEventDispatcher(
				queryobj.getQueryListeners(), queryEvent);
		SwingUtilities.invokeLater(queryEventDispatcher);
	}

	public int getQueryFailed() {
		return queryFailed;
	}

	CaTIES_QueryImpl queryobj;

	public CaTIES_OrganizationImpl getDataProvider() {
		return dataProvider;
	}

	public void setDataProvider(CaTIES_OrganizationImpl org) {
		dataProvider = org;
	}

	private CaTIES_OrganizationImpl dataProvider;

}
