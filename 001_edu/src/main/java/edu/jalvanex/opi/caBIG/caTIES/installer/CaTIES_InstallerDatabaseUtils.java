/*
 * Provides the installer's database work through two layers. One layer uses plain JDBC connections
 * to the public or private server, chosen by DB_TYPE, to check connectivity and to create or drop
 * databases. The other layer builds CaTIES_DataSourceManager objects from the configured server
 * URL plus a database name, a mode and an hbm2ddl setting, and forces a session at once.
 * createDatabases creates the databases on the server level, and touchDatabases then opens each
 * one through Hibernate with "update". Static methods take the configuration as an argument, while
 * the session builders are instance methods that read the configuration held by the constructor.
 */
package edu.jalvanex.opi.caBIG.caTIES.installer;

import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManager;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * 
 * A utility class with installation related database methods.
 * 
 * 
 * 
 */
public class CaTIES_InstallerDatabaseUtils {

    private boolean isMySQL;

    public enum DB_TYPE {
        PRIVATE, PUBLIC
    };

    private Logger logger = Logger.getLogger(CaTIES_InstallerDatabaseUtils.class);

    private CaTIES_ConfigurationProperties configuration;

    /**
     * Keeps the configuration for the session builders. isMySQL is set from the prefix of the
     * public JDBC URL; a URL with any other prefix leaves it at its default of false.
     */
    public CaTIES_InstallerDatabaseUtils(CaTIES_ConfigurationProperties configuration) {
        this.configuration = configuration;
        if (configuration.getPublicJDBCURL().startsWith("jdbc:mysql")) {
            isMySQL = true;
        } else if (configuration.getPublicJDBCURL().startsWith("jdbc:oracle")) {
            isMySQL = false;
        }
    }

    /**
     * Applies mode, URL, credentials and the hbm2ddl setting to a new manager, then calls
     * getSession once. Connection or schema errors therefore surface here rather than on first
     * use. The caller owns the returned manager; touchDatabases calls destroy on each one.
     */
    public static CaTIES_DataSourceManager makeDataSourceManager(String jdbcUrl, String userName,
            String password, String hbm2ddlauto, CaTIES_DataSourceManager.MODE mode) {

        CaTIES_DataSourceManager dataSourceManager = new CaTIES_DataSourceManager();
        dataSourceManager.setCurrentMode(mode);
        dataSourceManager.setHibernateConnectionUrl(jdbcUrl);
        dataSourceManager.setHibernateUserName(userName);
        dataSourceManager.setHibernateUserPassword(password);
        dataSourceManager.setHibernateHbm2ddlAuto(hbm2ddlauto);
        // This statement is to force creation of the session
        dataSourceManager.getSession();
        return dataSourceManager;
    }

    /**
     * Builds a manager through makeDataSourceManager and returns only its session. The manager
     * itself is not returned, so the caller cannot destroy it through this method.
     */
    public static Session makeSession(String jdbcUrl, String userName, String password,
            String hbm2ddlauto, CaTIES_DataSourceManager.MODE mode) {
        Session session = null;

        CaTIES_DataSourceManager dataSourceManager = makeDataSourceManager(jdbcUrl, userName,
                password, hbm2ddlauto, mode);
        session = dataSourceManager.getSession();
        return session;
    }

    /**
     * The Comm and Client variants differ only in the MODE passed on: COMM here, CLIENT in the
     * Client variants. Each pair delegates to makePublicSession or makePrivateSession, which
     * builds the database URL.
     */
    public CaTIES_DataSourceManager makeCommPublicSession(String userName, String password,
            String databaseName, String hbm2ddlauto) {
        String url = configuration.getPublicJDBCURL() + "/" + databaseName;
        return makePublicSession(userName, password, databaseName, hbm2ddlauto,
                CaTIES_DataSourceManager.MODE.COMM);
    }

    public CaTIES_DataSourceManager makeCommPrivateSession(String userName, String password,
            String databaseName, String hbm2ddlauto) {
        String url = configuration.getPrivateJdbcUrl() + "/" + databaseName;
        return makePrivateSession(userName, password, databaseName, hbm2ddlauto,
                CaTIES_DataSourceManager.MODE.COMM);
    }

    public CaTIES_DataSourceManager makeClientPublicSession(String userName, String password,
            String databaseName, String hbm2ddlauto) {
        String url = configuration.getPublicJDBCURL() + "/" + databaseName;
        return makePublicSession(userName, password, databaseName, hbm2ddlauto,
                CaTIES_DataSourceManager.MODE.CLIENT);
    }

    public CaTIES_DataSourceManager makeClientPrivateSession(String userName, String password,
            String databaseName, String hbm2ddlauto) {
        String url = configuration.getPrivateJdbcUrl() + "/" + databaseName;
        return makePrivateSession(userName, password, databaseName, hbm2ddlauto,
                CaTIES_DataSourceManager.MODE.CLIENT);
    }

