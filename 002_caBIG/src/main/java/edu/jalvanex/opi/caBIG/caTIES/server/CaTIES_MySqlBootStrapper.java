/*
 * Creates, removes and checks two MySQL databases, CATIESPUBLIC and CATIESPRIVATE, their tables,
 * seed rows and the caties account, driven by one command-line word. The constructor first locates
 * a MySQL grid data service factory through an OGSA-DAI registry and creates one service instance
 * from it. It then dispatches on the argument: grant or revoke the account, create the databases,
 * create the tables, insert seed rows, drop everything, or run a row-count check. Most methods
 * build a SQL string, wrap it in an SQLUpdate or SQLQuery, run it on the shared service field and
 * log the output. Every method that runs SQL catches its own exceptions, so a failed step is
 * logged and the next call still runs. Commands are separate runs: table needs the databases from
 * database, and data needs the tables from table.
 */
package edu.jalvanex.opi.caBIG.caTIES.server;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_PropertyLoader;
import edu.jalvanex.opi.caBIG.common.CaBIG_UUIdGenerator;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import uk.org.ogsadai.client.toolkit.ActivityOutput;
import uk.org.ogsadai.client.toolkit.GridDataService;
import uk.org.ogsadai.client.toolkit.GridDataServiceFactory;
import uk.org.ogsadai.client.toolkit.GridServiceMetaData;
import uk.org.ogsadai.client.toolkit.Response;
import uk.org.ogsadai.client.toolkit.ServiceFetcher;
import uk.org.ogsadai.client.toolkit.ServiceGroupRegistry;
import uk.org.ogsadai.client.toolkit.activity.sql.SQLQuery;
import uk.org.ogsadai.client.toolkit.activity.sql.SQLUpdate;
import uk.org.ogsadai.service.OGSADAIConstants;

/**
 * main creates one instance per run and discards it; the whole command runs inside the
 * constructor, and only the grid handles are kept as fields.
 */
public class CaTIES_MySqlBootStrapper {
    /**
     * main sets this logger to DEBUG, so the "Performing SQL update" lines reach the console
     * appender that BasicConfigurator installs; at INFO only the update results and fatal lines
     * would show.
     */
    private static final Logger logger = Logger.getLogger(CaTIES_MySqlBootStrapper.class);
    private CaTIES_PropertyLoader propertyLoader = null;
    /**
     * Looked up from the registry.handle system property and read only while
     * openDataBaseConnectivity searches it for a factory.
     */
    private ServiceGroupRegistry registry = null;
    /**
     * Holds the first registered factory whose handle contains MYSQL after upper-casing; it stays
     * null if none matches, and then no service is created.
     */
    private GridDataServiceFactory factory = null;
    /**
     * Shared by every SQL method except jdbcTest. It is set in openDataBaseConnectivity and
     * destroyed in closeDataBaseConnectivity, so every perform call has to fall between those two.
     * If it stays null, each method's perform call throws a NullPointerException into that
     * method's own catch.
     */
    private GridDataService service = null;
    /**
     * Seed names for CATIES_ORGANIZATION. populateCaTIEsOrganization inserts one row per entry, so
     * these two entries give two rows, each with a fresh OID and a NULL PID.
     */
    private static final String[] organizationNames = {"Northbrook Institute","Eastvale Institute"};
    /**
     * This list drives both dropTables and populateCaTIEsTables. A table must be listed here to be
     * dropped by "drop" and to get a row in CATIES_TABLE by "data". Drops and inserts follow this
     * order. 20 entries give 20 rows.
     */
    private static final String[] tableNames = {"CATIESPUBLIC.CATIES_TABLE",
                                                "CATIESPUBLIC.CATIES_RELATIONSHIP",
                                                "CATIESPUBLIC.CATIES_RELATION",
                                                "CATIESPUBLIC.CATIES_ORGANIZATION",
                                                "CATIESPUBLIC.CATIES_STUDY",
                                                "CATIESPUBLIC.CATIES_RESEARCHER",
                                                "CATIESPUBLIC.CATIES_RESEARCH_CONTEXT",
                                                "CATIESPUBLIC.CATIES_QUERY",
                                                "CATIESPUBLIC.CATIES_ORDER",
                                                "CATIESPUBLIC.CATIES_ORDER_ITEM",
                                                "CATIESPUBLIC.CATIES_SPR",
                                                "CATIESPUBLIC.CATIES_SECTION",
                                                "CATIESPUBLIC.CATIES_SPECIMEN",
                                                "CATIESPUBLIC.CATIES_TOPOLOGY",
                                                "CATIESPUBLIC.CATIES_DX",
                                                "CATIESPUBLIC.CATIES_OBX",
                                                "CATIESPUBLIC.CATIES_CONCEPT",
                                                "CATIESPUBLIC.CATIES_CONCEPT_LUT",
                                                "CATIESPRIVATE.CATIES_PATIENT",
                                                "CATIESPRIVATE.CATIES_SPR"};

    /**
     * Entry point: sets up console logging, then lets the constructor do the work. The grid
     * connection needs the registry.handle system property. The two test commands also need the
     * mysql.bootstrapper.* properties.
     */
    public static void main(String[] args)
    {
    	// BasicConfigurator attaches a console appender to the root logger; without an appender,
    	// log4j would print none of the messages below.
    	BasicConfigurator.configure();
    	// Only this class's logger is forced to DEBUG; loggers of the grid toolkit keep whatever
    	// level the root logger has.
    	logger.setLevel(Level.DEBUG);
        // The instance is not kept; the constructor has already run the command and closed the
        // service by the time it returns.
        new CaTIES_MySqlBootStrapper(args);
    }

    /**
     * Opens the grid data service, runs the command named by args[0], then destroys the service.
     * The service is opened before the argument is checked, so a bad argument still creates and
     * destroys a service instance. Matching is exact and case-sensitive: "Drop" or "drop " falls
     * through to usage. The called methods catch their own errors, so this catch sees only
     * failures in this body, such as the property loader's constructor throwing.
     */
    public CaTIES_MySqlBootStrapper(String[] args) {
        try
        {
            propertyLoader = new CaTIES_PropertyLoader();
            // Runs for every command, including usage and jdbctest; jdbctest runs its count over a
            // plain JDBC connection instead of this service.
            openDataBaseConnectivity();
            // Exactly one word is accepted; no arguments or two arguments both print the usage
            // line.
            if(args.length != 1)
            {
                usage();
            }
            else if(args[0].equals("revoke"))
            {
                // Takes the account away: global privileges, grant option, the mysql.user row, its
                // mysql.db rows, then a privilege reload.
                removeCaTIEsUser();
            }
            else if(args[0].equals("grant"))
            {
                // Grants the account on both databases; this does not create the databases
                // themselves.
                createCaTIEsUser();
            }
            else if(args[0].equals("database"))
            {
                // Public first, then private. Both statements use IF NOT EXISTS, so running this
                // command again does not fail on databases that already exist.
                createCaTIEsPublicDatabase();
                createCaTIEsPrivateDatabase();
            }
            else if(args[0].equals("table"))
            {
                // CATIES_TABLE and the public CATIES_SPR use IF NOT EXISTS, but every other table
                // uses plain CREATE TABLE. A second run therefore sends CREATE statements for
                // tables that already exist, and MySQL rejects those. Each create method has its
                // own try, so the remaining tables are still attempted.
                createCaTIEsTable();
                createPublicTables();
                createPrivateTables();
            }
            else if(args[0].equals("data"))
            {
                // Both inserts need the tables from the table command. Each run adds rows again
                // rather than replacing them, because only the generated OID is a key.
                populateCaTIEsTables();
                populateCaTIEsOrganization();
            }
            else if(args[0].equals("drop"))
            {
                // Drops every table listed in tableNames, then both databases.
                dropDatabases();
            }
            else if(args[0].equals("ogsadaitest"))
            {
                // Needs mysql.bootstrapper.table, and optionally mysql.bootstrapper.query, as
                // system properties.
                ogsaDaiTest();
            }
            else if(args[0].equals("jdbctest"))
            {
                // Needs the driver, url, user, password and table properties, and opens its own
                // JDBC connection.
                jdbcTest();
            }
            else
            {
                // Any other single word lands here, including a known command spelled in a
                // different case.
                usage();
            }
            // Reached for every command unless the property loader throws first, because each
            // branch's methods catch their own exceptions.
            closeDataBaseConnectivity();
        }
        catch(Exception x)
        {
            x.printStackTrace();
        }
    }
    
