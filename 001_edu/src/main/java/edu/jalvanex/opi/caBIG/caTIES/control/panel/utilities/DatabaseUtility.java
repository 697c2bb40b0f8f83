/*
 * Gives cleanup utilities lazily built access to two databases, a private one and a public one,
 * each through its own data source manager and middle tier. Both use the configured dialect and
 * driver, but each has its own URL and credentials. Each tier is created on first request and
 * cached until destroy releases it; the next request after that builds it again.
 */
package edu.jalvanex.opi.caBIG.caTIES.control.panel.utilities;

import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManager;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_DataImportMiddleTier;

public abstract class DatabaseUtility extends AbstractUtility{
	
	private CaTIES_DataSourceManager pvtDataSourceManager;
	private CaTIES_DataImportMiddleTier pvtMT;
	
	private CaTIES_DataSourceManager pubDataSourceManager;
	private CaTIES_DataImportMiddleTier pubMT;
	
	public DatabaseUtility(CaTIES_ConfigurationProperties conf) {
		super(conf);
	}
	
	/**
	 * The hbm2ddl value matters only on the first call; once pvtMT exists, later calls return it
	 * whatever value is passed.
	 */
	protected CaTIES_DataImportMiddleTier getPrivateMiddleTier(String hbm2ddl) {
		if(pvtMT == null){
			String hibernateDialect = conf.getDatabaseDialect();
			String hibernateDriver = conf.getDatabaseDriver();
			String hibernateHbm2ddl = hbm2ddl;
			String databaseUrl = conf.getCompletePrivateDatabaseUrl(false);
			String databaseUsername = conf.getPrivateDatabaseUserName();
			String databasePassword = conf.getPrivateDatabasePassword();
			
			pvtDataSourceManager = buildDataSourceManager(hibernateDialect, hibernateDriver,
					hibernateHbm2ddl, databaseUrl, databaseUsername, databasePassword);
			
			pvtMT = new CaTIES_DataImportMiddleTier(pvtDataSourceManager);
		}
		
		return pvtMT;

	}
	
	/**
	 * Same caching rule as the private tier: hbm2ddl is used only while pubMT is still null.
	 */
	protected CaTIES_DataImportMiddleTier getPublicMiddleTier(String hbm2ddl) {
		if(pubMT == null){
			String hibernateDialect = conf.getDatabaseDialect();
			String hibernateDriver = conf.getDatabaseDriver();
			String hibernateHbm2ddl = hbm2ddl;
			String databaseUrl = conf.getCompletePublicDatabaseUrl(false);
			String databaseUsername = conf.getPublicDatabaseUserName();
			String databasePassword = conf.getPublicDatabasePassword();
			
			pubDataSourceManager = buildDataSourceManager(hibernateDialect, hibernateDriver,
					hibernateHbm2ddl, databaseUrl, databaseUsername, databasePassword);
			
			pubMT = new CaTIES_DataImportMiddleTier(pubDataSourceManager);
		}
		
		return pubMT;

	}
	
	/**
	 * When this call creates the tier, the data source manager gets a null hbm2ddl setting.
	 */
	protected CaTIES_DataImportMiddleTier getPrivateMiddleTier() {
		return getPrivateMiddleTier(null);
	}
	
	protected CaTIES_DataImportMiddleTier getPublicMiddleTier() {
		return getPublicMiddleTier(null);
	}
	
	
	/**
	 * Each manager is set to CLIENT mode with SQL logging turned off.
	 */
	protected CaTIES_DataSourceManager buildDataSourceManager(String hibernateDialect, String hibernateDriver,
			String hibernateHbm2ddl, String databaseUrl, String databaseUsername, String databasePassword)
	{
		CaTIES_DataSourceManager dataSourceManager = new CaTIES_DataSourceManager();
		dataSourceManager.setCurrentMode(CaTIES_DataSourceManager.MODE.CLIENT);
		dataSourceManager.setHibernateDialect(hibernateDialect);
		dataSourceManager.setHibernateDriver(hibernateDriver);
		dataSourceManager.setHibernateConnectionUrl(databaseUrl);
		dataSourceManager.setHibernateUserName(databaseUsername);
		dataSourceManager.setHibernateUserPassword(databasePassword);
		dataSourceManager.setHibernateHbm2ddlAuto(hibernateHbm2ddl);
		dataSourceManager.setHibernateShowSql("false");
		
		return dataSourceManager;
	}
	
	
	/**
	 * Each side is destroyed only if its manager exists, and its middle tier is dropped with it,
	 * so the next getter call rebuilds both.
	 */
	protected void destroy() {
		if(this.pvtDataSourceManager != null){
			this.pvtDataSourceManager.destroy();
			this.pvtDataSourceManager = null;
			this.pvtMT = null;
		}
		if(this.pubDataSourceManager != null){
			this.pubDataSourceManager.destroy();
			this.pubDataSourceManager = null;
			this.pubMT = null;
		}
	}
	
}
