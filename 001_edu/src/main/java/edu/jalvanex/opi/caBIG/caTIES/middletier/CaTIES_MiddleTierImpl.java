package edu.jalvanex.opi.caBIG.caTIES.middletier;

import edu.jalvanex.opi.caBIG.caTIES.client.config.ClientConfiguration;
import edu.jalvanex.opi.caBIG.caTIES.common.GeneralUtilities;
import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManager;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DistributionProtocolAssignmentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DistributionProtocolImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DistributionProtocolOrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentTypeImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.QueryImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.UserImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;

/**
 * The middle tier on the node's CTRM database, which the System properties caties.ctrm.database.url,
 * .username and .password (and caties.hibernate.driver and .dialect, when set) name.
 */
public class CaTIES_MiddleTierImpl implements CaTIES_MiddleTier {

	private static final Logger logger = Logger.getLogger(CaTIES_MiddleTierImpl.class);

	private static CaTIES_MiddleTierImpl instance;

	private final CaTIES_DataSourceManager dataSourceManager = new CaTIES_DataSourceManager();
	private Transaction transaction;

	public static synchronized CaTIES_MiddleTierImpl getInstance() {
		if (instance == null)
			instance = new CaTIES_MiddleTierImpl();
		return instance;
	}

	private CaTIES_MiddleTierImpl() {
		dataSourceManager.setCurrentMode(CaTIES_DataSourceManager.MODE.CLIENT);
		dataSourceManager.setHibernateConnectionUrl(System.getProperty("caties.ctrm.database.url"));
		dataSourceManager.setHibernateUserName(System.getProperty("caties.ctrm.database.username"));
		dataSourceManager.setHibernateUserPassword(System.getProperty("caties.ctrm.database.password"));
		if (System.getProperty("caties.hibernate.driver") != null)
			dataSourceManager.setHibernateDriver(System.getProperty("caties.hibernate.driver"));
		if (System.getProperty("caties.hibernate.dialect") != null)
			dataSourceManager.setHibernateDialect(System.getProperty("caties.hibernate.dialect"));
	}

	public Session getSession() {
		return dataSourceManager.getSession();
	}

	private void beginTransaction() {
		if (transaction == null)
			transaction = getSession().beginTransaction();
	}

	public void saveOrUpdateObject(Object o) {
		beginTransaction();
		getSession().saveOrUpdate(o);
	}

	public boolean deleteObject(Object o) {
		try {
			beginTransaction();
			getSession().delete(o);
			return true;
		} catch (Exception e) {
			logger.error("Could not delete " + o, e);
			return false;
		}
	}

	public boolean commitTransaction() {
		if (transaction == null)
			return true;
		try {
			transaction.commit();
			return true;
		} catch (Exception e) {
			logger.error("Commit failed", e);
			transaction.rollback();
			return false;
		} finally {
			transaction = null;
		}
	}

	/**
	 * The user with the given user name, or null.
	 */
	public UserImpl getUser(String username) {
		return (UserImpl) getSession().createQuery("from UserImpl u where u.username = :username")
				.setParameter("username", username).uniqueResult();
	}

	/**
	 * The organization's document types, by name.
	 */
	public List<DocumentTypeImpl> getDocumentTypes(OrganizationImpl organization) {
		return getSession().createQuery("from DocumentTypeImpl d where d.organization = :org order by d.name")
				.setParameter("org", organization).list();
	}

	/**
	 * The types of the sections that documents of these document types have.
	 */
	public List getSectionTypes(Object[] documentTypes) {
		return getSession().createQuery("select distinct s.sectionType from SectionImpl s where s.document.documentType in (:types) order by s.sectionType.name")
				.setParameterList("types", documentTypes).list();
	}

	/**
	 * The documents by their UUIDs.
	 */
	public static HashMap<String, CaTIES_DocumentImpl> getUUIDDocumentMap(List<CaTIES_DocumentImpl> documents) {
		HashMap<String, CaTIES_DocumentImpl> map = new HashMap<String, CaTIES_DocumentImpl>();
		for (CaTIES_DocumentImpl d : documents)
			map.put(d.obj.getUuid(), d);
		return map;
	}

	/**
	 * Saves an object the screens made as a copy of a stored one; false when that fails.
	 */
	public boolean saveOrUpdateUIProxyObject(Object o) {
		try {
			beginTransaction();
			getSession().merge(o);
			return true;
		} catch (Exception e) {
			logger.error("Could not save " + o, e);
			return false;
		}
	}

