/*
 * Holds the settings of one node installation in a single shared instance that the installer fills
 * through setters and its tasks read back through getters. Most values are stored and returned
 * unchanged. A few getters derive their result instead: the driver and dialect fall back on the
 * public URL's prefix, the complete database URLs append a database name to a server URL, and the
 * index location switches to the test index. The registration values are filled in order across
 * tasks. The spoke organization, address and administrator are set before the set-up task, which
 * then adds the private key and the hub's answer that the certificate-writing task reads.
 */
package edu.jalvanex.opi.caBIG.caTIES.installer;

import edu.jalvanex.opi.caBIG.caTIES.database.comm.AddressImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.UserImpl;

import java.security.PrivateKey;
import java.util.Map;

/**
 * The settings of one node installation, shared by the installer, its tasks and the control panel.
 * Database URLs are held as server URLs (jdbc:mysql://host:port); the complete URLs add the
 * database name, with _TEST for the test databases.
 */
public class CaTIES_ConfigurationProperties {

	/**
	 * Created on the first getInstance call and never replaced, so every caller shares the same
	 * settings.
	 */
	private static CaTIES_ConfigurationProperties instance;

	/**
	 * The map is stored and returned as the same reference, so a change made through any holder is
	 * seen by all the others.
	 */
	private Map<String, Object> settings;

	private String installationDirectoryPath;
	private String existingInstallationVersion;
	/**
	 * A server URL without a database name. It is the base for both the public and the CTRM
	 * database URLs, and its prefix picks the Oracle or MySQL defaults.
	 */
	private String publicJDBCURL;
	private String publicDatabaseUserName;
	private String publicDatabasePassword;
	/**
	 * The base for the private database URL only; its getter is getPrivateJdbcUrl.
	 */
	private String privateJDBCURL;
	private String privateDatabaseUserName;
	private String privateDatabasePassword;
	/**
	 * Null means the getter derives the driver from the public URL.
	 */
	private String databaseDriver;
	/**
	 * Null means the getter derives the dialect from the public URL.
	 */
	private String databaseDialect;
	/**
	 * False until set, and only an explicit TRUE turns it on.
	 */
	private boolean useEmbeddedMySQL;

	private String mmtxLocation;
	private String JMSURI;
	/**
	 * Sleep durations are kept as the strings entered, such as "60000", and are not parsed here.
	 */
	private String HL7ImporterSleepDuration;
	private String HL7ImporterDirectory;
	private String delimImporterSleepDuration;
	private String delimImporterDirectory;
	private String deidentifierClassName;
	private String deidBatchSize;
	private String deidSleepDuration;
	private String deIDHomeDirectory;
	private String coderSleepDuration;
	private String coderTerminology;
	private String coderProcesses;
	private String indexerSleepDuration;
	/**
	 * The production index path; the test path is derived from it on request.
	 */
	private String indexLocation;

	/**
	 * Registration objects are held by reference, and the set-up task changes the spoke
	 * organization and the administrator in place.
	 */
	private OrganizationImpl spokeOrg;
	private AddressImpl address;
	private UserImpl admin;
	private PrivateKey spokePrivateKey;
	private OrganizationImpl registeredHubOrg;

	/**
	 * Synchronized so that two threads calling at the same time cannot each create an instance.
	 */
	public static synchronized CaTIES_ConfigurationProperties getInstance() {
		if (instance == null)
			instance = new CaTIES_ConfigurationProperties();
		return instance;
	}

	/**
	 * A null or non-Oracle URL gives false, so the MySQL defaults apply until an Oracle URL is
	 * set.
	 */
	private static boolean isOracle(String url) {
		return url != null && url.startsWith("jdbc:oracle");
	}

	/** The driver read from an existing configuration, else the one the public URL names. */
	public String getDatabaseDriver() {
		if (databaseDriver != null)
			return databaseDriver;
		return isOracle(publicJDBCURL) ? "oracle.jdbc.driver.OracleDriver" : "com.mysql.jdbc.Driver";
	}

	public String getDatabaseDialect() {
		if (databaseDialect != null)
			return databaseDialect;
		return isOracle(publicJDBCURL) ? "org.hibernate.dialect.Oracle10gDialect" : "org.hibernate.dialect.MySQLDialect";
	}

	public String getCompleteCTRMDatabaseUrl(boolean forTest) {
		return publicJDBCURL + "/TIES_CTRM" + (forTest ? "_TEST" : "");
	}

	public String getCompletePublicDatabaseUrl(boolean forTest) {
		return publicJDBCURL + "/TIES_PUBLIC" + (forTest ? "_TEST" : "");
	}

	/**
	 * Uses the private server URL, so the private database can sit on another host than the public
	 * and CTRM databases.
	 */
	public String getCompletePrivateDatabaseUrl(boolean forTest) {
		return privateJDBCURL + "/TIES_PRIVATE" + (forTest ? "_TEST" : "");
	}

	/** The production index, or the test index beside it. */
	public String getIndexLocation(boolean forTest) {
		// Every PRODINDEX in the path is replaced; a path without it gives the test run the
		// production path. A null location stays null either way.
		if (forTest && indexLocation != null)
			return indexLocation.replace("PRODINDEX", "TESTINDEX");
		return indexLocation;
	}

	public Map<String, Object> getSettings() {
		return settings;
	}

	public void setSettings(Map<String, Object> settings) {
		this.settings = settings;
	}

	public String getInstallationDirectoryPath() {
		return installationDirectoryPath;
	}

	public void setInstallationDirectoryPath(String installationDirectoryPath) {
		this.installationDirectoryPath = installationDirectoryPath;
	}

	public String getExistingInstallationVersion() {
		return existingInstallationVersion;
	}

