/*
 * Copies rows from a v4 database into a v5 database through two Hibernate sessions and attaches
 * every organization-owned row to one destination organization. main calls initialize, then
 * synchronize, then destroy. synchronize loads that organization and calls sync for each class
 * pair. sync pages through the source rows and sends each row to copy, which picks a getCopy
 * overload by runtime type. Each getCopy builds a v5 object that keeps the source id and resolves
 * its references by id in the destination session, so any referenced rows must already have been
 * copied. maxID tracks the highest id seen so the key generator can be reset afterwards.
 */
package edu.jalvanex.opi.caBIG.caTIES.migration;

import edu.jalvanex.opi.caBIG.caTIES.client.ApplicationLauncher;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_MiddleTierUtils;
import edu.jalvanex.opi.caBIG.caTIES.common.GeneralUtilities;
import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManager;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.AddressImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DistributionProtocolAssignmentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DistributionProtocolImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DistributionProtocolOrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentTypeImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.HL7DocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedDocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.SectionImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.UserImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.UserOrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.Address;
import edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.ActivityLogImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.HL7PathologyReportImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.IdentifiedPathologyReportImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.IdentifiedPatientImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.IdentifiedSectionImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.OrderItemImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.OrderSetImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.PathologyReportImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.PatientImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.QueryImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.ReportSectionImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.SectionTypeImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.SectionValueHistogramImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_DataMiddleTierImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_DistributionProtocolAssignmentImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_DistributionProtocolImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_DistributionProtocolOrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_UserImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_UserOrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.DocumentTypeFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.persistence.Entity;

import org.apache.commons.lang.time.StopWatch;
import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;

/**
 * Copies v4 database objects into a v5 database for a single destination organization.
 */
public class CTRMCopierv4Tov5 {
	/**
	 * Read once, when SOURCE_HIB_CONF below is initialized; it is declared first so its value is
	 * set before that initializer runs, and changing it later does not change the source config
	 * path.
	 */
	static boolean inTestMode=false;
	private static Logger logger = Logger.getLogger(CTRMCopierv4Tov5.class);
	/**
	 * Number of source rows fetched per page in sync; the sessions are cleared after each page, so
	 * this also caps how many objects each session holds at once.
	 */
	private static final int PAGE_SIZE=200;
	
	/**
	 * System property caties.migration.source.cfg overrides the path; otherwise the inTestMode
	 * flag picks between the test and normal MySQL config files.
	 */
	public static final String SOURCE_HIB_CONF=System.getProperty("caties.migration.source.cfg", inTestMode?
		"config/v4/hibernate/hibernate.mysql.test.cfg.xml":"config/v4/hibernate/hibernate.mysql.cfg.xml");
	
	/**
	 * Initial value only; initialize overwrites it with a per-mode id before synchronize reads it.
	 */
	public static Long DEST_ORG_ID=new Long(3604480);
	public static final boolean CLEAN_SYNC=false;
	private static final String PUTITLE = "Preliminary User Study";
	private static final String PUSTITLE = "PRELIM";
	/**
	 * Set by initialize and released by destroy; every destination lookup and save goes through
	 * its session.
	 */
	private CaTIES_DataSourceManager destinationDataSourceManager;
	