	/**
	 * The stored object of a copy the screens made, with the copy's values.
	 */
	public Object getHibernateObjectForUIObject(Object o) {
		return getSession().merge(o);
	}

	/**
	 * Revokes the approved access of every organization but the study's owner, with the comment.
	 */
	public void revokeOutsideInstitutionApprovals(DistributionProtocolImpl dp, String comment) {
		for (DistributionProtocolOrganizationImpl dpo : dp.getDistributionProtocolOrganizationCollection())
			if (!CaTIES_DistributionProtocolOrganizationImpl.ROLE_OWNER.equals(dpo.getRole())
					&& CaTIES_DistributionProtocolOrganizationImpl.isApproved(dpo)) {
				CaTIES_DistributionProtocolOrganizationImpl.revoke(this, dpo, comment);
				saveOrUpdateObject(dpo);
			}
	}

	/**
	 * The user's queries on the study, by name.
	 */
	public List<QueryImpl> getQueriesForUser(UserImpl user, DistributionProtocolImpl dp) {
		return getSession().createQuery("from QueryImpl q where q.distributionProtocolAssignment.user = :user"
				+ " and q.distributionProtocolAssignment.distributionProtocolOrganization.distributionProtocol = :dp"
				+ " order by q.name").setParameter("user", user).setParameter("dp", dp).list();
	}

	/**
	 * The set's items with the organization of each item's report, {organization, item}, by
	 * organization name.
	 */
	public List<Object[]> getOrganizationOrderItemMap(CaTIES_OrderSetImpl set) {
		return getSession().createQuery("select i.document.organization, i from OrderItemImpl i"
				+ " where i.orderSet = :set order by i.document.organization.name, i.id")
				.setParameter("set", set.obj).list();
	}

	/**
	 * The owner's entry of the study.
	 */
	public static DistributionProtocolOrganizationImpl getOwner(DistributionProtocolImpl dp) {
		for (DistributionProtocolOrganizationImpl dpo : dp.getDistributionProtocolOrganizationCollection())
			if (CaTIES_DistributionProtocolOrganizationImpl.ROLE_OWNER.equals(dpo.getRole()))
				return dpo;
		return null;
	}

	public static boolean currentOrgIsProtocolOwner(DistributionProtocolImpl dp) {
		DistributionProtocolOrganizationImpl owner = getOwner(dp);
		return owner != null
				&& owner.getOrganization().getId().equals(ClientConfiguration.getCurrentOrganization().getId());
	}

	/**
	 * The current organization's document types named in the list (names joined by "_SEPARATOR_").
	 */
	public static List<DocumentTypeImpl> getDocumentTypesForNamesForCurrentOrganization(String names) {
		List<String> wanted = Arrays.asList(String.valueOf(names).split("_SEPARATOR_"));
		List<DocumentTypeImpl> types = new ArrayList<DocumentTypeImpl>();
		for (DocumentTypeImpl t : getInstance().getDocumentTypes(ClientConfiguration.getCurrentOrganization()))
			if (wanted.contains(t.getName()))
				types.add(t);
		return types;
	}

	/**
	 * The organizations whose access to the study is approved and not expired, the owner included.
	 */
	public static List<OrganizationImpl> getActiveDataProviders(DistributionProtocolImpl dp) {
		List<OrganizationImpl> orgs = new ArrayList<OrganizationImpl>();
		for (DistributionProtocolOrganizationImpl dpo : dp.getDistributionProtocolOrganizationCollection())
			if (CaTIES_DistributionProtocolOrganizationImpl.isApproved(dpo)
					&& !CaTIES_DistributionProtocolOrganizationImpl.isExpired(dpo))
				orgs.add(dpo.getOrganization());
		return orgs;
	}

	/**
	 * The users assigned to the study, each once; those whose assignment has ended only when
	 * includeEnded.
	 */
	public static List<CaTIES_UserImpl> getUsersOnProtocol(DistributionProtocolImpl dp, boolean includeEnded) {
		List<CaTIES_UserImpl> users = new ArrayList<CaTIES_UserImpl>();
		for (DistributionProtocolOrganizationImpl dpo : dp.getDistributionProtocolOrganizationCollection())
			for (DistributionProtocolAssignmentImpl dpa : dpo.getDistributionProtocolAssignmentCollection()) {
				CaTIES_UserImpl user = new CaTIES_UserImpl(dpa.getUser());
				if ((includeEnded || !GeneralUtilities.isExpired(dpa.getEndDate())) && !users.contains(user))
					users.add(user);
			}
		return users;
	}
}
