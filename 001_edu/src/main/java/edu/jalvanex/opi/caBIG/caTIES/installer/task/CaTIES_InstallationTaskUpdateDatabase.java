/*
 * Brings the data of an existing installation's four databases in line with the current schema
 * after an upgrade. execute calls CaTIES_InstallerDatabaseUtils.touchDatabases with the shared
 * configuration, then fixDatabases, which runs the column copies only when the recorded prior
 * version is absent or exactly "5.0". Each database is opened through its own
 * CaTIES_DataSourceManager, updated inside one Hibernate transaction and destroyed before the next
 * one is opened. A HibernateException in one database is printed, and the remaining databases are
 * still attempted.
 */
package edu.jalvanex.opi.caBIG.caTIES.installer.task;

import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManager;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_InstallerDatabaseUtils;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Session;

public class CaTIES_InstallationTaskUpdateDatabase extends CaTIES_InstallationTask
{
	private Logger logger = Logger.getLogger(CaTIES_InstallationTaskUpdateDatabase.class);
	/**
	 * Supplies the existing version string and the public and private database credentials read by
	 * every update block; setConfiguration can replace it before execute runs.
	 */
	private CaTIES_ConfigurationProperties configuration;
	

	public CaTIES_InstallationTaskUpdateDatabase(CaTIES_ConfigurationProperties configuration)
	{
		this.configuration = configuration;
	}

	/** 
	 * {@inheritDoc}
	 */
	public void execute() throws IOException
	{
		logger.debug("Started " + this.getClass().getSimpleName());
		// Runs first, so an exception thrown here ends execute before fixDatabases changes any
		// data.
		CaTIES_InstallerDatabaseUtils.touchDatabases(this.configuration);
		fixDatabases();
		logger.debug("Completed " + this.getClass().getSimpleName());
	}

	/** 
	 * Apply the data updates when the existing installation is 5.0 or has no known version.
	 */
	private void fixDatabases()
	{
		// The comparison is exact: null or "5.0" runs the updates, while any other string, such as
		// "5.0.1" or "6.0", skips them entirely.
		if(this.configuration.getExistingInstallationVersion() == null || this.configuration.getExistingInstallationVersion().equals("5.0"))
			doUpdateActionsFor5_0();
	}
	
	/**
	 * Run the DML updates for a 5.0 database
	 */
	private void doUpdateActionsFor5_0()
	{
		// Each statement has no WHERE clause, so it copies one column into another in every row;
		// running it again with unchanged source columns gives the same result.
		String pubCDTQuery = "UPDATE DOCUMENT SET EVENT_DATE_TIME = COLLECTION_DATE_TIME";
		String pubCYQuery = "UPDATE DOCUMENT SET EVENT_YEAR = COLLECTION_YEAR";
		String secTypeQuery = "UPDATE SECTION_TYPE SET IS_INDEXABLE = IS_INDEXALBE";
		
		CaTIES_InstallerDatabaseUtils sessionCreater = new CaTIES_InstallerDatabaseUtils(this.configuration);
		// Destroyed in finally, so a failed update leaves no connection or transaction open; a
		// second destroy of the same manager does nothing.
		CaTIES_DataSourceManager dataSourceManager = null;
		try
		{
			System.out.println("Updating data in TIES_PUBLIC");
			dataSourceManager = sessionCreater.makeCommPublicSession(
					this.configuration.getPublicDatabaseUserName(), 
					this.configuration.getPublicDatabasePassword(), 
					"TIES_PUBLIC", 
					null);
			Session session =  dataSourceManager.getSession();
			// All three public statements share this transaction, so if any of them throws
			// HibernateException, commit is never reached and the catch only prints the message.
			session.beginTransaction();
			session.createSQLQuery(pubCDTQuery).executeUpdate();
			session.createSQLQuery(pubCYQuery).executeUpdate();
			session.createSQLQuery(secTypeQuery).executeUpdate();
			session.getTransaction().commit();
		}
		catch (HibernateException e)
		{
			System.out.println("Error updating TIES_PUBLIC:" + e.getMessage());
		}
		finally
		{
			if (dataSourceManager != null)
				dataSourceManager.destroy();
		}
		
		try
		{
			System.out.println("Updating data in TIES_PUBLIC_TEST");
			// Reuses the same variable; the manager it held was destroyed in the finally above.
			dataSourceManager = sessionCreater.makeCommPublicSession(
					this.configuration.getPublicDatabaseUserName(), 
					this.configuration.getPublicDatabasePassword(), 
					"TIES_PUBLIC_TEST", 
					null);
			Session session =  dataSourceManager.getSession();
			session.beginTransaction();
			// The public test database gets only the two DOCUMENT copies; secTypeQuery is not run
			// here.
			session.createSQLQuery(pubCDTQuery).executeUpdate();
			session.createSQLQuery(pubCYQuery).executeUpdate();
			session.getTransaction().commit();
		}
		catch (HibernateException e)
		{
			System.out.println("Error updating TIES_PUBLIC_TEST:" + e.getMessage());
		}
		finally
		{
			if (dataSourceManager != null)
				dataSourceManager.destroy();
		}
		
		// The private databases have only the event date-time copy on IDENT_DOCUMENT, with no year
		// copy.
		String pvtQuery = "UPDATE IDENT_DOCUMENT SET EVENT_DATE_TIME = COLLECTION_DATE_TIME";
		
		try
		{
			System.out.println("Updating data in TIES_PRIVATE");
			dataSourceManager = sessionCreater.makeCommPrivateSession(
					this.configuration.getPrivateDatabaseUserName(), 
					this.configuration.getPrivateDatabasePassword(), 
					"TIES_PRIVATE", 
					null);
			Session session =  dataSourceManager.getSession();
			session.beginTransaction();
			session.createSQLQuery(pvtQuery).executeUpdate();
			// TIES_PRIVATE also gets the SECTION_TYPE copy, while TIES_PRIVATE_TEST below runs
			// only pvtQuery.
			session.createSQLQuery(secTypeQuery).executeUpdate();
			session.getTransaction().commit();
		}
		catch (HibernateException e)
		{
			System.out.println("Error updating TIES_PRIVATE:" + e.getMessage());
		}
		finally
		{
			if (dataSourceManager != null)
				dataSourceManager.destroy();
		}
		
		try
		{
			System.out.println("Updating data in TIES_PRIVATE_TEST");
			dataSourceManager = sessionCreater.makeCommPrivateSession(
					this.configuration.getPrivateDatabaseUserName(), 
					this.configuration.getPrivateDatabasePassword(), 
					"TIES_PRIVATE_TEST", 
					null);
			Session session =  dataSourceManager.getSession();
			session.beginTransaction();
			session.createSQLQuery(pvtQuery).executeUpdate();
			session.getTransaction().commit();
		}
		catch (HibernateException e)
		{
			System.out.println("Error updating TIES_PRIVATE_TEST:" + e.getMessage());
		}
		finally
		{
			if (dataSourceManager != null)
				dataSourceManager.destroy();
		}
	}

	/** 
	 * Get the configuration.
	 * 
	 * @return the configuration
	 */
	public CaTIES_ConfigurationProperties getConfiguration()
	{
		return configuration;
	}

	/** 
	 * Set the configuration.
	 * 
	 * @param configuration the configuration to set
	 */
	public void setConfiguration(CaTIES_ConfigurationProperties configuration)
	{
		// Later execute calls read credentials and the existing version from this object.
		this.configuration = configuration;
	}

}