    public CaTIES_DataSourceManager makePublicSession(String userName, String password,
            String databaseName, String hbm2ddlauto, CaTIES_DataSourceManager.MODE mode) {
        String url = configuration.getPublicJDBCURL() + "/" + databaseName;
        return makeDataSourceManager(url, userName, password, hbm2ddlauto, mode);
    }

    public CaTIES_DataSourceManager makePrivateSession(String userName, String password,
            String databaseName, String hbm2ddlauto, CaTIES_DataSourceManager.MODE mode) {
        String url = configuration.getPrivateJdbcUrl() + "/" + databaseName;
        return makeDataSourceManager(url, userName, password, hbm2ddlauto, mode);
    }

    /**
     * Connects to the server-level URL with no database name, so that databases can be created or
     * dropped. The credentials come from the public or private set according to type.
     */
    private static Connection getConnection(CaTIES_ConfigurationProperties configuration,
            DB_TYPE type) throws SQLException, ClassNotFoundException {
        String dbUrl = null;
        String dbUsername = null;
        String dbPassword = null;
        if (type == DB_TYPE.PUBLIC) {
            dbUrl = configuration.getPublicJDBCURL();
            dbUsername = configuration.getPublicDatabaseUserName();
            dbPassword = configuration.getPublicDatabasePassword();
        } else if (type == DB_TYPE.PRIVATE) {
            dbUrl = configuration.getPrivateJdbcUrl();
            dbUsername = configuration.getPrivateDatabaseUserName();
            dbPassword = configuration.getPrivateDatabasePassword();
        }

        // Register JDBC driver
        if (dbUrl.startsWith("jdbc:mysql")) {
            // The driver class is loaded only for the mysql and oracle prefixes. A
            // ClassNotFoundException means that driver is not on the classpath.
            Class.forName("com.mysql.jdbc.Driver");
        } else if (dbUrl.startsWith("jdbc:oracle")) {
            Class.forName("oracle.jdbc.driver.OracleDriver");
        }
        Connection conn = null;
        // The caller owns the returned connection and must close it.
        conn = DriverManager.getConnection(dbUrl, dbUsername, dbPassword);
        return conn;

    }

    /**
     * Opens and closes one connection to the public server and then one to the private server. If
     * the public server fails, the private server is never tried, and the exception tells which
     * check failed.
     */
    public static void checkDBConnection(CaTIES_ConfigurationProperties configuration)
        throws SQLException,
            ClassNotFoundException {

        Connection connection = getConnection(configuration, DB_TYPE.PUBLIC);
        connection.close();
        connection = getConnection(configuration, DB_TYPE.PRIVATE);
        connection.close();
    }

    /**
     * CTRM and the _TEST databases of CTRM, public and private are dropped and recreated, so their
     * contents are lost on each run. TIES_PUBLIC, TIES_PRIVATE and TIES_CTRM_HUB(_TEST) are kept if
     * they already exist.
     */
    public static void createDatabases(CaTIES_ConfigurationProperties configuration)
        throws SQLException,
            ClassNotFoundException {

        // TIES_CTRM in public and TIES_CTRM Test in public
        createDatabase(configuration, DB_TYPE.PUBLIC, "TIES_CTRM", true);
        // Only TIES_CTRM and TIES_CTRM_TEST are created on the public server with dropExisting
        // true, so both start empty on every call.
        createDatabase(configuration, DB_TYPE.PUBLIC, "TIES_CTRM_TEST", true);

        // TIES_PUBLIC in public and TIES_PRIVATE in private
        // TIES_PUBLIC_TEST in public and TIES_PRIVATE_TEST in private
        createDatabase(configuration, DB_TYPE.PUBLIC, "TIES_PUBLIC", false);
        // TIES_PUBLIC and TIES_PRIVATE pass dropExisting false, so existing data in them survives
        // a rerun.
        createDatabase(configuration, DB_TYPE.PRIVATE, "TIES_PRIVATE", false);

        // The two test databases of public and private are dropped and recreated on every run.
        createDatabase(configuration, DB_TYPE.PUBLIC, "TIES_PUBLIC_TEST", true);
        createDatabase(configuration, DB_TYPE.PRIVATE, "TIES_PRIVATE_TEST", true);

        // TIES_CTRM_HUB and TIES_CTRM_HUB_TEST in private, which touchDatabases opens too
        createDatabase(configuration, DB_TYPE.PRIVATE, "TIES_CTRM_HUB", false);
        // Each call opens its own connection, so a failure here leaves the databases created
        // before it in place.
        createDatabase(configuration, DB_TYPE.PRIVATE, "TIES_CTRM_HUB_TEST", false);
    }

