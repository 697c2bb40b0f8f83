/*
 * Tests the SaveCaseSet command end to end against a MySQL schema that Hibernate creates and drops
 * around each run. setUp builds an organization holding distribution protocols, assignments, order
 * sets and order items, deep-copies that graph and saves every copy in one flush. The test loads a
 * random order set and takes two deep copies of it. One copy is kept unchanged as a baseline; the
 * other is edited, given extra items, encoded into a CaTIES_Command XML request and run through
 * SaveCaseSet. The test then clears the session and re-reads the row, asserting that the stored
 * fields now differ from the baseline.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.administration;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_JDomUtils;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_MiddleTierUtils;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_ObjectGraphReplicator;
import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManager;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.AddressImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DistributionProtocolAssignmentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DistributionProtocolImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DistributionProtocolOrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrderItemImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrderSetImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrganizationKeyImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.UserImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.UserKeyImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.UserOrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.OrderItem;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_DistributionProtocolOrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.CaTIES_CommandProcessor;
import edu.jalvanex.opi.caBIG.common.CaBIG_LobUtilities;
import edu.jalvanex.opi.caBIG.common.CaBIG_UUIdGenerator;

import gov.nih.nci.cagrid.gridca.common.KeyUtil;

import java.security.KeyPair;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import junit.framework.TestCase;

import org.bouncycastle.asn1.x509.X509Name;
import org.hibernate.CacheMode;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.jdom.Document;
import org.jdom.output.Format;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class SaveCaseSetTest extends TestCase {

	private CaTIES_DataSourceManager dsm;
	private String dialect =  "org.hibernate.dialect.MySQLDialect";
	private String driver =  "com.mysql.jdbc.Driver";
	private String dbUrl =  "jdbc:mysql://localhost:3306/TIES_502_PUBLIC";
	private String dbUser =   "caties";
	/**
	 * The database password comes from the caties.ctrm.database.password system property, with a
	 * fallback when it is unset.
	 */
	private String dbPassword =    System.getProperty("caties.ctrm.database.password", "db_password");

	private Session session;
	/**
	 * With these counts setUp creates 3 × 10 = 30 order sets and 3 × 10 × 10 = 300 order items.
	 */
	private Integer numberOfDps = 3;
	private int numberOfOrderSets = 10;
	private int numberOfInitialOrderItems = 10;
	/**
	 * Set by the test from the chosen order set's item count, which is 10 with the counts above;
	 * it is also the first sequence number given to the extra items.
	 */
	private int numberOfOrderItems = 0;

	@Override
	@Before
	public void setUp() throws Exception {
		super.setUp();
		dsm = new CaTIES_DataSourceManager();
		dsm.setCurrentMode(CaTIES_DataSourceManager.MODE.CLIENT);
		dsm.setHibernateDialect(dialect);
		dsm.setHibernateDriver(driver);
		dsm.setHibernateConnectionUrl(dbUrl);
		dsm.setHibernateUserName(dbUser);
		dsm.setHibernateUserPassword(dbPassword);
		// create-drop makes Hibernate build the schema when the session factory starts and drop it
		// when the factory closes, so each run begins with an empty database.
		dsm.setHibernateHbm2ddlAuto("create-drop");
		session = dsm.getSession();
		
		KeyPair keyPair = null;
		keyPair = KeyUtil.generateRSAKeyPair1024();
		OrganizationKeyImpl organizationKey = new OrganizationKeyImpl();
		// The private key is stored both in its string form and as the key object.
		organizationKey.setPrivateKey(keyPair.getPrivate().toString());
		organizationKey.setPrivateKeyObject(keyPair.getPrivate());
		
		AddressImpl organizationAddress = new AddressImpl();
		organizationAddress.setCity("Springfield");
		organizationAddress.setCountry("US");
		organizationAddress.setEmailAddress("registrar@university.example");
		organizationAddress.setFaxNumber("9997779999");
		organizationAddress.setPhoneNumber("9997778889");
		organizationAddress.setState("PA");
		organizationAddress.setStreet("Main St");
		organizationAddress.setUuid(CaBIG_UUIdGenerator.getUUID());
		organizationAddress.setZipCode("12345");
		
		OrganizationImpl org1 = new OrganizationImpl();
		org1.setAbbreviationName("EXU");
		org1.setAddress(organizationAddress);
		org1.setCertificate("");
		org1.setLat("90");
		org1.setLng("180");
		org1.setName("Example University");
		org1.setOrganizationKey(organizationKey);
		org1.setPrivateHTTPPort("8989");
		org1.setPrivateIP("db.university.example");
		org1.setPublicHTTPPort("7878");
		org1.setPublicIP("db.university.example");
		org1.setPublicKey(keyPair.getPublic());
		org1.setRdbmsIpAddress("db.university.example");
		org1.setRdbmsPort("3306");
		org1.setUuid(CaBIG_UUIdGenerator.getUUID());
		org1.setX509Name(new X509Name("o=EXU, cn='ExampleU'"));
		
		UserOrganizationImpl userOrg = new UserOrganizationImpl();
		userOrg.setStartDate(new Date());
		userOrg.setEndDate(new Date());
		userOrg.setRole("Researcher");
		userOrg.setUuid(CaBIG_UUIdGenerator.getUUID());
		
		keyPair = null;
		keyPair = KeyUtil.generateRSAKeyPair1024();
		UserKeyImpl userKey = new UserKeyImpl();
		userKey.setNewPassword("");
		userKey.setPassword("whatever");
		userKey.setPrivateKey(keyPair.getPrivate().toString());
		userKey.setPrivateKeyObject(keyPair.getPrivate());
		
		UserImpl user = new UserImpl();
		user.addUserOrganization(userOrg);
		user.setCertificate("");
		user.setUsername("dduck");
		user.setDistinguishedName("o=ExampleU, ou=Ties, cn=dduck");
		user.setFirstName("Daffy");
		user.setIsLocked(new Boolean(true));
		user.setLastName("Duck");
		user.setRequirePasswordChange(new Boolean(true));
		user.setUserKey(userKey);

		 
		// Every object saved must be reachable from org1, because org1 is the only root handed to
		// the replicator below.
		for(int idx = 0; idx < numberOfDps; idx++) {
			DistributionProtocolImpl dp = new DistributionProtocolImpl();
			dp.setShortTitle(new StringBuilder("ETDC-").append(idx).toString());
			dp.setTitle(new StringBuilder("Efficacy of Tamoxifen for Dendritic Connectivity ").append(idx).toString());
			dp.setType("Retrospective");
			
			DistributionProtocolOrganizationImpl dpo= new DistributionProtocolOrganizationImpl();
			dpo.setIrbApprovalDate(new Date());
			dpo.setIrbExpirationDate(new Date());
			dpo.setIrbIdentifier(new StringBuilder("ETDC-100-").append(idx).toString());
			dpo.setRole(CaTIES_DistributionProtocolOrganizationImpl.ROLE_DATA_PROVIDER);
			
			DistributionProtocolAssignmentImpl dpa = new DistributionProtocolAssignmentImpl();
			dpa.setStartDate(new Date());
			dpa.setEndDate(new Date());
			dpa.setRole("Consumer");
			// Each assignment is attached to the user and to its distribution protocol
			// organization. The order sets and items below hang off the assignment, which links
			// them into the org1 graph.
			user.addDistributionProtocolAssignment(dpa);

			dpo.addDistributionProtocolAssignment(dpa);
			org1.addDistributionProtocolOrganization(dpo);
			dp.addDistributionProtocolOrganization(dpo);
			org1.addDistributionProtocolOrganization(dpo);
			
			for(int jdx = 0; jdx < numberOfOrderSets; jdx++) {
				OrderSetImpl orderSet = new OrderSetImpl();
				orderSet.setCompletionDate(new Date());
				orderSet.setDescription(new StringBuilder("An arbitary order set for #").append(jdx).toString());
				orderSet.setName(new StringBuilder("My order #").append(jdx).toString());
				orderSet.setStatus("Active");
				orderSet.setSubmissionDate(new Date());
				dpa.addOrderSet(orderSet);
				
				for(int kdx = 0; kdx < numberOfInitialOrderItems; kdx++) {
					OrderItemImpl orderItem = new OrderItemImpl();
					orderItem.setComment(new StringBuilder("OrderSet #")
												.append(jdx)
											.append(" OrderItem #")
												.append(kdx).toString());
					orderItem.setName(new StringBuilder("OrderItem(").append(jdx).append(",")
						.append(kdx).append(")").toString());
					orderItem.setStatus("Active");
					// Sequence numbers restart at 0 in each order set, so each set holds sequences
					// 0 to 9.
					orderItem.setOrderItemSequence(kdx);

					// Each item is registered both as an item requested by the assignment and as a
					// member of its order set. The test repeats the same pairing for the items it
					// adds.
					dpa.addRequestedItem(orderItem);
					orderSet.addOrderItem(orderItem);
				}
			}
		}
		
		CaTIES_ObjectGraphReplicator replicator = new CaTIES_ObjectGraphReplicator();
		// Ids are not copied, so Hibernate treats the copies as new rows when saveOrUpdate runs
		// below.
		replicator.setCopyIds(false);
		replicator.setCrawlingCollections(true);
		// Short.MAX_VALUE is used as the depth so that the crawl reaches every level of the graph.
		replicator.setMaximumDepth(Short.MAX_VALUE);
		replicator.deepCopy(org1);
		Collection<Object> objs = replicator.getFinishedCopiesMap().values();
		Iterator<Object> iterator = objs.iterator();
		while(iterator.hasNext()) {
			Object obj = iterator.next();
			session.saveOrUpdate(obj);
		}
		// saveOrUpdate runs before the transaction starts; the flush inside the transaction writes
		// all queued inserts at once.
		Transaction tx = session.beginTransaction();
		session.flush();
		tx.commit();
	}

	@Override
	@After
	public void tearDown() throws Exception {
		if(dsm != null) {
			dsm.destroy();
			session = null;
			dsm = null;
		}
		super.tearDown();
	}

	/**
	 * Test method for {@link edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.administration.SaveCaseSet#processRequestElement(org.jdom.Element)}.
	 */
	@Test
	public final void testProcessRequestElement() {
 		// The order set is loaded in the shared session, so its item collection can be read
 		// directly by countOrderItems.
 		OrderSetImpl orderSet = pullRandomOrderSet();
		assertNotNull(orderSet);
		numberOfOrderItems = countOrderItems(orderSet);
		assertTrue(numberOfOrderItems > 0);
		CaTIES_ObjectGraphReplicator replicator = new CaTIES_ObjectGraphReplicator();
		replicator.addIncludeClses(OrderSetImpl.class);
		replicator.addIncludeClses(DistributionProtocolAssignmentImpl.class);
		replicator.addIncludeClses(OrderItem.class);
		replicator.setCopyIds(true);
		replicator.setCrawlingCollections(true);
		// Depth 3 limits the copy to the order set, its assignment and its items.
		replicator.setMaximumDepth(3);
		// The crawl block on getOrderSetCollection stops the copy from going through the
		// assignment to its other order sets.
		replicator.addCrawlBlock(DistributionProtocolAssignmentImpl.class, "getOrderSetCollection");
		// With ids copied, this baseline keeps the persisted id used by the query at 289. It also
		// keeps the values as they were before SaveCaseSet ran.
		OrderSetImpl orderSetSaved = (OrderSetImpl)replicator.deepCopy(orderSet);

		replicator = new CaTIES_ObjectGraphReplicator();
		replicator.addIncludeClses(OrderSetImpl.class);
		replicator.addIncludeClses(OrderItem.class);
		replicator.addIncludeClses(DistributionProtocolAssignmentImpl.class);
		replicator.setCopyIds(true);
		replicator.setCrawlingCollections(true);
		replicator.setMaximumDepth(3);
		replicator.addCrawlBlock(DistributionProtocolAssignmentImpl.class, "getOrderSetCollection");
		// The message copy is built the same way as the baseline, so it too has the original ids.
		// The edits below then reach SaveCaseSet as updates to existing rows.
		OrderSetImpl orderSetMessage = (OrderSetImpl)replicator.deepCopy(orderSet);
		/**
		 * Cause some modifications to orderSetMessage
		 */
		try {
			// The two-minute pause separates the new dates from those set in setUp. This lets the
			// after() checks at 296 and 297 succeed once the update is stored.
			Thread.sleep(120000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		orderSetMessage.setCompletionDate(new Date());
		// Prefixing "Modified " makes name, description and status differ from the baseline, but
		// only if SaveCaseSet persists them.
		orderSetMessage.setDescription(new StringBuilder("Modified ").append(orderSetMessage.getDescription()).toString());
		orderSetMessage.setName(new StringBuilder("Modified ").append(orderSetMessage.getName()).toString());
		orderSetMessage.setStatus(new StringBuilder("Modified ").append(orderSetMessage.getStatus()).toString());
		orderSetMessage.setSubmissionDate(new Date());
		
		/**
		 * Add some new Items to orderSetMessage
		 */
		
		for(int kdx = numberOfOrderItems; kdx < numberOfInitialOrderItems+numberOfOrderItems; kdx++) {
			OrderItemImpl orderItem = new OrderItemImpl();
			orderItem.setComment(new StringBuilder("Extra OrderItem #").append(kdx).toString());
			orderItem.setName(new StringBuilder("Extra OrderItem(")
				.append(kdx).append(")").toString());
			orderItem.setStatus("Active");
			orderItem.setOrderItemSequence(kdx);

			orderSetMessage.getDistributionProtocolAssignment().addRequestedItem(orderItem);
			orderSetMessage.addOrderItem(orderItem);
		}
		
		/**
		 * Call savecase set with this deep copy of an order set.
		 */
		String response = callRemoteMethod(orderSetMessage);
		
		Document responseDocument = CaTIES_JDomUtils.convertXmlToDocument(response);
		// SaveCaseSet returns its result encoded as text in the Response child of the root
		// element. That text is decoded below, and only the presence of a result is asserted.
		String encodedPayLoad = responseDocument.getRootElement().getChildText("Response");
		System.out.println(encodedPayLoad);
		Object payLoadObject = CaBIG_LobUtilities.decodeLob(encodedPayLoad.getBytes());
		assertNotNull(payLoadObject);
		
		/**
		 * Verify that the modifications were persisted in the database.
		 */
		System.out.println(payLoadObject.getClass().getName());
		System.out.println(new StringBuilder("Retrieving OrderSetImpl => ").append(orderSetSaved.getId()).toString());
		// Clearing the session here makes the criteria query read the rows SaveCaseSet wrote.
		// Without it, the objects this session loaded earlier would be returned instead.
		clearSession();
		Criteria criteria = session.createCriteria(OrderSetImpl.class).add(Restrictions.eq("id", orderSetSaved.getId()));
		OrderSetImpl orderSetRetrieved = (OrderSetImpl)criteria.uniqueResult();
		System.out.println(new StringBuilder("RETRIEVED: \n").append(orderSetRetrieved).toString());
		System.out.println(new StringBuilder("SAVED: \n").append(orderSetSaved).toString());
		// Each assertFalse passes only if the stored value changed from the value kept in the
		// baseline copy.
		assertFalse(orderSetRetrieved.getName().equals(orderSetSaved.getName()));
		assertFalse(orderSetRetrieved.getDescription().equals(orderSetSaved.getDescription()));
		assertFalse(orderSetRetrieved.getStatus().equals(orderSetSaved.getStatus()));
		assertTrue(orderSetRetrieved.getSubmissionDate().after(orderSetSaved.getSubmissionDate()));
		assertTrue(orderSetRetrieved.getCompletionDate().after(orderSetSaved.getCompletionDate()));
		System.out.println(new StringBuilder("Saved Item size is ").append(orderSetSaved.getOrderItemCollection().size()).toString());
		System.out.println(new StringBuilder("Retrieved Item size is ").append(orderSetRetrieved.getOrderItemCollection().size()).toString());
		
	}

	/**
	 * session.clear() empties the first-level cache. CacheMode.IGNORE stops later reads from using
	 * the second-level cache.
	 */
	private void clearSession() {
		Transaction tx= session.beginTransaction();
		session.clear();
		session.setCacheMode(CacheMode.IGNORE);
		tx.commit();
		
	}

	private String callRemoteMethod(OrderSetImpl orderSetMessage) {
		String response = "";
		// The command processor runs in-process rather than over the network, and is marked
		// authorized before it is used. Its properties file path is resolved against the working
		// directory.
		CaTIES_CommandProcessor cp = new SaveCaseSet();
		cp.setAuthorized(true);
		cp.setPropertiesFilePath("./bin/config/caTIES.properties");
		
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        sb.append("<CaTIES_Command action=\"process\"><Request>");
        // encodeLob turns the order set graph into text that is placed inside the Request element.
        sb.append(CaBIG_LobUtilities.encodeLob(orderSetMessage));
        sb.append("</Request></CaTIES_Command>");
        String command = sb.toString();

		// Parsing and then pretty-printing the command checks that it is well-formed XML before it
		// reaches processCommand.
		Document doc = CaTIES_JDomUtils.convertXmlToDocument(command);
		String documentXml = CaTIES_JDomUtils.convertDocumentToString(doc,Format.getPrettyFormat());
		assertNotNull(documentXml);
		System.out.println(documentXml);
		response=cp.processCommand(documentXml);
		assertNotNull(response);
		System.out.println(response);
		return response;
	}

	private OrderSetImpl pullRandomOrderSet() {
	 	// A page size of Short.MAX_VALUE fetches all 30 order sets in one call.
	 	List<Object> objs = CaTIES_MiddleTierUtils.getPage(session, OrderSetImpl.class.getName(), 0, Short.MAX_VALUE);
		assertNotNull(objs);
		assertFalse(objs.isEmpty());
		Random randomChooser = new Random();
		// nextInt(size) returns 0 to size - 1, so any order set can be chosen. For example, with
		// 30 sets it returns 0 to 29.
		Integer chosenIndex = randomChooser.nextInt(objs.size());
		return (OrderSetImpl)objs.get(chosenIndex);
	}

	private Integer countOrderItems(OrderSetImpl sessionBoundOrderSet) {
		return sessionBoundOrderSet.getOrderItemCollection().size();
	}
}