	/**
	 * Entry point: configures logging, runs the copy, logs the elapsed time, and releases both
	 * data source managers.
	 */
	public static void main(String args[]){
		ApplicationLauncher.doLog4JSetup();
		CTRMCopierv4Tov5 dbs = new CTRMCopierv4Tov5();
		// Any Exception from initialize or synchronize is printed here and does not stop the
		// program, so destroy below still runs.
		try{
			dbs.initialize();
			StopWatch st = new StopWatch();
			st.start();
			dbs.synchronize();
			st.stop();
			logger.info("Database synchronized in:"+GeneralUtilities.getPrettyElapsedTime(st.getTime()));
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Runs after the try block whether or not it failed; destroy copes with managers that
		// initialize never set.
		dbs.destroy();
	}
	
	/**
	 * Looks up an organization by primary key in the given session; Criteria.uniqueResult gives
	 * null when no row has that id.
	 */
	private OrganizationImpl getOrganization(Session dest, Long id) {
		return (OrganizationImpl) dest.createCriteria(OrganizationImpl.class).add(
						Restrictions.idEq(id)).uniqueResult();
	}

	/**
	 * Fixes the destination organization for the whole run before any copying, because every
	 * getCopy that assigns an organization reads the destOrg field.
	 */
	private void synchronize(){
		destOrg=getOrganization(destinationDataSourceManager.getSession(),DEST_ORG_ID);
		// With no destination organization nothing is copied and the key-generator message is not
		// logged.
		if(destOrg==null){  return; }
		
// Copies v4 query rows into v5 query rows; each copied query resolves its distribution protocol
// assignment in the destination, so those assignments must already exist there with the same ids.
sync(QueryImpl.class, edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.QueryImpl.class);
	
		// report the value hibernate_unique_key.next_hi should be set to
logger.info("Update the HIBERNATE_UNIQUE_KEY.NEXT_HI value to:" + (maxID+1));
	}

	/**
	 * Adds every preliminary user of the organization to the preliminary user study,
	 * creating that protocol if it does not exist yet.
	 */
	private void addPreliminaryUsersToDefaultDP() {
		// All reads and the final save share this one destination session.
		Session dest = destinationDataSourceManager.getSession();
		
		// A protocol is looked up by its title; if none is found, one is created and saved in its
		// own transaction.
		DistributionProtocolImpl pup = getPUProtocol(dest);
		if(pup==null){
			pup=createPrelimUserProtocol(dest);
		}
		if(pup==null){ return;}
		
		// Takes the first organization link of the protocol; when the protocol was just created,
		// this is the owner link that createPrelimUserProtocol attached.
		DistributionProtocolOrganizationImpl dpo =(DistributionProtocolOrganizationImpl) 
			pup.getDistributionProtocolOrganizationCollection().toArray()[0];
		if(dpo==null){  return; }
		List<UserOrganizationImpl> prelimUOs = getPrelimUOs(dest);
		List<UserImpl> addedUsers=new ArrayList<UserImpl>();
		 
		// A user can hold several preliminary memberships; addedUsers makes sure each user gets
		// exactly one assignment, with equality decided by UserImpl.equals.
		for(UserOrganizationImpl uo: prelimUOs){
			if(!addedUsers.contains(uo.getUser())){
				addedUsers.add(uo.getUser());
				logger.info("Adding "+CaTIES_UserImpl.getPrettyName(uo.getUser())+" to "+PUTITLE);
				DistributionProtocolAssignmentImpl dpa = new DistributionProtocolAssignmentImpl();
				dpa.setUser(uo.getUser());
				dpa.setRole(CaTIES_DistributionProtocolAssignmentImpl.ROLE_PRELIMINARY_USER);
				dpa.setStartDate(uo.getStartDate());
				// The end date is the membership start date plus three years, on the same day and
				// month; a start in year N gives an end in year N+3.
				Calendar now=Calendar.getInstance();
				now.setTime(uo.getStartDate());
				now.add(Calendar.YEAR, 3);
				dpa.setEndDate(now.getTime());
				dpo.addDistributionProtocolAssignment(dpa);
			}
		}
		
		// The new assignments are attached to dpo in memory, and dpo is then written with one
		// saveOrUpdate inside a single transaction.
		Transaction tx = dest.beginTransaction();
		dest.saveOrUpdate(dpo);
		tx.commit();
	}

	/**
	 * Returns the user-organization rows of the destination organization whose role is the
	 * preliminary role; the result is empty when there are none.
	 */
	private List<UserOrganizationImpl> getPrelimUOs(Session dest) {
		Criteria c = dest.createCriteria(UserOrganizationImpl.class);
		c.add(Restrictions.eq("role", CaTIES_UserOrganizationImpl.ROLE_PRELIMINARY));
		
		c.add(Restrictions.eq("organization",destOrg));
		
		return c.list();
	}

	/**
	 * Builds the preliminary user study protocol and an owner link between it and the destination
	 * organization, and saves both in one transaction.
	 */
	private DistributionProtocolImpl createPrelimUserProtocol(Session dest) {
		DistributionProtocolImpl pup = new DistributionProtocolImpl();
		pup.setTitle(PUTITLE);
		pup.setShortTitle(PUSTITLE);
		pup.setType(CaTIES_DistributionProtocolImpl.TYPE_ADATA);
		
		Transaction tx = dest.beginTransaction();

		DistributionProtocolOrganizationImpl dpo = new DistributionProtocolOrganizationImpl();
		dpo.setDocumentTypeNames("PATHOLOGY_SEPARATOR_");	//there must be a better way to do this
		dpo.setRole(CaTIES_DistributionProtocolOrganizationImpl.ROLE_OWNER);
		dpo.setIrbIdentifier("NA");
		dpo.setIrbApprovalDate(new Date());
		
		// The link is added to both sides, organization and protocol, so the in-memory collections
		// match what is saved.
		destOrg.addDistributionProtocolOrganization(dpo);
		pup.addDistributionProtocolOrganization(dpo);
		// The protocol is saved before its link so that the link's protocol reference points to a
		// persistent row.
		dest.saveOrUpdate(pup);
		dest.saveOrUpdate(dpo);
		tx.commit();
		
		return pup;
	}

	@SuppressWarnings("unchecked")
	private DistributionProtocolImpl getPUProtocol(Session dest) {
		// Matches on the full title; uniqueResult gives null when no protocol has this title and
		// throws when more than one does.
		Criteria c = dest.createCriteria(DistributionProtocolImpl.class);
		c.add(Restrictions.eq("title", PUTITLE));
		return (DistributionProtocolImpl) c.uniqueResult();
	}

	/**
	 * Deletes the destination organization's memberships and protocol links, then the protocols
	 * and users they point to, so rows that reference a protocol or user are gone before the
	 * protocol or user itself is deleted.
	 */
	private void deleteAllForCurrentOrganization() {
		Session dest = destinationDataSourceManager.getSession();
		
		//delete all UserOrg objects for current org
		//keep track of all users that these are for and save for deletion
		List<UserImpl> usersToDelete = new ArrayList<UserImpl>();
		
		// The collection is copied into a list first because the loop removes each membership from
		// that same collection while iterating.
		List<UserOrganizationImpl> uoToDelete = new ArrayList<UserOrganizationImpl>();
		uoToDelete.addAll(destOrg.getUserOrganizationCollection());
		for(UserOrganizationImpl uo : uoToDelete){
			Transaction tx = dest.beginTransaction();
			UserImpl u =uo.getUser();
			if(!usersToDelete.contains(u)){
				usersToDelete.add(u);
			}
			uo.getOrganization().getUserOrganizationCollection().remove(uo);
			uo.getUser().getUserOrganizationCollection().remove(uo);
			dest.delete(uo);
			tx.commit();
		}
		
		//delete all DPO objects for current org
		//keep track of all Dps that these are for and save for deleting
		List<DistributionProtocolImpl> dpToDelete = new ArrayList<DistributionProtocolImpl>();
		
		List<DistributionProtocolOrganizationImpl> dpoToDelete = new ArrayList<DistributionProtocolOrganizationImpl>();
		// Copied for the same reason as the membership list: the loop removes each link from the
		// organization's collection. Each protocol is collected once, even when it has several
		// links.
		dpoToDelete.addAll(destOrg.getDistributionProtocolOrganizationCollection());
		for(DistributionProtocolOrganizationImpl dpo : dpoToDelete){
			Transaction tx = dest.beginTransaction();
			DistributionProtocolImpl u =dpo.getDistributionProtocol();
			if(!dpToDelete.contains(u)){
				dpToDelete.add(u);
			}
			dpo.getOrganization().getDistributionProtocolOrganizationCollection().remove(dpo);
			dest.delete(dpo);
			tx.commit();
		}
		
		//delete all Distribution protocols in dpToDelete
		for(DistributionProtocolImpl dp : dpToDelete){
			// Each protocol and, below, each user is deleted in its own transaction, so a failure
			// leaves the earlier deletions committed.
			Transaction tx = dest.beginTransaction();
			dest.delete(dp);
			tx.commit();
		}
		
		//delete all Users in usersToDelete
		for(UserImpl u : usersToDelete){
			Transaction tx = dest.beginTransaction();
			dest.delete(u);
			tx.commit();
		}

	}

	/**
	 * Copies every source row of sourceClass into the destination one page at a time, saving and
	 * committing each copy on its own, and moves maxID up as it goes.
	 */
	@SuppressWarnings("unchecked")
	private void sync(Class sourceClass, Class destinationClass) {
		// Only classes annotated with the JPA Entity annotation are accepted as destinations; any
		// other class is logged and the whole sync is skipped.
		if(!isHibernateObject(destinationClass)){
			logger.error("Non Hibernate destination class type");
			return;
		}
		Session source= sourceDataSourceManager.getSession();
		Session dest = destinationDataSourceManager.getSession();
		
		// getPage is given the simple class name, so a fully qualified name such as a.b.QueryImpl
		// becomes QueryImpl.
		String name = sourceClass.getName();
		name=name.substring(name.lastIndexOf(".")+1);
		// The page cursor starts at id 0, so every source row of the class is read from the start.
		Long lastId=new Long(0);
		logger.info("Starting "+destinationClass.getSimpleName()+" sync from ID:"+lastId);
		//sync all objects sourceClass, destinationClass
		int count=0;
		// pageNumber stays 0 for the whole loop; it is lastId, moved to the last row's id after
		// each page, that is passed along to move through the source.
		int pageNumber=0;
		List sl=null;
		do{
			
			sl =
				CaTIES_MiddleTierUtils.getPage(
					source, name, pageNumber, PAGE_SIZE, lastId);
			
			for(Object sobj:sl){
				// copy returns null for unknown types and for a v4 protocol with no organization
				// links; such rows are logged and skipped, and count leaves them out.
				Object dobj=copy(sobj);	
				if(dobj==null){
					logger.error("Could not copy object:"+sobj.getClass().getName());
					continue;
				}
				// A commit per object means a failed save loses only that row; rows saved earlier
				// stay in the destination.
				dest.beginTransaction();
				dest.save(dobj);
				dest.getTransaction().commit();
				count++;
			}
			
			// Rows are taken to come back in id order, so the last row's id is both the next
			// cursor and the candidate for maxID.
			if(sl.size()>0){
				lastId = getId(sl.get(sl.size()-1));
				updateMaxID(lastId);
				logger.info(name+" Synced "+count+" rows");
			}
			
			// Clearing both sessions after each page detaches the page's objects, so memory use
			// stays bounded by PAGE_SIZE and not by the table size.
			source.clear();
			dest.clear();
		}while(sl.size()>0);
	}

	/**
	 * Cached document type assigned to copied identified documents.
	 */
	DocumentTypeImpl documentType=null;
	/**
	 * Running highest id seen by sync, read by synchronize for the key-generator message.
	 */
	private long maxID=0;
	private CaTIES_DataSourceManager sourceDataSourceManager;
	/**
	 * Destination organization loaded by synchronize and returned by getOrganization() to every
	 * copy that sets an organization.
	 */
	private OrganizationImpl destOrg;

	/**
	 * Routes a source object to the getCopy overload for its runtime type; the checks run in order
	 * and the first one that matches wins, and an unmatched type is logged and yields null.
	 */
	private Object copy(Object sobj){
	
		if(sobj instanceof ActivityLogImpl){ return getCopy((ActivityLogImpl) sobj); }
		if(sobj instanceof edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.DistributionProtocolAssignmentImpl){
			return getCopy((edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.DistributionProtocolAssignmentImpl)sobj);
		}
		if(sobj instanceof edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.DistributionProtocolImpl){
			return getCopy((edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.DistributionProtocolImpl)sobj);
		}
		if(sobj instanceof edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.DistributionProtocolOrganizationImpl){
			return getCopy((edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.DistributionProtocolOrganizationImpl)sobj);
		}
		if(sobj instanceof HL7PathologyReportImpl){ return getCopy((HL7PathologyReportImpl) sobj);}
		if(sobj instanceof IdentifiedPatientImpl){ return getCopy((IdentifiedPatientImpl) sobj);}
		if(sobj instanceof IdentifiedSectionImpl){ return getCopy((IdentifiedSectionImpl) sobj);}
		if(sobj instanceof IdentifiedPathologyReportImpl){ return getCopy((IdentifiedPathologyReportImpl) sobj);}
		if(sobj instanceof OrderSetImpl){ return getCopy((OrderSetImpl) sobj);}
		if(sobj instanceof OrderItemImpl){ return getCopy((OrderItemImpl) sobj);}
		if(sobj instanceof edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.OrganizationImpl){ return getCopy((edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.OrganizationImpl) sobj);}
		if(sobj instanceof PatientImpl){ return getCopy((PatientImpl) sobj);}
		if(sobj instanceof PathologyReportImpl){ return getCopy((PathologyReportImpl) sobj);}
		if(sobj instanceof QueryImpl){ return getCopy((QueryImpl) sobj);}
		if(sobj instanceof ReportSectionImpl){ return getCopy((ReportSectionImpl) sobj);}
		if(sobj instanceof SectionTypeImpl){ return getCopy((SectionTypeImpl) sobj);}
		if(sobj instanceof SectionValueHistogramImpl){ return getCopy((SectionValueHistogramImpl) sobj);}
		if(sobj instanceof edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.UserImpl){ return getCopy((edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.UserImpl) sobj);}
		if(sobj instanceof edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.UserOrganizationImpl){ return getCopy((edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.UserOrganizationImpl) sobj);}
		
		logger.error("Unknown Object Type:"+sobj.getClass().getName());
		return null;
	}
	
	
	/**
	 * Releases both data source managers and sets them to null; the null checks let it run after a
	 * partial initialize, and a second call does nothing.
	 */
	private void destroy(){
		if(sourceDataSourceManager!=null){
			sourceDataSourceManager.destroy();
			sourceDataSourceManager=null;
		}
		
		if(destinationDataSourceManager!=null){
			destinationDataSourceManager.destroy();
			destinationDataSourceManager=null;
		}
	}
	
	
	/**
	 * Allows the access to hibernate configuration file on the file system.
	 * @param hibernateConfigFilePath
	 * @throws Exception 
	 */
	private CaTIES_DataSourceManager establishDatasourceManager(String hibernateConfigFilePath) throws Exception {
		// The source manager runs in MASTER mode and reads its connection settings from the given
		// Hibernate config file, unlike the destination manager, which initialize configures by
		// properties.
		CaTIES_DataSourceManager dataSourceManager = new CaTIES_DataSourceManager();	
		dataSourceManager.setCurrentMode(CaTIES_DataSourceManager.MODE.MASTER);
		dataSourceManager.setHibernateConfigurationFileName(hibernateConfigFilePath);
		return dataSourceManager;
	}	
	
	/**
	 * Copies an activity log entry field by field; organization and protocol are copied as stored,
	 * with no destination lookup.
	 */
	private edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.ActivityLogImpl 
			getCopy(ActivityLogImpl sobj) {
		
		edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.ActivityLogImpl 
			dobj = new edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.ActivityLogImpl();
		
		dobj.setId(sobj.getId());
		dobj.setFirstName(sobj.getFirstName());
		dobj.setLastName(sobj.getLastName());
		dobj.setOrganization(sobj.getOrganization());
		dobj.setProtocol(sobj.getProtocol());
		dobj.setRole(sobj.getRole());
		dobj.setStartTime(sobj.getStartTime());
		dobj.setEndTime(sobj.getEndTime());
		dobj.setDistinguishedName(sobj.getDistinguishedName());
		dobj.setActivityText(sobj.getActivityText());
		
		return dobj;
	}

	/**
	 * The protocol link and the user are looked up in the destination by their source ids; if
	 * either has not been copied yet, the reference comes back null.
	 */
	private DistributionProtocolAssignmentImpl 
		getCopy(edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.DistributionProtocolAssignmentImpl sobj) {
		
		DistributionProtocolAssignmentImpl dobj = new DistributionProtocolAssignmentImpl();
		dobj.setId(sobj.getId());
		dobj.setDistributionProtocolOrganization(getDistributionProtocolOrganization(
				destinationDataSourceManager.getSession(),sobj.getDistributionProtocolOrganization().getId()));
		dobj.setUser(getUser(
					destinationDataSourceManager.getSession(),sobj.getUser().getId()));
		dobj.setEndDate(sobj.getEndDate());
		dobj.setRole(sobj.getRole());
		dobj.setStartDate(sobj.getStartDate());

		return dobj;
	}

	/**
	 * Copies title and short title, and derives the v5 type from the role of the source's first
	 * organization link.
	 */
	private DistributionProtocolImpl 
		getCopy(edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.DistributionProtocolImpl sobj) {
		
		DistributionProtocolImpl dobj = new DistributionProtocolImpl();
		dobj.setId(sobj.getId());
		dobj.setShortTitle(sobj.getShortTitle());
		dobj.setTitle(sobj.getTitle());
	
		// A protocol without organization links yields null, which copy turns into a logged,
		// skipped row.
		if(sobj.getDistributionProtocolOrganizationCollection().size()>0){
		
				List l= new ArrayList<Object>(sobj.getDistributionProtocolOrganizationCollection());
				edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.DistributionProtocolOrganizationImpl dpo = 
					(edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.DistributionProtocolOrganizationImpl)l.get(0);
				// The role "Data Consumer" maps to the data-only type, and any other role maps to
				// data and tissue. With several links, the one used depends on the iteration order
				// of the source collection.
				if("Data Consumer".equals(dpo.getRole())){
					dobj.setType(CaTIES_DistributionProtocolImpl.TYPE_DATA);
				}else{
					dobj.setType(CaTIES_DistributionProtocolImpl.TYPE_DATA_AND_TISSUE);
				}
			
			return dobj;
		}
		return null;
	}

	/**
	 * Copies IRB data and forces the owner role and the pathology document-type string; whatever
	 * the source link's role or organization, the copy belongs to the destination organization.
	 */
	private DistributionProtocolOrganizationImpl 
		getCopy(edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.DistributionProtocolOrganizationImpl sobj) {
			
			DistributionProtocolOrganizationImpl dobj = new DistributionProtocolOrganizationImpl();
			dobj.setId(sobj.getId());
			
			dobj.setIrbApprovalDate(sobj.getIrbApprovalDate());
			dobj.setIrbExpirationDate(sobj.getIrbExpirationDate());
			dobj.setIrbIdentifier(sobj.getIrbIdentifier());
			dobj.setRole(CaTIES_DistributionProtocolOrganizationImpl.ROLE_OWNER);
			dobj.setDocumentTypeNames("PATHOLOGY_SEPARATOR_");
			dobj.setOrganization(getOrganization());
			dobj.setDistributionProtocol(getDistributionProtocol(
					destinationDataSourceManager.getSession(),sobj.getDistributionProtocol().getId()));

			return dobj;
		}

	/**
	 * Copies a raw HL7 report; the v4 status field becomes the v5 application status.
	 */
	private HL7DocumentImpl 
		getCopy(HL7PathologyReportImpl sobj) {
		
		HL7DocumentImpl dobj = new HL7DocumentImpl();
		dobj.setId(sobj.getId());
		dobj.setApplicationStatus(sobj.getStatus());
		
		dobj.setCollectionDateTime(sobj.getCollectionDateTime());
		dobj.setMedicalRecordNumber(sobj.getMedicalRecordNumber());
		dobj.setSocialSecurityNumber(sobj.getSocialSecurityNumber());
		dobj.setDocumentHL7(sobj.getDocumentHL7());
		dobj.setReportDateTime(sobj.getReportDateTime());

		return dobj;
	}

	/**
	 * The accession number becomes the record id and the collection time becomes the event time,
	 * and the document type comes from the cached PATHOLOGY type.
	 */
	private IdentifiedDocumentImpl 
		getCopy(IdentifiedPathologyReportImpl sobj) {
		
		IdentifiedDocumentImpl dobj = new IdentifiedDocumentImpl();
		dobj.setId(sobj.getId());
		dobj.setApplicationStatus(sobj.getApplicationStatus());
		// The patient reference is set only when the source has one; it is resolved in the
		// destination, so identified patients must be copied first.
		dobj.setRecordId(sobj.getAccessionNumber());
		dobj.setEventDateTime(sobj.getCollectionDateTime());
		dobj.setDeidentifiedId(sobj.getDeidentifiedId());
		
		if(sobj.getPatient()!=null){
			dobj.setPatient(getIdentifiedPatient(
					destinationDataSourceManager.getSession(),sobj.getPatient().getId()));
		}
		
		dobj.setUuid(sobj.getUuid());
		dobj.setDocumentText(sobj.getDocumentText());
		dobj.setHonestBrokerComment(sobj.getHonestBrokerComment());
		dobj.setOrganization(getOrganization());
		dobj.setDocumentType(getDocumentType("PATHOLOGY"));
		
		return(dobj);	
	}

	/**
	 * Copies every identifying patient field one to one and reassigns the patient to the
	 * destination organization.
	 */
	private edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedPatientImpl 
		getCopy(IdentifiedPatientImpl sobj) {
		
		edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedPatientImpl dobj = 
			new edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedPatientImpl();
	
		dobj.setId(sobj.getId());
		dobj.setDeidentifiedId(sobj.getDeidentifiedId());
		dobj.setDeidentifyingMillisecondOffset(sobj.getDeidentifyingMillisecondOffset());
		dobj.setFirstName(sobj.getFirstName());
		dobj.setBirthDate(sobj.getBirthDate());
		dobj.setEthnicity(sobj.getEthnicity());
		dobj.setGender(sobj.getGender());
		dobj.setLastName(sobj.getLastName());
		dobj.setMaritalStatus(sobj.getMaritalStatus());
		dobj.setMedicalRecordNumber(sobj.getMedicalRecordNumber());
		dobj.setMiddleName(sobj.getMiddleName());
		dobj.setSocialSecurityNumber(sobj.getSocialSecurityNumber());
		dobj.setOrganization(getOrganization());
		dobj.setRace(sobj.getRace());
		dobj.setUuid(sobj.getUuid());
	
		return dobj;
	}

	/**
	 * Copies a section of an identified report; the parent document is resolved in the
	 * destination, while a null section type is left unset.
	 */
	private edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedSectionImpl 
		getCopy(IdentifiedSectionImpl sobj) {
		
		edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedSectionImpl dobj = 
			new edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedSectionImpl();
	
		dobj.setId(sobj.getId());		
		dobj.setIdentifiedDocument(getIdentifiedDocument(
				destinationDataSourceManager.getSession(),sobj.getIdentifiedPathologyReport().getId()));
		dobj.setDocumentFragment(sobj.getDocumentFragment());
		dobj.setEndOffset(sobj.getEndOffset());
		dobj.setName(sobj.getName());
		
		if(sobj.getSectionType()!=null){
			dobj.setSectionType(getSectionType(
					destinationDataSourceManager.getSession(), sobj.getSectionType().getId()));
		}
		dobj.setStartOffset(sobj.getStartOffset());
		
		return dobj;
	}

	/**
	 * Resolves the document, the order set and the optional filling and requesting assignments in
	 * the destination; the two assignments are looked up only when the source has them.
	 */
	private edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrderItemImpl 
		getCopy(OrderItemImpl sobj) {
		
		edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrderItemImpl dobj = 
			new edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrderItemImpl();
	
		dobj.setId(sobj.getId());
		dobj.setComment(sobj.getComment());
		
		dobj.setDocument(getDocument(
				destinationDataSourceManager.getSession(), sobj.getPathologyReport().getId()));
		
		if(sobj.getItemFillingAssignment()!=null){
			dobj.setItemFillingAssignment(getDistributionProtocolAssignment(
					destinationDataSourceManager.getSession(), sobj.getItemFillingAssignment().getId()));	
		}
		
		if(sobj.getItemRequestingAssignment()!=null){
			dobj.setItemRequestingAssignment(getDistributionProtocolAssignment(
					destinationDataSourceManager.getSession(), sobj.getItemRequestingAssignment().getId()));
		}
		
		dobj.setName(sobj.getName());
		dobj.setOrderItemSequence(sobj.getOrderItemSequence());
		dobj.setOrderSet(getOrderSet(destinationDataSourceManager.getSession(),sobj.getOrderSet().getId()));
		dobj.setStatus(sobj.getStatus());

		return dobj;
	}

	/**
	 * Copies an order set and resolves its assignment by id in the destination, so assignments
	 * must be copied before order sets.
	 */
	private edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrderSetImpl 
		getCopy(OrderSetImpl sobj) {
		
		edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrderSetImpl dobj = 
			new edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrderSetImpl();
	
		dobj.setId(sobj.getId());
		dobj.setCompletionDate(sobj.getCompletionDate());
		dobj.setDescription(sobj.getDescription());
		dobj.setDistributionProtocolAssignment(getDistributionProtocolAssignment(
				destinationDataSourceManager.getSession(), sobj.getDistributionProtocolAssignment().getId()));
		dobj.setName(sobj.getName());
		dobj.setStatus(sobj.getStatus());
		dobj.setSubmissionDate(sobj.getSubmissionDate());

		return dobj;
	}

	/**
	 * Splits each v4 handle URL into the separate IP and port fields that v5 stores, and copies
	 * the address into a new object.
	 */
	private OrganizationImpl getCopy(edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.OrganizationImpl sobj) {
		OrganizationImpl dobj = new OrganizationImpl();
		
		dobj.setId(sobj.getId());
		dobj.setAddress(newAddressImplFrom(sobj.getAddress()));
		dobj.setAbbreviationName(sobj.getAbbreviationName());
		dobj.setName(sobj.getName());
		dobj.setPrivateHTTPPort(getPrivateHTTPPort(sobj));
		dobj.setPublicHTTPPort(getPublicHTTPPort(sobj));
		dobj.setPrivateIP(getPrivateIP(sobj));
		dobj.setPublicIP(getPublicIP(sobj));
		dobj.setUuid(sobj.getUuid());
		
		return dobj;
	}

	/**
	 * Copies a de-identified report as a proxy document with no document data and no type, linked
	 * to the destination patient when one exists.
	 */
	private DocumentImpl 
		getCopy(PathologyReportImpl sobj) {
		
		DocumentImpl dobj = new DocumentImpl();
		dobj.setId(sobj.getId());
		dobj.setApplicationStatus(sobj.getApplicationStatus());
		dobj.setEventDateTime(sobj.getCollectionDateTime());
		dobj.setEventYear(sobj.getCollectionYear());
		dobj.setIsFlaggedForReview(sobj.getIsFlaggedForReview());
		dobj.setIsProxy(true);
		dobj.setIsQuarantined(sobj.getIsQuarantined());
		dobj.setIsTissueAvailable(sobj.getIsTissueAvailable());
		
		if(sobj.getPatient()!=null){
			dobj.setPatient(getPatient(
					destinationDataSourceManager.getSession(),sobj.getPatient().getId()));
		}
		
		dobj.setPatientAgeAtCollection(sobj.getPatientAgeAtCollection());
		dobj.setUuid(sobj.getUuid());
		dobj.setOrganization(getOrganization());
		dobj.setDocumentData(null);
		dobj.setDocumentType(null);
		return dobj;
	}

	/**
	 * The de-identified patient keeps only demographic fields and uuid, and it is reassigned to
	 * the destination organization.
	 */
	private edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.PatientImpl 
		getCopy(PatientImpl sobj) {
		
		edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.PatientImpl dobj = 
			new edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.PatientImpl();
	
		dobj.setId(sobj.getId());
		dobj.setBirthDate(sobj.getBirthDate());
		dobj.setEthnicity(sobj.getEthnicity());
		dobj.setGender(sobj.getGender());
		dobj.setOrganization(getOrganization());
		dobj.setRace(sobj.getRace());
		dobj.setUuid(sobj.getUuid());
		
		return dobj;
	}

	/**
	 * Copies a stored query and rewrites the names inside its XML text for v5.
	 */
	private edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.QueryImpl 
		getCopy(QueryImpl sobj) {
		
		edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.QueryImpl dobj = 
			new edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.QueryImpl();
		
		dobj.setId(sobj.getId());
		dobj.setDescription(sobj.getDescription());
		dobj.setDistributionProtocolAssignment(getDistributionProtocolAssignment(
				destinationDataSourceManager.getSession(), sobj.getDistributionProtocolAssignment().getId()));
		dobj.setEndDate(sobj.getEndDate());
		dobj.setName(sobj.getName());
		dobj.setStartDate(sobj.getStartDate());
		
		//the v4 xml must be changed to v5
		String queryxml = sobj.getXmlText().replaceAll("SubQuery", "Patient Event");
		// The replacements run from longest to shortest: replacing "Query" first would turn
		// "SubQuery" into "SubPatient Event". The new text contains no "Query", so later passes do
		// not touch what earlier ones wrote.
		queryxml = queryxml.replaceAll("Sub Query", "Patient Event");
		queryxml = queryxml.replaceAll("Query", "Patient Event");
		dobj.setXmlText(queryxml);
	
		return dobj;
	}

	/**
	 * Both the document and the section type are resolved by id in the destination, so documents
	 * and section types must be copied before sections.
	 */
	private SectionImpl 
		getCopy(ReportSectionImpl sobj) {
		
		SectionImpl dobj = new SectionImpl();
		dobj.setId(sobj.getId());
		dobj.setConceptCodeSet(sobj.getConceptCodeSet());
		
		dobj.setDocument(getDocument(
				destinationDataSourceManager.getSession(), sobj.getPathologyReport().getId()));
		dobj.setDocumentFragment(sobj.getDocumentFragment());
		dobj.setEndOffset(sobj.getEndOffset());
		dobj.setName(sobj.getName());
		dobj.setSectionType(getSectionType(
				destinationDataSourceManager.getSession(), sobj.getSectionType().getId()));
		dobj.setStartOffset(sobj.getStartOffset());
		
		return dobj;
	}

	/**
	 * Copies a section type's flags, LIMS code, name and priority; it has no references, so it can
	 * be copied before anything that points to it.
	 */
	private edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.SectionTypeImpl 
		getCopy(SectionTypeImpl sobj) {
		
		edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.SectionTypeImpl dobj = 
			new edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.SectionTypeImpl();
	
		dobj.setId(sobj.getId());
		dobj.setIsCodeable(sobj.getIsCodeable());
		dobj.setIsDeIdentifiable(sobj.getIsDeIdentifiable());
		dobj.setIsHistogrammed(sobj.getIsHistogrammed());
		dobj.setIsIndexable(sobj.getIsIndexable());
		dobj.setIsKeyWordTag(sobj.getIsKeyWordTag());
		dobj.setIsVisible(sobj.getIsVisible());
		dobj.setIsWhiteSpaceTag(sobj.getIsWhiteSpaceTag());
		dobj.setLimsCode(sobj.getLimsCode());
		dobj.setName(sobj.getName());
		dobj.setPriority(sobj.getPriority());
	
		return dobj;
	}

	/**
	 * Copies one histogram bucket and resolves its section type in the destination.
	 */
	private edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.SectionValueHistogramImpl 
		getCopy(SectionValueHistogramImpl sobj) {
		
		edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.SectionValueHistogramImpl dobj = 
			new edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.SectionValueHistogramImpl();
	
		dobj.setId(sobj.getId());
		dobj.setFrequency(sobj.getFrequency());
		dobj.setSectionType(getSectionType(
				destinationDataSourceManager.getSession(), sobj.getSectionType().getId()));
		dobj.setValue(sobj.getValue());
		
		return (dobj);
	}


	/**
	 * The username is derived from the distinguished name; the user key is cleared, the account is
	 * unlocked, and a password change is required.
	 */
	private UserImpl getCopy(edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.UserImpl sobj) {
		UserImpl dobj = new UserImpl();
		dobj.setId(sobj.getId());
		
		dobj.setAddress(newAddressImplFrom(sobj.getAddress()));
		dobj.setDistinguishedName(sobj.getDistinguishedName());
		dobj.setFirstName(sobj.getFirstName());
		dobj.setLastName(sobj.getLastName());
		dobj.setUsername(getUsername(sobj));
		dobj.setUuid(sobj.getUuid());
		dobj.setUserKey(null);
		dobj.setIsLocked(false);
		dobj.setRequirePasswordChange(true);
	
		return dobj;
	}

	/**
	 * Copies a membership with its role and dates, moves it to the destination organization, and
	 * resolves the user by id in the destination.
	 */
	private UserOrganizationImpl 
		getCopy(edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.UserOrganizationImpl sobj) {
		
		UserOrganizationImpl dobj = new UserOrganizationImpl();
		dobj.setId(sobj.getId());
	
		dobj.setEndDate(sobj.getEndDate());
		dobj.setOrganization(getOrganization());
		dobj.setRole(sobj.getRole());
		dobj.setStartDate(sobj.getStartDate());
		dobj.setUser(getUser(
					destinationDataSourceManager.getSession(),sobj.getUser().getId()));

		return dobj;
	}

	
	/**
	 * The by-id lookups below all follow one pattern: query the given session by primary key and
	 * get null when the id is absent.
	 */
	@SuppressWarnings("unchecked")
	private DistributionProtocolImpl getDistributionProtocol(
				Session dest, Long id) {
		return (DistributionProtocolImpl) dest
				.createCriteria(DistributionProtocolImpl.class).add(
						Restrictions.idEq(id)).uniqueResult();
	}
	
	@SuppressWarnings("unchecked")
	private DistributionProtocolAssignmentImpl getDistributionProtocolAssignment(
				Session dest, Long id) {
		return (DistributionProtocolAssignmentImpl) dest
				.createCriteria(DistributionProtocolAssignmentImpl.class).add(
						Restrictions.idEq(id)).uniqueResult();
	}
	
	@SuppressWarnings("unchecked")
	private DistributionProtocolOrganizationImpl getDistributionProtocolOrganization(
				Session dest, Long id) {
		return (DistributionProtocolOrganizationImpl) dest
				.createCriteria(DistributionProtocolOrganizationImpl.class).add(
						Restrictions.idEq(id)).uniqueResult();
	}
	
	@SuppressWarnings("unchecked")
	private DocumentImpl getDocument(Session dest, Long id) {
		return (DocumentImpl) dest
				.createCriteria(DocumentImpl.class).add(
						Restrictions.idEq(id)).uniqueResult();
	}
	
	/**
	 * Caches one document type for the run. It is fetched again whenever the cache is empty or
	 * holds an object without an id.
	 */
	private DocumentTypeImpl getDocumentType(String type) {
		if(documentType==null || documentType.getId()==null){
			Session dest = destinationDataSourceManager.getSession();
			CaTIES_DataMiddleTierImpl dmt = new CaTIES_DataMiddleTierImpl(dest);
			documentType = dmt.getDocumentType(type);
			// When the destination has no type of that name, one is built by the factory and
			// saved, which gives it an id so later calls use the cache.
			if(documentType==null){
				documentType =DocumentTypeFactory.createDocumentType(type);
				dest.save(documentType);
			}
		}
		
		return documentType;
	}
	
	/**
	 * Reads an object's id by reflection through a public no-argument getId method; on any failure
	 * it prints the stack trace and returns null.
	 */
	private Long getId(Object obj){
		try{
			Method m = obj.getClass().getMethod("getId");
			
			return (Long)m.invoke(obj);
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return null;
	}
	
	@SuppressWarnings("unchecked")
	private IdentifiedDocumentImpl getIdentifiedDocument(Session dest, Long id) {
		return (IdentifiedDocumentImpl) dest
				.createCriteria(IdentifiedDocumentImpl.class).add(
						Restrictions.idEq(id)).uniqueResult();
	}
	
	@SuppressWarnings("unchecked")
	private edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedPatientImpl getIdentifiedPatient(Session dest, Long id) {
		return (edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedPatientImpl) dest
				.createCriteria(edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedPatientImpl.class).add(
						Restrictions.idEq(id)).uniqueResult();
	}
	
	/**
	 * Returns the highest id stored for the given class, or 0 if there is none.
	 * @param session
	 * @param destinationClass
	 * @return
	 */
	private Long getLastId(Session session, Class destinationClass) {
		// Same simple-name trimming as in sync, which turns the class into the entity name used in
		// the HQL text.
		String name=destinationClass.getName();
		name=name.substring(name.lastIndexOf(".")+1);
		// An empty table makes MAX(id) null, and null is turned into 0 below.
		String queryString = "SELECT MAX(id) FROM " + name;	
		Query q = session.createQuery(queryString);
		Long id=(Long) q.uniqueResult();
		if(id==null){
			id=new Long(0);
		}
		return id;
	}
	
	@SuppressWarnings("unchecked")
	private edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrderSetImpl getOrderSet(Session dest, Long id) {
		return (edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrderSetImpl) dest
				.createCriteria(edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrderSetImpl.class).add(
						Restrictions.idEq(id)).uniqueResult();
	}
 
	/**
	 * Gives the organization loaded by synchronize, which is null before synchronize has run.
	 */
	private OrganizationImpl getOrganization(){
		return destOrg;
	}
	
	@SuppressWarnings("unchecked")
	private edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.PatientImpl getPatient(Session dest, Long id) {
		return (edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.PatientImpl) dest
				.createCriteria(edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.PatientImpl.class).add(
						Restrictions.idEq(id)).uniqueResult();
	}

	/**
	 * Turn http://10.6.48.2:7070/piaServer into 7070
	 * @param sobj
	 * @return
	 */
	private String getPrivateHTTPPort(edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.OrganizationImpl sobj) {
		String s = sobj.getPrivateHandle();
		
		if(s==null){ return null; }
		// Starting the colon search at "//" skips the colon that follows the scheme.
		int slashindex=s.indexOf("//");
		int beginIndex=s.indexOf(":",slashindex)+1;
		int endIndex=s.indexOf("/",beginIndex);
		return s.substring(beginIndex,endIndex);
	}

	/**
	 * Turn http://10.6.48.2:7070/piaServer into 10.6.48.2
	 * @param sobj
	 * @return
	 */
	private String getPrivateIP(edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.OrganizationImpl sobj) {
		String s = sobj.getPrivateHandle();
		
		if(s==null){ return null; }
		int beginIndex=s.indexOf("//")+2;
		int endIndex=s.indexOf(":",beginIndex);
		return s.substring(beginIndex,endIndex);
	}

	/**
	 * Turn http://10.6.48.2:7070/piaServer into 7070
	 * @param sobj
	 * @return
	 */
	private String getPublicHTTPPort(edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.OrganizationImpl sobj) {
		String s = sobj.getPublicHandle();
		
		if(s==null){ return null; }
		int slashindex=s.indexOf("//");
		int beginIndex=s.indexOf(":",slashindex)+1;
		int endIndex=s.indexOf("/",beginIndex);
		return s.substring(beginIndex,endIndex);
	}

	/**
	 * Turn http://10.6.48.2:7070/piaServer into 10.6.48.2
	 * @param sobj
	 * @return
	 */
	private String getPublicIP(edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.OrganizationImpl sobj) {
		String s = sobj.getPublicHandle();
		
		if(s==null){ return null; }
		int beginIndex=s.indexOf("//")+2;
		int endIndex=s.indexOf(":",beginIndex);
		return s.substring(beginIndex,endIndex);
	}

	@SuppressWarnings("unchecked")
	private edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.SectionTypeImpl getSectionType(Session dest, Long id) {
		return (edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.SectionTypeImpl) dest
				.createCriteria(edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.SectionTypeImpl.class).add(
						Restrictions.idEq(id)).uniqueResult();
	}

	@SuppressWarnings("unchecked")
	private UserImpl getUser(Session dest, Long id) {
		return (UserImpl) dest
				.createCriteria(UserImpl.class).add(
						Restrictions.idEq(id)).uniqueResult();
	}

	private String getUsername(edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.UserImpl sobj) {
		return GeneralUtilities.getUseridFromDistinguishedName(sobj.getDistinguishedName());
	}
	
	
	/**
	 * Builds the source manager from the config file and the destination manager from system
	 * properties, and picks the destination organization id by mode.
	 */
	private void initialize() throws Exception{
		sourceDataSourceManager = this.establishDatasourceManager(SOURCE_HIB_CONF);
				
		destinationDataSourceManager = new CaTIES_DataSourceManager();
		// The destination uses CLIENT mode with the connection URL, user name and password set
		// directly, in place of a config file.
		destinationDataSourceManager.setCurrentMode(CaTIES_DataSourceManager.MODE.CLIENT);
		
		// Each of the two branches reads the same three system properties and sets hbm2ddl auto to
		// null; they differ only in their defaults and in DEST_ORG_ID.
		if(!inTestMode){
			//PROD Copy
			destinationDataSourceManager.setHibernateConnectionUrl(System.getProperty("caties.migration.destination.url",
	"jdbc:mysql://db-host.example:3306/ties_hub_ctrm"));
			destinationDataSourceManager.setHibernateUserName(System.getProperty("caties.migration.destination.username",
						"db_user"));
			destinationDataSourceManager.setHibernateUserPassword(System.getProperty("caties.migration.destination.password",
						"DB_PASSWORD_PLACEHOLDER"));
			destinationDataSourceManager.setHibernateHbm2ddlAuto(
						null);
			// Replaces the static initial DEST_ORG_ID, so the id used by synchronize always comes
			// from this method.
			DEST_ORG_ID=new Long(2752512);
		}else{
			//TEST Copy
			destinationDataSourceManager.setHibernateConnectionUrl(System.getProperty("caties.migration.destination.url",
	"jdbc:mysql://db-host.example:3306/ties_hub_ctrm_test"));
			destinationDataSourceManager.setHibernateUserName(System.getProperty("caties.migration.destination.username",
						"db_user"));
			destinationDataSourceManager.setHibernateUserPassword(System.getProperty("caties.migration.destination.password",
						"DB_PASSWORD_PLACEHOLDER"));
			destinationDataSourceManager.setHibernateHbm2ddlAuto(
						null);		
			DEST_ORG_ID=new Long(3276800);
		}
	}
	 
	/**
	 * Checks for the JPA Entity annotation through Class.isAnnotationPresent.
	 */
	private boolean isHibernateObject(Class hibPojo){
		return hibPojo.isAnnotationPresent(Entity.class);
	}

	/**
	 * Builds a new AddressImpl from the source address field by field, so the destination never
	 * holds the source address object; a null address gives null.
	 */
	private AddressImpl newAddressImplFrom(Address sobj) {
		if(sobj == null) {return null;}
		AddressImpl dobj = new AddressImpl();
		dobj.setCity(sobj.getCity());
		dobj.setCountry(sobj.getCountry());
		dobj.setEmailAddress(sobj.getEmailAddress());
		dobj.setFaxNumber(sobj.getFaxNumber());
		dobj.setPhoneNumber(sobj.getPhoneNumber());
		dobj.setState(sobj.getState());
		dobj.setStreet(sobj.getStreet());
		dobj.setZipCode(sobj.getZipCode());
		return dobj;
	}

	/**
	 * Keeps the largest id passed in; sync calls it with the last id of each page.
	 */
	private void updateMaxID(Long id) {
		if(maxID<id){
			maxID=id;
		}
	}
}