    /**
     * Logs at fatal level so the message shows even if the logger level is raised. It only logs
     * and returns, and the constructor then goes on to close the service.
     */
    protected static void usage()
    {
        logger.fatal("\nUsage: java edu.jalvanex.opi.caBIG.caTIES.server.CaTIES_MySqlBootStrapper \n [ revoke | grant | database | table | data | drop | ogsadaitest | jdbctest ] ");
    }    

    /**
     * Checks the grid path by counting rows in the table named by mysql.bootstrapper.table, then
     * optionally runs the query in mysql.bootstrapper.query. After perform, each result is read
     * from the SQLQuery's own ResultSet. The first column of the last row is logged as a long.
     */
    protected  void ogsaDaiTest() 
    {
        try
        {
            // If the property is unset, StringBuffer appends the text null, which gives "select
            // count(*) from null"; that query fails and lands in the catch.
            String table = System.getProperty("mysql.bootstrapper.table");
            // The name is pasted into the SQL text as given, so it may carry a database prefix:
            // CATIESPUBLIC.CATIES_TABLE gives "select count(*) from CATIESPUBLIC.CATIES_TABLE".
            String sql = new StringBuffer("select count(*) from ")
                                 .append(table)
                                 .toString();
            logger.debug(new StringBuffer("\nPerforming SQL query: ")
                                 .append(sql)
                                 .toString());
            SQLQuery query = new SQLQuery(sql);
            // perform runs the activity on the service; the rows are then taken from the query
            // object, not from the returned Response.
            Response response = service.perform(query);
            ResultSet result = query.getResultSet();
            // -1 marks that no row was read. COUNT(*) returns one row, so a logged -1 means the
            // result set came back empty.
            long recordCount = -1;
            // The loop keeps only the last row's first column. For the count query that is the
            // single count, e.g. 20 for CATIES_TABLE after one data run.
            while(result.next())
            {
                recordCount = result.getLong(1);
            }
            logger.debug(new StringBuffer("Query returns successfully with ")
                                 .append(recordCount)
                                 .append(" records.")
                                 .toString());
            // Optional second query, whose first column must be readable as a long. For example,
            // "select count(*) from CATIESPUBLIC.CATIES_ORGANIZATION" logs 2 after one data run. A
            // first column holding non-numeric text makes getLong throw into the catch.
            sql = System.getProperty("mysql.bootstrapper.query");
            // Without the property, the method ends after the count query.
            if(sql != null)
            {
                 query = new SQLQuery(sql);
                 response = service.perform(query);
                 result = query.getResultSet();
                 recordCount = -1;
                 while(result.next())
                 {
                     recordCount = result.getLong(1);
                 }
                 logger.debug(new StringBuffer("Query returns successfully with ")
                                      .append(recordCount)
                                      .append(" records.")
                                      .toString());
            }
        }
        catch(Exception x)
        {
            x.printStackTrace();
        }
    }
    
    /**
     * Counts rows in the same configured table over a direct JDBC connection instead of the grid
     * service, so its count can be compared with ogsaDaiTest's for the same table. The driver
     * class, URL, user and password all come from mysql.bootstrapper.* system properties.
     */
    protected  void jdbcTest() 
    {
        try
        {
            String driver = System.getProperty("mysql.bootstrapper.driver");
            String url = System.getProperty("mysql.bootstrapper.url");
            String user = System.getProperty("mysql.bootstrapper.user");
            String password = System.getProperty("mysql.bootstrapper.password");
            String table = System.getProperty("mysql.bootstrapper.table");
            // Loading the driver class lets it register with DriverManager. A missing driver
            // property passes null, which makes Class.forName throw before any connection is
            // tried.
            Class.forName(driver);
            // Opened before the inner try, so a failed connect goes straight to the outer catch
            // and there is nothing to close.
            Connection connection = DriverManager.getConnection(url,user, password);
            // Closing the connection closes the statement, also when the count fails.
            try
            {
            String sql = new StringBuffer("select count(*) from ")
            .append(table)
            .toString();
            Statement statement = connection.createStatement();
            ResultSet rs = statement.executeQuery(sql);
            long recordCount = -1;
            // Same last-row rule as ogsaDaiTest: -1 remains only if no row came back.
            while(rs.next())
            {
                recordCount = rs.getLong(1);
            }
            // new StringBuffer(String) throws on null, so valueOf turns a missing table name into
            // the text null; by this point, though, the query has already run.
            logger.debug(new StringBuffer(String.valueOf(table))
    .append(" has ")
    .append(recordCount)
    .append(" records.")
    .toString());
     
            // Runs only when the count succeeded; after an exception, control skips to the finally
            // block.
            statement.close();
            }
            finally
            {
                connection.close();
            }
        }
        catch(Exception x)
        {
            x.printStackTrace();
        }
    }

    /**
     * Tables are dropped one by one before the databases. DROP DATABASE removes any tables left
     * inside, so both databases are dropped even if dropTables stopped early.
     */
    protected void dropDatabases()
    {
        // dropTables catches its own failure, so the two database drops below still run after a
        // failed table drop.
        dropTables();
        // Private before public; the two drops are independent and each uses IF EXISTS, so a
        // missing database is not an error.
        dropCaTIEsPrivateDatabase();
        dropCaTIEsPublicDatabase();
    }
    
    /**
     * None of these tables declares a foreign key, so creation order does not constrain
     * correctness. Each call catches its own failure, so one rejected CREATE does not stop the
     * rest. CATIESPUBLIC must already exist.
     */
    protected  void createPublicTables()
    {
        createCaTIEsRelationship();
        createCaTIEsRelation();
        createCaTIEsOrganization();
        createCaTIEsStudy();
        createCaTIEsResearcher();
        createCaTIEsResearchContext();
        createCaTIEsQuery();
        createCaTIEsOrder();
        createCaTIEsOrderItem();
        createCaTIEsSPR();
        createCaTIEsSection();
        createCaTIEsSpecimen();
        createCaTIEsTopology();
        createCaTIEsDX();
        createCaTIEsOBX();
        createCaTIEsConcept();
        createCaTIEsConceptLUT();
    }

    /**
     * Both tables go into CATIESPRIVATE, which the database command has to have created first.
     */
    protected  void createPrivateTables()
    {
        createCaTIEsIdentifiedPatient();
        createCaTIEsIdentifiedSPR();
    }
    
    /**
     * IF NOT EXISTS lets this run again without an error when CATIESPUBLIC is already there.
     */
    protected  void createCaTIEsPublicDatabase()
    {
        try
        {
            String sqlString = "";
            sqlString = new StringBuffer(sqlString)
                            .append("CREATE DATABASE IF NOT EXISTS CATIESPUBLIC")
                            .toString();
            SQLUpdate update = new SQLUpdate(sqlString);
            logger.debug(new StringBuffer("Performing SQL update: ")
                                 .append(sqlString)
                                 .toString());
            // Runs on the shared grid data service; the activity's output is then read back and
            // logged at info level.
            service.perform(update);
            // The output is only logged, never inspected. Success or failure here is decided
            // solely by whether an exception reaches the catch.
            ActivityOutput output = update.getOutput();
            logger.info(new StringBuffer("Update results:\n")
                                  .append(output.getData())
                                  .toString());
        }
        catch(Exception x)
        {
            logger.fatal("createCaTIEsPublicDatabase FAILED.");
            x.printStackTrace();
        }
    }
    
    /**
     * Mirrors createCaTIEsPublicDatabase for CATIESPRIVATE. The two run in separate tries, so one
     * can succeed while the other fails.
     */
    protected  void createCaTIEsPrivateDatabase()
    {
        try
        {
            String sqlString = "";
            sqlString = new StringBuffer(sqlString)
                            .append("CREATE DATABASE IF NOT EXISTS CATIESPRIVATE")
                            .toString();
            SQLUpdate update = new SQLUpdate(sqlString);
            logger.debug(new StringBuffer("Performing SQL update: ")
                                 .append(sqlString)
                                 .toString());
            service.perform(update);
            ActivityOutput output = update.getOutput();
            logger.info(new StringBuffer("Update results:\n")
                                  .append(output.getData())
                                  .toString());
        }
        catch(Exception x)
        {
            logger.fatal("createCaTIEsPrivateDatabase FAILED.");
            x.printStackTrace();
        }
    }
    