    /**
     * Opens each database with hbm2ddl "update" and destroys its manager before opening the next.
     * Public databases use public credentials; private ones use private credentials. TIES_CTRM_HUB
     * and TIES_CTRM_HUB_TEST are opened on the private server, where createDatabases makes them.
     * A failure stops every database after it.
     */
    public static void touchDatabases(CaTIES_ConfigurationProperties conf) {

        // One instance serves every database below, so all URLs come from the same configuration.
        CaTIES_InstallerDatabaseUtils sessionCreater =
                new CaTIES_InstallerDatabaseUtils(conf);

        CaTIES_DataSourceManager sessionF = null;
        System.out.println("Updating structure for TIES_CTRM");

        // Every database is opened in CLIENT mode with hbm2ddl "update", which lets Hibernate
        // alter the schema to match the mappings without dropping data.
        sessionF =
                sessionCreater.makeClientPublicSession(conf.getPublicDatabaseUserName(), conf
                        .getPublicDatabasePassword(), "TIES_CTRM", "update");
        // The manager is destroyed before the next one is made, so at most one database is open at
        // a time.
        sessionF.destroy();
        System.out.println("Updating structure for TIES_CTRM_TEST");

        sessionF =
                sessionCreater.makeClientPublicSession(conf.getPublicDatabaseUserName(), conf
                        .getPublicDatabasePassword(), "TIES_CTRM_TEST", "update");
        sessionF.destroy();
        System.out.println("Updating structure for TIES_PUBLIC");
        sessionF =
                sessionCreater.makeClientPublicSession(conf.getPublicDatabaseUserName(), conf
                        .getPublicDatabasePassword(), "TIES_PUBLIC", "update");
        sessionF.destroy();
        System.out.println("Updating structure for TIES_PUBLIC_TEST");
        sessionF =
                sessionCreater.makeClientPublicSession(conf.getPublicDatabaseUserName(), conf
                        .getPublicDatabasePassword(), "TIES_PUBLIC_TEST", "update");
        sessionF.destroy();
        System.out.println("Updating structure for  TIES_PRIVATE");
        sessionF =
                sessionCreater.makeClientPrivateSession(conf.getPrivateDatabaseUserName(), conf
                        .getPrivateDatabasePassword(), "TIES_PRIVATE", "update");
        sessionF.destroy();
        System.out.println("Updating structure for  TIES_PRIVATE_TEST");
        sessionF =
                sessionCreater.makeClientPrivateSession(conf.getPrivateDatabaseUserName(), conf
                        .getPrivateDatabasePassword(), "TIES_PRIVATE_TEST", "update");
        sessionF.destroy();



        // The hub databases use the private URL and private credentials, matching where
        // createDatabases puts them.
        System.out.println("Updating structure for  TIES_CTRM_HUB");
        sessionF =
                sessionCreater.makeClientPrivateSession(conf.getPrivateDatabaseUserName(), conf
                        .getPrivateDatabasePassword(), "TIES_CTRM_HUB", "update");
        sessionF.destroy();
        System.out.println("Updating structure for  TIES_CTRM_HUB_TEST");
        sessionF =
                sessionCreater.makeClientPrivateSession(conf.getPrivateDatabaseUserName(), conf
                        .getPrivateDatabasePassword(), "TIES_CTRM_HUB_TEST", "update");
        sessionF.destroy();

    }

    /**
     * Works on a server-level connection from getConnection. When dropExisting is true the
     * database is dropped first, so it is always rebuilt empty.
     */
    public static void createDatabase(CaTIES_ConfigurationProperties configuration, DB_TYPE type,
            String dbName, boolean dropExisting) throws SQLException, ClassNotFoundException {
        Connection conn = getConnection(configuration, type);
        // Closing the connection closes its statements, also when one of them fails.
        try {
        
        // if flag is true.
        // Drop the database if exists and create new database.
        if (dropExisting) {
            
            Statement dropStmt = conn.createStatement();
            System.out.println("Dropping database " + dbName + " if exists.");
          //use drop database syntax to drop a  database.
            String dropSql = "DROP DATABASE IF EXISTS " + dbName;
            dropStmt.execute(dropSql);
            System.out.println("Database " + dbName + " dropped successfully...");
            dropStmt.close();
        }

        // database will be created if not exists
        // if database exists then returns without error.
        Statement stmt = conn.createStatement();
        System.out.println("Creating database " + dbName + " if not exists.");
        // dbName is placed into the SQL text as it is, so it must be a valid unquoted database
        // name. IF NOT EXISTS makes a repeated call on an existing database finish without error.
        String sql = "CREATE DATABASE IF NOT EXISTS " + dbName;

        stmt.executeUpdate(sql);
        System.out.println("Database " + dbName + " created successfully...");
        stmt.close();

        } finally {
            // The connection is closed in finally, which also closes its statements when execute
            // or executeUpdate throws.
            conn.close();
        }
    }

}