	public void setExistingInstallationVersion(String existingInstallationVersion) {
		this.existingInstallationVersion = existingInstallationVersion;
	}

	public String getPublicJDBCURL() {
		return publicJDBCURL;
	}

	public void setPublicJDBCURL(String publicJDBCURL) {
		this.publicJDBCURL = publicJDBCURL;
	}

	public String getPublicDatabaseUserName() {
		return publicDatabaseUserName;
	}

	public void setPublicDatabaseUserName(String publicDatabaseUserName) {
		this.publicDatabaseUserName = publicDatabaseUserName;
	}

	public String getPublicDatabasePassword() {
		return publicDatabasePassword;
	}

	public void setPublicDatabasePassword(String publicDatabasePassword) {
		this.publicDatabasePassword = publicDatabasePassword;
	}

	public String getPrivateJdbcUrl() {
		return privateJDBCURL;
	}

	public void setPrivateJDBCURL(String privateJDBCURL) {
		this.privateJDBCURL = privateJDBCURL;
	}

	public String getPrivateDatabaseUserName() {
		return privateDatabaseUserName;
	}

	public void setPrivateDatabaseUserName(String privateDatabaseUserName) {
		this.privateDatabaseUserName = privateDatabaseUserName;
	}

	public String getPrivateDatabasePassword() {
		return privateDatabasePassword;
	}

	public void setPrivateDatabasePassword(String privateDatabasePassword) {
		this.privateDatabasePassword = privateDatabasePassword;
	}

	public void setDatabaseDriver(String databaseDriver) {
		this.databaseDriver = databaseDriver;
	}

	public void setDatabaseDialect(String databaseDialect) {
		this.databaseDialect = databaseDialect;
	}

	public boolean isUseEmbeddedMySQL() {
		return useEmbeddedMySQL;
	}

	/** A missing setting (null) means no embedded MySQL. */
	public void setUseEmbeddedMySQL(Boolean useEmbeddedMySQL) {
		// A Boolean is taken so that a setting missing from a map (null) is accepted; null and
		// FALSE both leave it off.
		this.useEmbeddedMySQL = Boolean.TRUE.equals(useEmbeddedMySQL);
	}

	public void setMmtxLocation(String mmtxLocation) {
		this.mmtxLocation = mmtxLocation;
	}

	public String getJMSURI() {
		return JMSURI;
	}

	public void setJMSURI(String jmsuri) {
		JMSURI = jmsuri;
	}

	public String getHL7ImporterSleepDuration() {
		return HL7ImporterSleepDuration;
	}

	public void setHL7ImporterSleepDuration(String duration) {
		HL7ImporterSleepDuration = duration;
	}

	public String getHL7ImporterDirectory() {
		return HL7ImporterDirectory;
	}

	public void setHL7ImporterDirectory(String directory) {
		HL7ImporterDirectory = directory;
	}

	public String getDelimImporterSleepDuration() {
		return delimImporterSleepDuration;
	}

	public void setDelimImporterSleepDuration(String duration) {
		delimImporterSleepDuration = duration;
	}

	public String getDelimImporterDirectory() {
		return delimImporterDirectory;
	}

	public void setDelimImporterDirectory(String directory) {
		delimImporterDirectory = directory;
	}

	public String getDeidentifierClassName() {
		return deidentifierClassName;
	}

	public void setDeidentifierClassName(String deidentifierClassName) {
		this.deidentifierClassName = deidentifierClassName;
	}

	public void setDeidBatchSize(String deidBatchSize) {
		this.deidBatchSize = deidBatchSize;
	}

	public String getDeidSleepDuration() {
		return deidSleepDuration;
	}

	public void setDeidSleepDuration(String deidSleepDuration) {
		this.deidSleepDuration = deidSleepDuration;
	}

	public String getDeIDHomeDirectory() {
		return deIDHomeDirectory;
	}

	public void setDeIDHomeDirectory(String deIDHomeDirectory) {
		this.deIDHomeDirectory = deIDHomeDirectory;
	}

	public String getCoderSleepDuration() {
		return coderSleepDuration;
	}

	public void setCoderSleepDuration(String coderSleepDuration) {
		this.coderSleepDuration = coderSleepDuration;
	}

	public void setCoderTerminology(String coderTerminology) {
		this.coderTerminology = coderTerminology;
	}

	public void setCoderProcesses(String coderProcesses) {
		this.coderProcesses = coderProcesses;
	}

	public String getIndexerSleepDuration() {
		return indexerSleepDuration;
	}

	public void setIndexerSleepDuration(String indexerSleepDuration) {
		this.indexerSleepDuration = indexerSleepDuration;
	}

	public void setIndexLocation(String indexLocation) {
		this.indexLocation = indexLocation;
	}

	public OrganizationImpl getSpokeOrg() {
		return spokeOrg;
	}

	public void setSpokeOrg(OrganizationImpl spokeOrg) {
		this.spokeOrg = spokeOrg;
	}

	public AddressImpl getAddress() {
		return address;
	}

	public void setAddress(AddressImpl address) {
		this.address = address;
	}

	public UserImpl getAdmin() {
		return admin;
	}

	public void setAdmin(UserImpl admin) {
		this.admin = admin;
	}

	/** The spoke's private key, made when the organization registers; it never leaves the node. */
	public PrivateKey getSpokePrivateKey() {
		return spokePrivateKey;
	}

	public void setSpokePrivateKey(PrivateKey spokePrivateKey) {
		this.spokePrivateKey = spokePrivateKey;
	}

	/** The hub's answer to the registration: the hub with the registered spoke below it. */
	public OrganizationImpl getRegisteredHubOrg() {
		return registeredHubOrg;
	}

	public void setRegisteredHubOrg(OrganizationImpl registeredHubOrg) {
		this.registeredHubOrg = registeredHubOrg;
	}
}