    /**
     * IF EXISTS makes dropping an absent database a no-op. DROP DATABASE also removes every table
     * inside it, including any not listed in tableNames.
     */
    protected  void dropCaTIEsPublicDatabase()
    {
        try
        {
            String sqlString = "";
            sqlString = new StringBuffer(sqlString)
                            .append("DROP DATABASE IF EXISTS CATIESPUBLIC")
                            .toString();
            SQLUpdate update = new SQLUpdate(sqlString);
            logger.debug(new StringBuffer("Performing SQL update: ")
                                 .append(sqlString)
                                 .toString());
            service.perform(update);
            ActivityOutput output = update.getOutput();
            logger.info(new StringBuffer("Update results:\n")
                                  .append(output.getData())
                                  .toString());
        }
        catch(Exception x)
        {
            logger.fatal("dropCaTIEsPublicDatabase FAILED.");
            x.printStackTrace();
        }
    }
    
    /**
     * Runs before the public drop in dropDatabases, and removes CATIESPRIVATE.CATIES_PATIENT and
     * CATIESPRIVATE.CATIES_SPR if dropTables left them.
     */
    protected  void dropCaTIEsPrivateDatabase()
    {
        try
        {
            String sqlString = "";
            sqlString = new StringBuffer(sqlString)
                            .append("DROP DATABASE IF EXISTS CATIESPRIVATE")
                            .toString();
            SQLUpdate update = new SQLUpdate(sqlString);
            logger.debug(new StringBuffer("Performing SQL update: ")
                                 .append(sqlString)
                                 .toString());
            service.perform(update);
            ActivityOutput output = update.getOutput();
            logger.info(new StringBuffer("Update results:\n")
                                  .append(output.getData())
                                  .toString());
        }
        catch(Exception x)
        {
            logger.fatal("dropCaTIEsPrivateDatabase FAILED.");
            x.printStackTrace();
        }
    }

    /**
     * Grants the caties account, connecting from any host, all privileges on CATIESPUBLIC and then
     * on CATIESPRIVATE, one database per statement. Both statements share one try, so if the first
     * fails the second is skipped. The IDENTIFIED BY clause sets the account's password as part of
     * the grant.
     */
    protected  void createCaTIEsUser()
    {
        try
        {
            // Built in three pieces; the trailing spaces in the first two keep the words apart,
            // giving "GRANT ALL PRIVILEGES ON CATIESPUBLIC.* TO 'caties'@'%' IDENTIFIED BY ...".
            String sqlString = "";
            sqlString = new StringBuffer(sqlString)
                            .append("GRANT ALL PRIVILEGES ")
                            .toString();    
            sqlString = new StringBuffer(sqlString)
                            .append("ON CATIESPUBLIC.* TO 'caties'@'%' ")
                            .toString(); 
            // The host part '%' matches any client host, which is the same host value the revoke
            // and delete statements in removeCaTIEsUser target.
            sqlString = new StringBuffer(sqlString)
                            .append("IDENTIFIED BY 'CHANGE_ME_PASSWORD'")
                            .toString(); 
            SQLUpdate update = new SQLUpdate(sqlString);
            logger.debug(new StringBuffer("Performing SQL update: ")
                                 .append(sqlString)
                                 .toString());
            service.perform(update);
            ActivityOutput output = update.getOutput();
            logger.info(new StringBuffer("Update results:\n")
                                  .append(output.getData())
                                  .toString());
            // Reset to empty so that the second grant is built from scratch instead of being
            // appended to the first.
            sqlString = "";
            sqlString = new StringBuffer(sqlString)
                            .append("GRANT ALL PRIVILEGES ")
                            .toString();    
            sqlString = new StringBuffer(sqlString)
                            .append("ON CATIESPRIVATE.* TO 'caties'@'%' ")
                            .toString(); 
            sqlString = new StringBuffer(sqlString)
                            .append("IDENTIFIED BY 'CHANGE_ME_PASSWORD'")
                            .toString(); 
            update = new SQLUpdate(sqlString);
            logger.debug(new StringBuffer("Performing SQL update: ")
                                 .append(sqlString)
                                 .toString());
            // Reached only if the CATIESPUBLIC grant went through without an exception.
            service.perform(update);
            output = update.getOutput();
            logger.info(new StringBuffer("Update results:\n")
                                  .append(output.getData())
                                  .toString());
        }
        catch(Exception x)
        {
            logger.fatal("createCaTIEsUser FAILED.");
            x.printStackTrace();
        }
    }
    
    /**
     * Grants the caties account every privilege on every database (*.*) plus WITH GRANT OPTION,
     * wider than createCaTIEsUser's two per-database grants. The separate REVOKE GRANT OPTION in
     * removeCaTIEsUser undoes that option. On failure only the stack trace is printed; no fatal
     * line is logged.
     */
    protected void addCaTIESUser() {
        try
        {
            // A single literal statement, unlike the piecewise builds elsewhere, with the same '%'
            // host as the other account statements.
            String sql = "GRANT ALL PRIVILEGES ON *.* TO caties@'%' IDENTIFIED BY 'CHANGE_ME_PASSWORD' WITH GRANT OPTION";
            SQLUpdate update = new SQLUpdate(sql);
            logger.debug(new StringBuffer("Performing SQL update: ")
                                 .append(sql)
                                 .toString());
            service.perform(update);
            ActivityOutput output = update.getOutput();
            logger.info(new StringBuffer("Update results:\n")
                                  .append(output.getData())
                                  .toString());
        }
        catch(Exception x)
        {
            x.printStackTrace();
        }
    }

    /**
     * Removes the caties account from any host ('%'). The five statements run in order inside one
     * try. If one fails, the rest are skipped; for example, a failed REVOKE leaves the mysql.user
     * row in place.
     */
    protected  void removeCaTIEsUser()
    {
        try
        {            
            // REVOKE ALL PRIVILEGES ON *.* takes away the account's global privileges, such as
            // those addCaTIESUser grants.
            String sqlString = "";
            sqlString = new StringBuffer(sqlString)
                            .append("REVOKE ALL PRIVILEGES ON *.* ")
                            .toString();
            sqlString = new StringBuffer(sqlString)
                            .append("FROM 'caties'@'%'")
                            .toString();
            SQLUpdate update = new SQLUpdate(sqlString);
            logger.debug(new StringBuffer("Performing SQL update: ")
                                 .append(sqlString)
                                 .toString());
            service.perform(update);
            ActivityOutput output = update.getOutput();
            logger.info(new StringBuffer("Update results:\n")
                                  .append(output.getData())
                                  .toString());
            // ALL PRIVILEGES does not cover the grant option in MySQL, so it is revoked in its own
            // statement; this matters after addCaTIESUser, which grants WITH GRANT OPTION.
            sqlString = "";
            sqlString = new StringBuffer(sqlString)
                            .append("REVOKE GRANT OPTION ON *.* ")
                            .toString();
            sqlString = new StringBuffer(sqlString)
                            .append("FROM 'caties'@'%'")
                            .toString();
            update = new SQLUpdate(sqlString);
            logger.debug(new StringBuffer("Performing SQL update: ")
                                 .append(sqlString)
                                 .toString());
            service.perform(update);
            output = update.getOutput();
            logger.info(new StringBuffer("Update results:\n")
                                  .append(output.getData())
                                  .toString());

            // Deletes the account row straight from the grant table. The server does not apply
            // such direct edits until FLUSH PRIVILEGES at the end reloads the tables.
            sqlString = "";
            sqlString = new StringBuffer(sqlString)
                            .append("DELETE FROM mysql.user WHERE ")
                            .toString();
            sqlString = new StringBuffer(sqlString)
                            .append("User='caties' and Host='%'")
                            .toString();
            update = new SQLUpdate(sqlString);
            logger.debug(new StringBuffer("Performing SQL update: ")
                                 .append(sqlString)
                                 .toString());
            service.perform(update);
            output = update.getOutput();
            logger.info(new StringBuffer("Update results:\n")
                                  .append(output.getData())
                                  .toString());           
            
            // The grants on CATIESPUBLIC and CATIESPRIVATE are database-level rows, which the
            // revokes on *.* leave in mysql.db; they go the same way as the account row.
            update = new SQLUpdate("DELETE FROM mysql.db WHERE User=? and Host=?");
            // Bound parameters give the same values the mysql.user delete spells as literals: user
            // caties, host '%'. Unlike the other statements here, this one is not logged at debug
            // before it runs.
            update.setParameter(1, "caties");
            update.setParameter(2, "%");
            service.perform(update);
            output = update.getOutput();
            logger.info(new StringBuffer("Update results:\n")
                                  .append(output.getData())
                                  .toString());

            // Reloads the grant tables so the two direct DELETEs take effect; REVOKE applies
            // without it. This is skipped if any earlier statement threw.
            sqlString = "FLUSH PRIVILEGES";
            update = new SQLUpdate(sqlString);
            logger.debug(new StringBuffer("Performing SQL update: ")
                                 .append(sqlString)
                                 .toString());
            service.perform(update);
            output = update.getOutput();
            logger.info(new StringBuffer("Update results:\n")
                                  .append(output.getData())
                                  .toString());
        }
        catch(Exception x)
        {
            logger.fatal("removeCaTIEsUser FAILED.");
            x.printStackTrace();
        }
    }
    
