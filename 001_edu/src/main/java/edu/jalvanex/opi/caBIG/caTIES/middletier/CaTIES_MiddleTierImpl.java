package edu.jalvanex.opi.caBIG.caTIES.middletier;

import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManager;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentTypeImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.UserImpl;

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
	 * The documents by their UUIDs.
	 */
	public static HashMap<String, CaTIES_DocumentImpl> getUUIDDocumentMap(List<CaTIES_DocumentImpl> documents) {
		HashMap<String, CaTIES_DocumentImpl> map = new HashMap<String, CaTIES_DocumentImpl>();
		for (CaTIES_DocumentImpl d : documents)
			map.put(d.obj.getUuid(), d);
		return map;
	}
}