    /**
     * Builds "CREATE TABLE CATIESPUBLIC.CATIES_RELATIONSHIP (OID VARCHAR(45) NOT NULL,NAME
     * VARCHAR(45) NOT NULL,PRIMARY KEY(OID)) TYPE = MyISAM" piece by piece and runs it. Like most
     * tables here it has no IF NOT EXISTS, so the table must not exist yet. Its catch logs a fatal
     * line and the stack trace.
     */
    protected  void createCaTIEsRelationship()
    {
        try
        {
            String sqlString = "";
            sqlString = new StringBuffer(sqlString)
                                 .append("CREATE TABLE CATIESPUBLIC.CATIES_RELATIONSHIP (")
                                 .toString();
            sqlString = new StringBuffer(sqlString)
                                .append("OID VARCHAR(45) NOT NULL,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                .append("NAME VARCHAR(45) NOT NULL,")
                                .toString();
            // No trailing comma after PRIMARY KEY, because the closing parenthesis follows; every
            // column piece before it ends with a comma.
            sqlString = new StringBuffer(sqlString)
                                 .append("PRIMARY KEY(OID)")
                                 .toString();
            // TYPE = MyISAM selects the MyISAM storage engine, which neither enforces foreign keys
            // nor supports transactions, so the ID columns pointing between tables are not checked
            // by the database.
            sqlString = new StringBuffer(sqlString)
                                .append(") TYPE = MyISAM")
                               .toString();
             SQLUpdate update = new SQLUpdate(sqlString);
             logger.debug(new StringBuffer("Performing SQL update: ")
                                                  .append(sqlString)
                                                  .toString());
            service.perform(update);
            ActivityOutput output = update.getOutput();
            logger.info(new StringBuffer("Update results:\n")
                                  .append(output.getData())
                                  .toString());
        }
        catch(Exception x)
        {
            logger.fatal("createCaTIEsRelationship FAILED.");
            x.printStackTrace();
        }
    }

    
    /**
     * Required columns are OID, RELATIONHSIP_ID, ENTITY_OID and ENTITY_TID. ENTITY_ROLE and the
     * integer columns X, Y and Z are nullable.
     */
    protected  void createCaTIEsRelation()
    {
        try
        {
            String sqlString = "";
            sqlString = new StringBuffer(sqlString)
                                 .append("CREATE TABLE CATIESPUBLIC.CATIES_RELATION (")
                                 .toString();
            sqlString = new StringBuffer(sqlString)
                                .append("OID VARCHAR(45) NOT NULL,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                .append("RELATIONHSIP_ID VARCHAR(45) NOT NULL,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                .append("ENTITY_OID VARCHAR(45) NOT NULL,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                .append("ENTITY_TID VARCHAR(45) NOT NULL,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                .append("ENTITY_ROLE VARCHAR(45),")
                                .toString();
            // X, Y and Z omit NOT NULL, so an insert may leave them out and they default to NULL.
            sqlString = new StringBuffer(sqlString)
                                .append("X INT,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                .append("Y INT,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                .append("Z INT,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                .append("PRIMARY KEY(OID)")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                .append(") TYPE = MyISAM")
                                .toString();
            SQLUpdate update = new SQLUpdate(sqlString);
            logger.debug(new StringBuffer("Performing SQL update: ")
                                 .append(sqlString)
                                 .toString());
            service.perform(update);
            ActivityOutput output = update.getOutput();
            logger.info(new StringBuffer("Update results:\n")
                                  .append(output.getData())
                                  .toString());
        }
        catch(Exception x)
        {
            // Only the fatal line is logged; unlike createCaTIEsRelationship, the exception's
            // message and stack trace are not printed. The same holds for the create methods
            // below, except createCaTIEsTable.
            logger.fatal("createCaTIEsRelation FAILED.");
        }
    }
    
    
    /**
     * NAME allows up to 250 characters and is required. PID is nullable, and
     * populateCaTIEsOrganization leaves it NULL because it sets only OID and NAME.
     */
    protected  void createCaTIEsOrganization()
    {
        try
        {
            String sqlString = "";
            sqlString = new StringBuffer(sqlString)
                            .append("CREATE TABLE CATIESPUBLIC.CATIES_ORGANIZATION (")
                            .toString();
            sqlString = new StringBuffer(sqlString)
                                .append("OID VARCHAR(45) NOT NULL,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("PID VARCHAR(45),")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                .append("NAME VARCHAR(250) NOT NULL,")
                                .toString();
            
            sqlString = new StringBuffer(sqlString)
                             .append("PRIMARY KEY(OID)")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                            .append(") TYPE = MyISAM")
                           .toString();
             SQLUpdate update = new SQLUpdate(sqlString);
             logger.debug(new StringBuffer("Performing SQL update: ")
                                  .append(sqlString)
                                  .toString());
             service.perform(update);
             ActivityOutput output = update.getOutput();
             logger.info(new StringBuffer("Update results:\n")
                                   .append(output.getData())
                                  .toString());
        }
        catch(Exception x)
        {
            logger.fatal("createCaTIEsOrganization FAILED.");
        }
    }
    
    /**
     * PROTOCOL is required and limited to 10 characters; TITLE is a required TEXT column of up to
     * 65,535 bytes.
     */
    protected  void createCaTIEsStudy()
    {
        try
        {
            String sqlString = "";
            sqlString = new StringBuffer(sqlString)
                                .append("CREATE TABLE CATIESPUBLIC.CATIES_STUDY (")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                               .append("OID VARCHAR(45) NOT NULL,")
                               .toString();
            sqlString = new StringBuffer(sqlString)
                                .append("PROTOCOL VARCHAR(10) NOT NULL,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                .append("TITLE TEXT NOT NULL,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                .append("PRIMARY KEY(OID)")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                .append(") TYPE = MyISAM")
                               .toString();
             SQLUpdate update = new SQLUpdate(sqlString);
             logger.debug(new StringBuffer("Performing SQL update: ")
                                  .append(sqlString)
                                  .toString());
             service.perform(update);
             ActivityOutput output = update.getOutput();
             logger.info(new StringBuffer("Update results:\n")
                                   .append(output.getData())
                                  .toString());
        }
        catch(Exception x)
        {
            logger.fatal("createCaTIEsStudy FAILED.");
        }
    }

    /**
     * LNAME is required; FNAME and MINITIAL are optional. All three allow up to 25 characters.
     */
    protected  void createCaTIEsResearcher()
    {
        try
        {
            String sqlString = "";
            sqlString = new StringBuffer(sqlString)
                                 .append("CREATE TABLE CATIESPUBLIC.CATIES_RESEARCHER (")
                                 .toString();
            sqlString = new StringBuffer(sqlString)
                                .append("OID VARCHAR(45) NOT NULL,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                .append("LNAME VARCHAR(25) NOT NULL,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                .append("FNAME VARCHAR(25),")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                .append("MINITIAL VARCHAR(25),")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                .append("PRIMARY KEY(OID)")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append(") TYPE = MyISAM")
                                .toString();
            SQLUpdate update = new SQLUpdate(sqlString);
            logger.debug(new StringBuffer("Performing SQL update: ")
                                 .append(sqlString)
                                 .toString());
            service.perform(update);
            ActivityOutput output = update.getOutput();
            logger.info(new StringBuffer("Update results:\n")
                                  .append(output.getData())
                                  .toString());
        }
        catch(Exception x)
        {
            logger.fatal("createCaTIEsResearcher FAILED.");
        }
    }
    
    
    /**
     * The three nullable ID columns, ORGANIZATION_ID, RESEARCHER_ID and STUDY_ID, are each 45
     * characters wide, the same width as every OID key, so any OID value fits.
     */
    protected  void createCaTIEsResearchContext()
    {
        try
        {
            String sqlString = "";
            sqlString = new StringBuffer(sqlString)
                                .append("CREATE TABLE CATIESPUBLIC.CATIES_RESEARCH_CONTEXT (")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                .append("OID VARCHAR(45) NOT NULL,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("ORGANIZATION_ID VARCHAR(45),")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                .append("RESEARCHER_ID VARCHAR(45),")
                                 .toString();
            sqlString = new StringBuffer(sqlString)
                                .append("STUDY_ID VARCHAR(45),")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                .append("PRIMARY KEY(OID)")
                               .toString();
            sqlString = new StringBuffer(sqlString)
                               .append(") TYPE = MyISAM")
                               .toString();
             SQLUpdate update = new SQLUpdate(sqlString);
             logger.debug(new StringBuffer("Performing SQL update: ")
                                  .append(sqlString)
                                  .toString());
             service.perform(update);
             ActivityOutput output = update.getOutput();
             logger.info(new StringBuffer("Update results:\n")
                                   .append(output.getData())
                                  .toString());
        }
        catch(Exception x)
        {
            logger.fatal("createCaTIEsResearchContext FAILED.");
        } 
    }
    
    
    /**
     * CONTEXT_ID matches the 45-character OID width. The SQL and XML text columns are TEXT, each
     * holding up to 65,535 bytes.
     */
    protected  void createCaTIEsQuery()
    {
        try
        {
            String sqlString = "";
            sqlString = new StringBuffer(sqlString)
                                .append("CREATE TABLE CATIESPUBLIC.CATIES_QUERY (")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("OID VARCHAR(45) NOT NULL,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("CONTEXT_ID VARCHAR(45),")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                .append("SQL_TEXT TEXT,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                .append("XML_TEXT TEXT,")
                               .toString();
            // QA_RANK is a plain nullable INT, the same as the QA_RANK column on CATIES_SPR.
            sqlString = new StringBuffer(sqlString)
                               .append("QA_RANK INT,")
                              .toString();
            sqlString = new StringBuffer(sqlString)
                               .append("PRIMARY KEY(OID)")
                              .toString();
            sqlString = new StringBuffer(sqlString)
                               .append(") TYPE = MyISAM")
                               .toString();
             SQLUpdate update = new SQLUpdate(sqlString);
             logger.debug(new StringBuffer("Performing SQL update: ")
                                  .append(sqlString)
                                  .toString());
             service.perform(update);
             ActivityOutput output = update.getOutput();
             logger.info(new StringBuffer("Update results:\n")
                                   .append(output.getData())
                                  .toString()); 
        }
        catch(Exception x)
        {
            logger.fatal("createCaTIEsQuery FAILED.");
        }
    }
    
    
    /**
     * Two nullable DATETIME columns and a free-text STATUS of up to 45 characters; nothing limits
     * STATUS to a fixed set of values.
     */
    protected  void createCaTIEsOrder()
    {
        try
        {
            String sqlString = "";
            sqlString = new StringBuffer(sqlString)
                                .append("CREATE TABLE CATIESPUBLIC.CATIES_ORDER (")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("OID VARCHAR(45) NOT NULL,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("CONTEXT_ID VARCHAR(45),")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                .append("SUBMISSION_DATE DATETIME,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                .append("COMPLETION_DATE DATETIME,")
                               .toString();
            sqlString = new StringBuffer(sqlString)
                              .append("STATUS VARCHAR(45),")
                              .toString();
            sqlString = new StringBuffer(sqlString)
                              .append("PRIMARY KEY(OID)")
                              .toString();
            sqlString = new StringBuffer(sqlString)
                              .append(") TYPE = MyISAM")
                             .toString();
            SQLUpdate update = new SQLUpdate(sqlString);
            logger.debug(new StringBuffer("Performing SQL update: ")
                                 .append(sqlString)
                                 .toString());
            service.perform(update);
            ActivityOutput output = update.getOutput();
            logger.info(new StringBuffer("Update results:\n")
                                  .append(output.getData())
                                 .toString());    
        }
        catch(Exception x)
        {
            logger.fatal("createCaTIEsOrder FAILED.");
        }
    }
    
    
    /**
     * Carries ORDER_ID, CONTEXT_ID and SPR_ID, all 45 characters wide and all nullable, with no
     * index on any of them.
     */
    protected  void createCaTIEsOrderItem()
    {
        try
        {
            String sqlString = "";
            sqlString = new StringBuffer(sqlString)
                                 .append("CREATE TABLE CATIESPUBLIC.CATIES_ORDER_ITEM (")
                                 .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("OID VARCHAR(45) NOT NULL,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("ORDER_ID VARCHAR(45),")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("CONTEXT_ID VARCHAR(45),")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("SPR_ID VARCHAR(45),")
                                .toString();
            // ORDER_SEQ has no uniqueness constraint, so two items with the same ORDER_ID may
            // share a sequence number.
            sqlString = new StringBuffer(sqlString)
                              .append("ORDER_SEQ INT,")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                              .append("STATUS VARCHAR(45),")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                              .append("PRIMARY KEY(OID)")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                              .append(") TYPE = MyISAM")
                             .toString();
            SQLUpdate update = new SQLUpdate(sqlString);            
            logger.debug(new StringBuffer("Performing SQL update: ")
                                  .append(sqlString)
                                  .toString());
            service.perform(update);
            ActivityOutput output = update.getOutput();
            logger.info(new StringBuffer("Update results:\n")
                                   .append(output.getData())
                                  .toString());
        }
        catch(Exception x)
        {
            logger.fatal("createCaTIEsOrderItem FAILED.");
        }
    }
    
    
    /**
     * Created in CATIESPRIVATE rather than CATIESPUBLIC, and holds MRN, name, DOB, SSN and
     * demographic columns, all nullable except OID. createCaTIEsUser grants CATIESPRIVATE in its
     * own statement.
     */
    protected  void createCaTIEsIdentifiedPatient()
    {
        try
        {
            String sqlString = "";
            sqlString = new StringBuffer(sqlString)
                                 .append("CREATE TABLE CATIESPRIVATE.CATIES_PATIENT (")
                                 .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("OID VARCHAR(45) NOT NULL,")
                                 .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("ORGANIZATION_ID VARCHAR(45),")
                                 .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("DEIDENTIFIED_ID VARCHAR(45),")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("MRN VARCHAR(45),")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("LNAME VARCHAR(25),")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("FNAME VARCHAR(25),")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                .append("MINITIAL VARCHAR(25),")
                               .toString();
            sqlString = new StringBuffer(sqlString)
                              .append("OLNAME VARCHAR(25),")
                             .toString();
            // DOB is DATETIME, so it stores a time of day along with the date.
            sqlString = new StringBuffer(sqlString)
                              .append("DOB DATETIME,")
                             .toString();
            // SSN holds at most nine characters: nine bare digits fit, but a value with two
            // separators is eleven characters and longer than the column.
            sqlString = new StringBuffer(sqlString)
                              .append("SSN VARCHAR(9),")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                              .append("RACE VARCHAR(10),")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                              .append("SEX VARCHAR(10),")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                              .append("ETHINICITY VARCHAR(10),")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                              .append("MARITAL_STATUS VARCHAR(10),")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                              .append("PCP_PHYS_NUM VARCHAR(10),")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                              .append("PRIMARY KEY(OID)")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                              .append(") TYPE = MyISAM")
                             .toString();
            SQLUpdate update = new SQLUpdate(sqlString);
            logger.debug(new StringBuffer("Performing SQL update: ")
                                 .append(sqlString)
                                 .toString());
            service.perform(update);
            ActivityOutput output = update.getOutput();
            logger.info(new StringBuffer("Update results:\n")
                                  .append(output.getData())
                                 .toString());  
        }
        catch(Exception x)
        {
            logger.fatal("createCaTIEsIdentifiedPatient FAILED.");
        }
    }
    
    
    
    
    /**
     * Like createCaTIEsTable, this uses IF NOT EXISTS, so rerunning the table command leaves an
     * existing public CATIES_SPR in place. The statement ends with "PRIMARY
     * KEY(OID),FULLTEXT(CODES,SPR)) TYPE = MyISAM", adding a full-text index over two columns.
     */
    protected  void createCaTIEsSPR()
    {
        try
        {
            String sqlString = "";
            sqlString = new StringBuffer(sqlString)
                                 .append("CREATE TABLE IF NOT EXISTS CATIESPUBLIC.CATIES_SPR (")
                                 .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("OID VARCHAR(45) NOT NULL,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("ORIGINAL_ID VARCHAR(45),")
                                 .toString();    
            sqlString = new StringBuffer(sqlString)
                                .append("ORGANIZATION_ID VARCHAR(45),")
                               .toString();
            sqlString = new StringBuffer(sqlString)
                             .append("PATIENT_ID VARCHAR(45),")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                             .append("SSN VARCHAR(9),")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                             .append("MRN VARCHAR(25),")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                             .append("AGE INT,")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                             .append("RACE VARCHAR(10),")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                             .append("SEX VARCHAR(10),")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                             .append("ACCESSION_NUMBER VARCHAR(45),")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                             .append("AQUISITION_DATE DATETIME,")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                             .append("REPORT_DATE DATETIME,")
                             .toString();
            // CODES and SPR are the two columns covered by the FULLTEXT index at the end; MyISAM
            // supports FULLTEXT on TEXT and MEDIUMTEXT columns.
            sqlString = new StringBuffer(sqlString)
                             .append("CODES TEXT,")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                            .append("SPR MEDIUMTEXT,")
                            .toString();

            // MEDIUMBLOB and MEDIUMTEXT hold up to 16,777,215 bytes. SPR_GATE_SERIALIZED below is
            // a plain BLOB limited to 65,535 bytes.
            sqlString = new StringBuffer(sqlString)
                            .append("SPR_GATE_COMPRESSED MEDIUMBLOB,")
                            .toString();

            sqlString = new StringBuffer(sqlString)
                            .append("SPR_GATE_SERIALIZED BLOB,")
                            .toString();

            sqlString = new StringBuffer(sqlString)
                            .append("SPR_GATE_XML MEDIUMTEXT,")
                            .toString();

            sqlString = new StringBuffer(sqlString)
                            .append("SPR_CHIRPS MEDIUMTEXT,")
                            .toString();

            sqlString = new StringBuffer(sqlString)
                            .append("DEID_VERSION VARCHAR(25),")
                            .toString();

            sqlString = new StringBuffer(sqlString)
                            .append("DEID_DATE DATETIME,")
                            .toString();

            sqlString = new StringBuffer(sqlString)
                            .append("CODER_VERSION VARCHAR(25),")
                            .toString();

            sqlString = new StringBuffer(sqlString)
                            .append("CODER_DATE DATETIME,")
                            .toString();

            sqlString = new StringBuffer(sqlString)
                            .append("QA_RANK INT,")
                            .toString();

            // BIGINT UNSIGNED stores 0 to 18,446,744,073,709,551,615. The (20) is display width
            // only, and matches that maximum's twenty digits.
            sqlString = new StringBuffer(sqlString)
                            .append("CODER_RUN_MILLIS BIGINT(20) UNSIGNED,")
                            .toString();

            // This PRIMARY KEY piece ends with a comma, unlike every other table here, because the
            // FULLTEXT definition follows it.
            sqlString = new StringBuffer(sqlString)
                             .append("PRIMARY KEY(OID),")
                             .toString();
            // One combined index over both columns; a MATCH has to name CODES and SPR together to
            // use it.
            sqlString = new StringBuffer(sqlString)
                            .append("FULLTEXT(CODES,SPR)")
                            .toString();       
            sqlString = new StringBuffer(sqlString)
                             .append(") TYPE = MyISAM")
                             .toString();
            SQLUpdate update = new SQLUpdate(sqlString);
            logger.debug(new StringBuffer("Performing SQL update: ")
                                  .append(sqlString)
                                  .toString());
            service.perform(update);
            ActivityOutput output = update.getOutput();
            logger.info(new StringBuffer("Update results:\n")
                                   .append(output.getData())
                                  .toString());
        }
        catch(Exception x)
        {
            logger.fatal("createCaTIEsSPR FAILED.");
        }
    }    
    
    /**
     * Has the same table name as the public CATIES_SPR, but lives in CATIESPRIVATE. Its only key
     * is PRIMARY KEY(OID), and it has no full-text index. It uses plain CREATE TABLE, so the table
     * must not exist yet. tableNames lists both CATIES_SPR tables, so drop removes both.
     */
    protected  void createCaTIEsIdentifiedSPR()
    {
        try
        {
            String sqlString = "";
            sqlString = new StringBuffer(sqlString)
                                 .append("CREATE TABLE CATIESPRIVATE.CATIES_SPR (")
                                 .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("OID VARCHAR(45) NOT NULL,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("DEIDENTIFIED_ID VARCHAR(45),")
                                 .toString();    
            sqlString = new StringBuffer(sqlString)
                                 .append("PATIENT_ID VARCHAR(45),")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("ORGANIZATION_ID VARCHAR(45),")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("SPR MEDIUMTEXT,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("ACCESSION_NUMBER VARCHAR(45),")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("AQUISITION_DATE DATETIME,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("REPORT_DATE DATETIME,")
                                .toString();

            sqlString = new StringBuffer(sqlString)
                                .append("PRIMARY KEY(OID)")
                               .toString();
            sqlString = new StringBuffer(sqlString)
                               .append(") TYPE = MyISAM")
                               .toString();
             SQLUpdate update = new SQLUpdate(sqlString);
             logger.debug(new StringBuffer("Performing SQL update: ")
                                  .append(sqlString)
                                  .toString());
             service.perform(update);
             ActivityOutput output = update.getOutput();
             logger.info(new StringBuffer("Update results:\n")
                                   .append(output.getData())
                                  .toString());
        }
        catch(Exception x)
        {
            logger.fatal("createCaTIEsIdentifiedSPR FAILED.");
        }
    }
    
    
    /**
     * Shares ORGAN, OBX and the four affirmative/negative DX and CONCEPT TEXT columns with
     * CATIES_SECTION. SPR_SEQ is a nullable INT with no uniqueness constraint.
     */
    protected  void createCaTIEsSpecimen()
    {
        try
        {
            String sqlString = "";
            sqlString = new StringBuffer(sqlString)
                                .append("CREATE TABLE CATIESPUBLIC.CATIES_SPECIMEN (")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("OID VARCHAR(45) NOT NULL,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("SPR_ID VARCHAR(45),")
                                 .toString();    
            sqlString = new StringBuffer(sqlString)
                                .append("SPR_SEQ INT,")
                               .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("ORGAN TEXT,")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                              .append("OBX TEXT,")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                              .append("AFFIRMATIVE_DX TEXT,")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                              .append("NEGATIVE_DX TEXT,")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                              .append("AFFIRMATIVE_CONCEPT TEXT,")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                              .append("NEGATIVE_CONCEPT TEXT,")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                              .append("PRIMARY KEY(OID)")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                              .append(") TYPE = MyISAM")
                             .toString();
            SQLUpdate update = new SQLUpdate(sqlString);
            logger.debug(new StringBuffer("Performing SQL update: ")
                                 .append(sqlString)
                                 .toString());
            service.perform(update);
            ActivityOutput output = update.getOutput();
            logger.info(new StringBuffer("Update results:\n")
                                  .append(output.getData())
                                 .toString());
        }
        catch(Exception x)
        {
            logger.fatal("createCaTIEsSpecimen FAILED.");
        }
    }
    
    
    
    /**
     * Differs from CATIES_SPECIMEN by having NAME (up to 250 characters) and TEXT columns in place
     * of SPR_SEQ. TEXT is not a reserved word in MySQL, so the column can carry that name
     * unquoted.
     */
    protected  void createCaTIEsSection()
    {
        try
        {
            String sqlString = "";
            sqlString = new StringBuffer(sqlString)
                                 .append("CREATE TABLE CATIESPUBLIC.CATIES_SECTION (")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("OID VARCHAR(45) NOT NULL,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("SPR_ID VARCHAR(45),")
                                 .toString();    
            sqlString = new StringBuffer(sqlString)
                                .append("NAME VARCHAR(250),")
                               .toString();
            sqlString = new StringBuffer(sqlString)
                             .append("TEXT TEXT,")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                             .append("ORGAN TEXT,")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                             .append("OBX TEXT,")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                             .append("AFFIRMATIVE_DX TEXT,")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                             .append("NEGATIVE_DX TEXT,")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                             .append("AFFIRMATIVE_CONCEPT TEXT,")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                             .append("NEGATIVE_CONCEPT TEXT,")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                             .append("PRIMARY KEY(OID)")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                             .append(") TYPE = MyISAM")
                             .toString();
            SQLUpdate update = new SQLUpdate(sqlString);
            logger.debug(new StringBuffer("Performing SQL update: ")
                                  .append(sqlString)
                                  .toString());
            service.perform(update);
            ActivityOutput output = update.getOutput();
            logger.info(new StringBuffer("Update results:\n")
                                   .append(output.getData())
                                  .toString());
        }
        catch(Exception x)
        {
            logger.fatal("createCaTIEsSection FAILED.");
        }
    }
    
    /**
     * Two DATETIME columns, PHYSIOLOGIC_TIME and PRODUCTION_TIME, plus a TEXT column. CATIES_DX
     * and CATIES_OBX use the same two time columns.
     */
    protected  void createCaTIEsTopology()
    {
        try
        {
            String sqlString = "";
            sqlString = new StringBuffer(sqlString)
                                .append("CREATE TABLE CATIESPUBLIC.CATIES_TOPOLOGY (")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("OID VARCHAR(45) NOT NULL,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("PHYSIOLOGIC_TIME DATETIME,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("PRODUCTION_TIME DATETIME,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("TEXT TEXT,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                              .append("PRIMARY KEY(OID)")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                              .append(") TYPE = MyISAM")
                             .toString();
            SQLUpdate update = new SQLUpdate(sqlString);
            logger.debug(new StringBuffer("Performing SQL update: ")
                                 .append(sqlString)
                                 .toString());
            service.perform(update);
            ActivityOutput output = update.getOutput();
            logger.info(new StringBuffer("Update results:\n")
                                  .append(output.getData())
                                 .toString());
        }
        catch(Exception x)
        {
            logger.fatal("createCaTIEsTopology FAILED.");
        }
    }
    
    
    /**
     * Same layout as CATIES_TOPOLOGY, plus a nullable CERTAINTY column of up to 50 characters.
     */
    protected  void createCaTIEsDX()
    {
        try
        {
            String sqlString = "";
            sqlString = new StringBuffer(sqlString)
                                .append("CREATE TABLE CATIESPUBLIC.CATIES_DX (")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("OID VARCHAR(45) NOT NULL,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("CERTAINTY VARCHAR(50),")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("PHYSIOLOGIC_TIME DATETIME,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("PRODUCTION_TIME DATETIME,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("TEXT TEXT,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                              .append("PRIMARY KEY(OID)")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                              .append(") TYPE = MyISAM")
                             .toString();
            SQLUpdate update = new SQLUpdate(sqlString);
            logger.debug(new StringBuffer("Performing SQL update: ")
                                 .append(sqlString)
                                 .toString());
            service.perform(update);
            ActivityOutput output = update.getOutput();
            logger.info(new StringBuffer("Update results:\n")
                                  .append(output.getData())
                                 .toString());
        }
        catch(Exception x)
        {
            logger.fatal("createCaTIEsDX FAILED.");
        }
    }
    
    /**
     * Only the key and the two time columns; unlike CATIES_TOPOLOGY and CATIES_DX, it has no TEXT
     * column.
     */
    protected  void createCaTIEsOBX()
    {
        try
        {
            String sqlString = "";
            sqlString = new StringBuffer(sqlString)
                                 .append("CREATE TABLE CATIESPUBLIC.CATIES_OBX (")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("OID VARCHAR(45) NOT NULL,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("PHYSIOLOGIC_TIME DATETIME,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("PRODUCTION_TIME DATETIME,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                              .append("PRIMARY KEY(OID)")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                              .append(") TYPE = MyISAM")
                             .toString();
            SQLUpdate update = new SQLUpdate(sqlString);
            logger.debug(new StringBuffer("Performing SQL update: ")
                                 .append(sqlString)
                                 .toString());
            service.perform(update);
            ActivityOutput output = update.getOutput();
            logger.info(new StringBuffer("Update results:\n")
                                  .append(output.getData())
                                 .toString());
        }
        catch(Exception x)
        {
            logger.fatal("createCaTIEsOBX FAILED.");
        }
    }
    
    /**
     * SPR_ID, SECTION_ID, SPECIMEN_ID and CONCEPT_LUT_ID are nullable and 45 characters wide, so
     * any OID fits. The primary key on OID is the only index.
     */
    protected  void createCaTIEsConcept()
    {
        try
        {
            String sqlString = "";
            sqlString = new StringBuffer(sqlString)
                                 .append("CREATE TABLE CATIESPUBLIC.CATIES_CONCEPT (")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("OID VARCHAR(45) NOT NULL,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("SPR_ID VARCHAR(45),")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("SECTION_ID VARCHAR(45),")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("SPECIMEN_ID VARCHAR(45),")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("CONCEPT_LUT_ID VARCHAR(45),")
                                .toString();
            
            sqlString = new StringBuffer(sqlString)
                              .append("PRIMARY KEY(OID)")
                             .toString();
            sqlString = new StringBuffer(sqlString)
                              .append(") TYPE = MyISAM")
                             .toString();
            SQLUpdate update = new SQLUpdate(sqlString);
            logger.debug(new StringBuffer("Performing SQL update: ")
                                 .append(sqlString)
                                 .toString());
            service.perform(update);
            ActivityOutput output = update.getOutput();
            logger.info(new StringBuffer("Update results:\n")
                                  .append(output.getData())
                                 .toString());
        }
        catch(Exception x)
        {
            logger.fatal("createCaTIEsConcept FAILED.");
        }
    }
    
    /**
     * CUI and TUI are limited to 10 characters, CATEGORY to 25, and CN, STY and TERM to 250. Every
     * column except OID is nullable.
     */
    protected  void createCaTIEsConceptLUT()
    {
        try
        {
            String sqlString = "";
            sqlString = new StringBuffer(sqlString)
                                 .append("CREATE TABLE CATIESPUBLIC.CATIES_CONCEPT_LUT (")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("OID VARCHAR(45) NOT NULL,")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("CATEGORY VARCHAR(25),")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("CUI VARCHAR(10),")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("TUI VARCHAR(10),")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("CN VARCHAR(250),")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("STY VARCHAR(250),")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("TERM VARCHAR(250),")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append("PRIMARY KEY(OID)")
                                .toString();
            sqlString = new StringBuffer(sqlString)
                                 .append(") TYPE = MyISAM")
                                .toString();
            
            SQLUpdate update = new SQLUpdate(sqlString);
            logger.debug(new StringBuffer("Performing SQL update: ")
                                 .append(sqlString)
                                 .toString());
            service.perform(update);
            ActivityOutput output = update.getOutput();
            logger.info(new StringBuffer("Update results:\n")
                                  .append(output.getData())
                                 .toString());
        }
        catch(Exception x)
        {
            logger.fatal("createCaTIEsConceptLUT FAILED.");
        }
    }
    
    
    
    /**
     * Sends "DROP TABLE IF EXISTS <name>" for each entry of tableNames in array order, e.g. "DROP
     * TABLE IF EXISTS CATIESPRIVATE.CATIES_SPR" last.
     */
    protected  void dropTables()
    {
        // The try wraps the whole loop, so the first failing drop ends it. IF EXISTS keeps a
        // missing table from counting as a failure.
        try
        {
            // Array order puts CATIES_TABLE first, which is the table that populateCaTIEsTables
            // fills with these same names.
            for(int idx = 0 ; idx < tableNames.length ; idx++)
            {
                String tableName = tableNames[idx];
                 // Names come from the tableNames constant and are already qualified with their
                 // database, so no USE statement is needed.
                 SQLUpdate update = new SQLUpdate(new StringBuffer("DROP TABLE IF EXISTS ")
                                                                       .append(tableName)
                                                                       .toString());
                service.perform(update);
                // Output is logged per table, so the log shows one result block for each drop that
                // ran before any failure.
                ActivityOutput output = update.getOutput();
                logger.info(new StringBuffer("Update results:\n")
                                      .append(output.getData())
                                     .toString());
            }
        }
        catch(Exception x)
        {
            logger.fatal("dropTables FAILED.");
            x.printStackTrace();
        }
    }
    
    /**
     * Finds an OGSA-DAI grid data service factory in the registry and creates one service instance
     * from it, stored in the service field. It has to run before any method that calls
     * service.perform. Failures are caught here and leave service null.
     */
    protected void openDataBaseConnectivity()
    {
        try
        {
            // A missing registry.handle property yields null, which is passed as is to
            // ServiceFetcher.getRegistry.
            String registryHandle = (String)System.getProperties().get("registry.handle");
            registry = ServiceFetcher.getRegistry(registryHandle);
            // Lists services registered under the grid data service factory port type; an empty
            // array leaves factory null.
            GridServiceMetaData[] services = registry.listServices(OGSADAIConstants.GDSF_PORT_TYPE);
            // use the first registered factory whose handle mentions MySQL
            for(int idx = 0 ; idx < services.length ; idx++)
            {
                GridServiceMetaData data = services[idx];
                // A factory is fetched for each entry until one matches. If fetching an earlier
                // entry throws, the search stops even when a later entry would have matched.
                GridDataServiceFactory theFactory = ServiceFetcher.getFactory(data.getHandle());
                // Upper-casing makes the match case-insensitive, so a handle containing "MySql" or
                // "mysql" matches as well.
                if(theFactory.getHandle().toUpperCase().indexOf("MYSQL") != -1)
                {
                    factory = theFactory;
                    break;
                }
            }
            // If no factory matched, factory is null and this line throws. The catch logs the
            // failure, and service stays null for every later call.
            service = factory.createGridDataService();
            // closeDataBaseConnectivity later logs "Destroyed service.", so a handle line with no
            // such line after it shows the instance was not released.
            logger.info(new StringBuffer("Created Grid Data Service at ")
                                 .append(service.getHandle())
                                 .toString());
        }
        catch(Exception x)
        {
            logger.fatal("openDataBaseConnectivity FAILED");
            x.printStackTrace();
        }
    }

    /**
     * Destroys the service instance created by openDataBaseConnectivity; registry and factory are
     * left as they are. If service is null, the NullPointerException is caught and logged as a
     * fatal failure.
     */
    protected void closeDataBaseConnectivity()
    {
        try
        {
            service.destroy();
            logger.info("Destroyed service.");
        }
        catch(Exception x)
        {
            logger.fatal("closeDataBaseConnectivity FAILED");
            x.printStackTrace();
        }
    }
    
    
    /**
     * Creates CATIESPUBLIC.CATIES_TABLE with OID, NAME and ICON, the table that
     * populateCaTIEsTables fills with one row per tableNames entry. IF NOT EXISTS lets the table
     * command be rerun without this step failing. ICON stays NULL, because the insert sets only
     * OID and NAME.
     */
    protected  void createCaTIEsTable()
    {
        try
        {
            String sqlString = "";
            sqlString = new StringBuffer(sqlString)
                            .append("CREATE TABLE IF NOT EXISTS CATIESPUBLIC.CATIES_TABLE (")
                            .toString();
            // NAME must hold the longest tableNames entry, "CATIESPUBLIC.CATIES_RESEARCH_CONTEXT"
            // at 36 characters, which fits within 45.
            sqlString = new StringBuffer(sqlString)
                            .append("OID VARCHAR(45) NOT NULL,")
                            .toString();
            sqlString = new StringBuffer(sqlString)
                            .append("NAME VARCHAR(45) NOT NULL,")
                            .toString();
             sqlString = new StringBuffer(sqlString)
                            .append("ICON BLOB,")
                           .toString();
            sqlString = new StringBuffer(sqlString)
                             .append("PRIMARY KEY(OID)")
                            .toString();
            sqlString = new StringBuffer(sqlString)
                            .append(") TYPE = MyISAM")
                           .toString();
             // The full statement is logged at info here and again at debug below, so it shows
             // even if the logger level is raised to INFO.
             logger.info(sqlString);
             SQLUpdate update = new SQLUpdate(sqlString);
             logger.debug(new StringBuffer("Performing SQL update: ")
                                  .append(sqlString)
                                  .toString());
             service.perform(update);
             ActivityOutput output = update.getOutput();
             logger.info(new StringBuffer("Update results:\n")
                                   .append(output.getData())
                                  .toString());
             
        }
        catch(Exception x)
        {
            // The message names createCaTIEsTables, not this method, so that is the text to search
            // for in the logs.
            logger.fatal("createCaTIEsTables FAILED.");        
            x.printStackTrace();
        }
    }
    
    /**
     * Builds "CREATE OR REPLACE PUBLIC SYNONYM <name> FOR CATIESPUBLIC.<name>"; for CATIES_SPR,
     * that gives "CREATE OR REPLACE PUBLIC SYNONYM CATIES_SPR FOR CATIESPUBLIC.CATIES_SPR". The
     * method adds the CATIESPUBLIC. prefix itself, so the name has to be passed unqualified,
     * unlike the entries of tableNames.
     */
    protected  void createPublicSynonym(String tableName)
    {
        try
        {
            String sqlString = "";
            sqlString = new StringBuffer(sqlString)
                            .append("CREATE OR REPLACE PUBLIC SYNONYM ")
                            .append(tableName)
                            .append(" ")
                            .toString();
            sqlString = new StringBuffer(sqlString)
                            .append("FOR CATIESPUBLIC.")
                            .append(tableName)
                            .toString();             
            SQLUpdate update = new SQLUpdate(sqlString);
            logger.info(new StringBuffer("Performing SQL update: ")
                                  .append(sqlString)
                                  .toString());
            service.perform(update);
            ActivityOutput output = update.getOutput();
            logger.info(new StringBuffer("Update results:\n")
                                   .append(output.getData())
                                  .toString());
             
        }
        catch(Exception x)
        {
            // This failure message also says createCaTIEsTables, followed by the table name that
            // was passed in.
            logger.fatal(new StringBuffer("createCaTIEsTables FAILED for ")
                                 .append(tableName)
                                 .toString());        
            x.printStackTrace();
        }
    }
    
    /**
     * Inserts one CATIES_TABLE row per tableNames entry, 20 in all, with the qualified name as
     * NAME. One try covers the loop, so a failed insert stops the rest, and the earlier rows stay
     * because MyISAM has no transaction to roll back.
     */
    protected  void populateCaTIEsTables()
    {
        try
        {
            String sqlString = "";
            sqlString = new StringBuffer(sqlString)
                           .append("INSERT INTO CATIESPUBLIC.CATIES_TABLE ")
                           .toString();
            sqlString = new StringBuffer(sqlString)
                            .append("(OID, NAME)")
                            .toString();
            sqlString = new StringBuffer(sqlString)
                            .append(" values ")
                            .toString();
            sqlString = new StringBuffer(sqlString)
                            .append("(?, ?)")
                .toString();            
           // The statement is built once with two ? placeholders; the loop below only rebinds
           // them.
           SQLUpdate update = new SQLUpdate(sqlString);
           for(int idx = 0 ; idx < tableNames.length ; idx++)
           {
               String tableName = tableNames[idx];
                   
                    // The same SQLUpdate is reused for every row. Both parameters are set again
                    // before each perform, so every row gets a freshly generated OID. NAME is the
                    // qualified name, for example "CATIESPUBLIC.CATIES_TABLE". Running "data"
                    // twice adds a second set of 20 rows, since OID is new each time and NAME has
                    // no unique key.
                    update.setParameter(1,CaBIG_UUIdGenerator.getUUID());
                    update.setParameter(2,tableName);
                    service.perform(update);
                    ActivityOutput output = update.getOutput();
                    logger.info(new StringBuffer("Update results:\n")
                                    .append(output.getData())
                                    .toString() );

                }
        }
        catch(Exception x)
        {
            logger.fatal("populateCaTIEsTables FAILED.");        
            x.printStackTrace();
        }
    }
       /**
        * Inserts one CATIES_ORGANIZATION row per organizationNames entry, each with a new OID from
        * CaBIG_UUIdGenerator and the name. PID is not in the column list, so it stays NULL. Like
        * populateCaTIEsTables, a rerun adds duplicate names, because only OID is unique.
        */
       protected  void populateCaTIEsOrganization()
    {
        try
        {
            String sqlString = "";
            sqlString = new StringBuffer(sqlString)
                           .append("INSERT INTO CATIESPUBLIC.CATIES_ORGANIZATION ")
                           .toString();
            sqlString = new StringBuffer(sqlString)
                            .append("(OID, NAME)")
                            .toString();
            sqlString = new StringBuffer(sqlString)
                            .append(" values ")
                            .toString();
            sqlString = new StringBuffer(sqlString)
                            .append("(?, ?)")
                            .toString();            
           SQLUpdate update = new SQLUpdate(sqlString);
           // The single try surrounds the loop, so a failure on the first row leaves the second
           // unattempted.
           for(int idx = 0 ; idx < organizationNames.length ; idx++)
           {
                   String organizationName = organizationNames[idx];
                   // Both parameters are rebound before each perform, so no value carries over
                   // from the previous row.
                   update.setParameter(1,CaBIG_UUIdGenerator.getUUID());
                   update.setParameter(2,organizationName);
                   service.perform(update);
                   ActivityOutput output = update.getOutput();
                   logger.info(new StringBuffer("Update results:\n")
                                    .append(output.getData())
                                    .toString() );

                }
        }
        catch(Exception x)
        {
            logger.fatal("populateCaTIEsOrganizations FAILED.");        
            x.printStackTrace();
        }
    }
}
