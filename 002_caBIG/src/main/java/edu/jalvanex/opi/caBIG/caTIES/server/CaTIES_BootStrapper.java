/*
 * Rebuilds the CATIES database schema through an OGSA-DAI grid data service. The constructor opens
 * a service, drops each table listed in tableNames, then creates every table again, each with a
 * matching public synonym, records the table names in CATIES_TABLES, and destroys the service. The
 * registry, factory and service fields are filled by openDataBaseConnectivity and read by every
 * SQL method, so that method must run first and closeDataBaseConnectivity last. Each step catches
 * and logs its own exceptions, so one failed statement does not stop the steps after it. The
 * create methods build DDL strings by concatenation and send each one as an SQLUpdate activity.
 */
package edu.jalvanex.opi.caBIG.caTIES.server;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_PropertyLoader;
import edu.jalvanex.opi.caBIG.common.CaBIG_UUIdGenerator;

import org.apache.log4j.Logger;

import uk.org.ogsadai.client.toolkit.ActivityOutput;
import uk.org.ogsadai.client.toolkit.GridDataService;
import uk.org.ogsadai.client.toolkit.GridDataServiceFactory;
import uk.org.ogsadai.client.toolkit.GridServiceMetaData;
import uk.org.ogsadai.client.toolkit.ServiceFetcher;
import uk.org.ogsadai.client.toolkit.ServiceGroupRegistry;
import uk.org.ogsadai.client.toolkit.activity.sql.SQLUpdate;
import uk.org.ogsadai.service.OGSADAIConstants;

public class CaTIES_BootStrapper
{
	/**
	 * Every other method logs through this, in its catch block too, so it must be set before any
	 * of them runs; the constructor assigns it first.
	 */
	private Logger						logger				= null;
	private CaTIES_PropertyLoader	propertyLoader		= null;

	/**
	 * Looked up from the registry.handle system property and used only to list the factory
	 * services registered there.
	 */
	private ServiceGroupRegistry	registry						= null;
    /**
     * The factory taken from the first service the registry lists; it creates the single grid data
     * service used for the whole run.
     */
    private GridDataServiceFactory factory						= null;
    /**
     * Performs every SQL statement. It is created in openDataBaseConnectivity and destroyed in
     * closeDataBaseConnectivity. If creation fails it stays null, and each later perform call
     * throws into that method's own catch block.
     */
    private GridDataService				service						= null;
	
    /**
     * The 21 table names, in the order deleteDataBase drops them and populateCaTIEsTables records
     * them in CATIES_TABLES. A new table needs an entry here as well as its own create method and
     * createPublicSynonym call in the constructor; without the entry it is not dropped on the next
     * run.
     */
    private static final String [] tableNames = 
    	{
    	 "CATIES_TABLES",
    	 "CATIES_RELATIONSHIP",
    	 "CATIES_RELATION",
    	 "CATIES_ORGANIZATION",
    	 "CATIES_STUDY",
    	 "CATIES_RESEARCHER",
    	 "CATIES_RESEARCH_CONTEXT",
    	 "CATIES_QUERY",
    	 "CATIES_ORDER",
    	 "CATIES_ORDER_ITEM",
 	     "CATIES_PATIENT",
    	 "CATIES_IDENTIFIED_PATIENT",
    	 "CATIES_SPR",
    	 "CATIES_IDENTIFIED_SPR",
    	 "CATIES_SECTION",
    	 "CATIES_SPECIMEN",
    	 "CATIES_TOPOLOGY",
    	 "CATIES_DX",
    	 "CATIES_OBX",
	     "CATIES_CONCEPT",
    	 "CATIES_CONCEPT_LUT"
    	};
	
	/**
	 * All the work runs in the constructor, so creating an instance rebuilds the schema.
	 */
	public CaTIES_BootStrapper()
	{
		try
		{
			// Assigned before any database call because every helper logs through it, including in
			// its error path.
			logger = Logger.getLogger(this.getClass().getName());
			propertyLoader = new CaTIES_PropertyLoader();

			// Must come first: it sets service, which every later step uses.
			openDataBaseConnectivity();

			// Dropping before creating lets the whole run be repeated. A drop of a table that does
			// not exist fails on its own, and the create steps still run.
			deleteDataBase();
			
			// CATIES_TABLES is created and filled before the other tables, so its rows list all 21
			// names while most of those tables do not yet exist.
			createCaTIEsTables();
			createPublicSynonym("CATIES_TABLES");
			// Runs only after CATIES_TABLES and its synonym are in place, since every insert
			// targets that table.
			populateCaTIEsTables();
			
			// No create statement declares a foreign key, so the constraints do not force the
			// order of the create calls below. Each table is followed at once by its synonym.
			createCaTIEsRelationship();
			createPublicSynonym("CATIES_RELATIONSHIP");
			
			createCaTIEsRelation();
			createPublicSynonym("CATIES_RELATION");
				
			createCaTIEsOrganization();
			createPublicSynonym("CATIES_ORGANIZATION");
				
			createCaTIEsStudy();
			createPublicSynonym("CATIES_STUDY");
			
			createCaTIEsResearcher();
			createPublicSynonym("CATIES_RESEARCHER");
			
			createCaTIEsResearchContext();
			createPublicSynonym("CATIES_RESEARCH_CONTEXT");
			
			createCaTIEsQuery();
			createPublicSynonym("CATIES_QUERY");

			createCaTIEsOrder();
			createPublicSynonym("CATIES_ORDER");

			createCaTIEsOrderItem();
			createPublicSynonym("CATIES_ORDER_ITEM");

			createCaTIEsPatient();
			createPublicSynonym("CATIES_PATIENT");

			createCaTIEsIdentifiedPatient();
			createPublicSynonym("CATIES_IDENTIFIED_PATIENT");
			
			createCaTIEsSPR();
			createPublicSynonym("CATIES_SPR");
			
			createCaTIEsIdentifiedSPR();
			createPublicSynonym("CATIES_IDENTIFIED_SPR");
			
			createCaTIEsSection();
			createPublicSynonym("CATIES_SECTION");
			
			createCaTIEsSpecimen();
			createPublicSynonym("CATIES_SPECIMEN");
			
			createCaTIEsTopology();
			createPublicSynonym("CATIES_TOPOLOGY");
			
			createCaTIEsDX();
			createPublicSynonym("CATIES_DX");

			createCaTIEsOBX();
			createPublicSynonym("CATIES_OBX");
			
			createCaTIEsConcept();	
			createPublicSynonym("CATIES_CONCEPT");
			
			createCaTIEsConceptLUT();
			createPublicSynonym("CATIES_CONCEPT_LUT");
			
			// Runs even when earlier steps failed, because each of them caught its own exception.
			closeDataBaseConnectivity();

		}
		catch(Exception x)
		{
			// Reached only by an exception that escapes the helpers, such as one thrown while
			// building the logger or the property loader. All later steps are then skipped.
			x.printStackTrace();
		}
	}

	/**
	 * Builds and runs the CREATE TABLE for CATIES_RELATIONSHIP: an OID key and a required NAME.
	 * The finished string is CREATE TABLE "CATIES"."CATIES_RELATIONSHIP" ("OID" VARCHAR2(45) NOT
	 * NULL,"NAME" VARCHAR2(45) NOT NULL,PRIMARY KEY("OID")) TABLESPACE "CATIES_DATA". Unlike most
	 * create methods, its catch block also prints the stack trace.
	 */
	protected void createCaTIEsRelationship() 
	{
		try
		{
			String sqlString = "";
			sqlString += "CREATE TABLE ";
			// Quoted identifiers keep their exact upper case, so other SQL must name the schema
			// and tables in the same case.
			sqlString += "\"CATIES\"";
			sqlString += ".";
			sqlString += "\"CATIES_RELATIONSHIP\"";
			sqlString += " (";

			// primary key
			sqlString += "\"OID\"";
			sqlString += " ";
			// Each column fragment ends with a comma because the PRIMARY KEY clause always follows
			// the last column.
			sqlString += "VARCHAR2(45) NOT NULL,";
			sqlString += "\"NAME\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45) NOT NULL,";

			//primary key
			sqlString += "PRIMARY KEY(\"OID\")";
			sqlString += ")";

			// Separates the closing parenthesis from the TABLESPACE clause.
			sqlString += " ";

			// tablespace
			sqlString += "TABLESPACE \"CATIES_DATA\"";

			// The statement travels as an SQLUpdate activity. perform sends it to the service, and
			// the output is read back afterwards.
			SQLUpdate update = new SQLUpdate(sqlString);
			logger.debug(new StringBuffer()
				.append("Performing SQL update: ")
				.append(sqlString)
				.toString());
			service
				.perform(update);
			// The output data is only logged, not checked; only a thrown exception reaches the
			// catch block.
			ActivityOutput output = update.getOutput();
			logger.info(new StringBuffer().append("Update results:\n").append(output.getData())
				.toString());
		}
		catch(Exception x)
		{
			logger.fatal("createCaTIEsRelationship FAILED.");
			x.printStackTrace();
		}
	}
	
	/**
	 * Creates CATIES_RELATION. Besides the OID key it has RELATIONHSIP_ID, ENTITY_OID and
	 * ENTITY_TID, all required, an optional ENTITY_ROLE, and three NUMBER columns X, Y and Z. A
	 * failure is logged at fatal level without a stack trace, and the constructor goes on.
	 */
	protected void createCaTIEsRelation() 
	{
		try
		{
			String sqlString = "";
			sqlString += "CREATE TABLE ";
			sqlString += "\"CATIES\"";
			sqlString += ".";
			sqlString += "\"CATIES_RELATION\"";
			sqlString += " (";

			// primary key
			sqlString += "\"OID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45) NOT NULL,";
			
			sqlString += "\"RELATIONHSIP_ID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45) NOT NULL,";

			sqlString += "\"ENTITY_OID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45) NOT NULL,";

			sqlString += "\"ENTITY_TID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45) NOT NULL,";

			sqlString += "\"ENTITY_ROLE\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45),";

			// X, Y and Z are nullable NUMBER columns with no precision given.
			sqlString += "\"X\"";
			sqlString += " ";
			sqlString += "NUMBER,";

			sqlString += "\"Y\"";
			sqlString += " ";
			sqlString += "NUMBER,";

			sqlString += "\"Z\"";
			sqlString += " ";
			sqlString += "NUMBER,";

			//primary key
			sqlString += "PRIMARY KEY(\"OID\")";
			sqlString += ")";

			sqlString += " ";

			// tablespace
			sqlString += "TABLESPACE \"CATIES_DATA\"";

			// Sent through the same SQLUpdate pattern as createCaTIEsRelationship.
			SQLUpdate update = new SQLUpdate(sqlString);
			logger.debug(new StringBuffer()
				.append("Performing SQL update: ")
				.append(sqlString)
				.toString());
			service
				.perform(update);
			ActivityOutput output = update.getOutput();
			logger.info(new StringBuffer().append("Update results:\n").append(output.getData())
				.toString());
		}
		catch(Exception x)
		{
			logger.fatal("createCaTIEsRelation FAILED.");
		}
	}
	
	/**
	 * Creates CATIES_ORGANIZATION with a required NAME of up to 250 characters and an optional PID
	 * of up to 45.
	 */
	protected void createCaTIEsOrganization() 
	{
		try
		{
			String sqlString = "";
			sqlString += "CREATE TABLE ";
			sqlString += "\"CATIES\"";
			sqlString += ".";
			sqlString += "\"CATIES_ORGANIZATION\"";
			sqlString += " (";

			// primary key
			sqlString += "\"OID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45) NOT NULL,";

			sqlString += "\"PID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45),";

			sqlString += "\"NAME\"";
			sqlString += " ";
			sqlString += "VARCHAR2(250) NOT NULL,";

			//primary key
			sqlString += "PRIMARY KEY(\"OID\")";
			sqlString += ")";

			sqlString += " ";

			// tablespace
			sqlString += "TABLESPACE \"CATIES_DATA\"";

			SQLUpdate update = new SQLUpdate(sqlString);
			logger.debug(new StringBuffer()
				.append("Performing SQL update: ")
				.append(sqlString)
				.toString());
			service
				.perform(update);
			ActivityOutput output = update.getOutput();
			logger.info(new StringBuffer().append("Update results:\n").append(output.getData())
				.toString());
		}
		catch(Exception x)
		{
			logger.fatal("createCaTIEsOrganization FAILED.");
		}
	}
	
	/**
	 * Creates CATIES_STUDY. Both PROTOCOL (at most 10 characters) and TITLE (at most 1000) are NOT
	 * NULL, so the database rejects an insert that lacks either.
	 */
	protected void createCaTIEsStudy() 
	{
		try
		{
			String sqlString = "";
			sqlString += "CREATE TABLE ";
			sqlString += "\"CATIES\"";
			sqlString += ".";
			sqlString += "\"CATIES_STUDY\"";
			sqlString += " (";

			// primary key
			sqlString += "\"OID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45) NOT NULL,";

			sqlString += "\"PROTOCOL\"";
			sqlString += " ";
			sqlString += "VARCHAR2(10) NOT NULL,";

			sqlString += "\"TITLE\"";
			sqlString += " ";
			sqlString += "VARCHAR2(1000) NOT NULL,";

			//primary key
			sqlString += "PRIMARY KEY(\"OID\")";
			sqlString += ")";

			sqlString += " ";

			// tablespace
			sqlString += "TABLESPACE \"CATIES_DATA\"";

			SQLUpdate update = new SQLUpdate(sqlString);
			logger.debug(new StringBuffer()
				.append("Performing SQL update: ")
				.append(sqlString)
				.toString());
			service
				.perform(update);
			ActivityOutput output = update.getOutput();
			logger.info(new StringBuffer().append("Update results:\n").append(output.getData())
				.toString());
		}
		catch(Exception x)
		{
			logger.fatal("createCaTIEsStudy FAILED.");
		}
	}
	
	/**
	 * Creates CATIES_RESEARCHER. Only LNAME is required; FNAME and MINITIAL are nullable, and each
	 * of the three holds up to 25 characters.
	 */
	protected void createCaTIEsResearcher() 
	{
		try
		{
			String sqlString = "";
			sqlString += "CREATE TABLE ";
			sqlString += "\"CATIES\"";
			sqlString += ".";
			sqlString += "\"CATIES_RESEARCHER\"";
			sqlString += " (";

			// primary key
			sqlString += "\"OID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45) NOT NULL,";

			sqlString += "\"LNAME\"";
			sqlString += " ";
			sqlString += "VARCHAR2(25) NOT NULL,";

			sqlString += "\"FNAME\"";
			sqlString += " ";
			sqlString += "VARCHAR2(25),";

			sqlString += "\"MINITIAL\"";
			sqlString += " ";
			sqlString += "VARCHAR2(25),";

			//primary key
			sqlString += "PRIMARY KEY(\"OID\")";
			sqlString += ")";

			sqlString += " ";

			// tablespace
			sqlString += "TABLESPACE \"CATIES_DATA\"";

			SQLUpdate update = new SQLUpdate(sqlString);
			logger.debug(new StringBuffer()
				.append("Performing SQL update: ")
				.append(sqlString)
				.toString());
			service
				.perform(update);
			ActivityOutput output = update.getOutput();
			logger.info(new StringBuffer().append("Update results:\n").append(output.getData())
				.toString());
		}
		catch(Exception x)
		{
			logger.fatal("createCaTIEsResearcher FAILED.");
		}
	}
	
	/**
	 * Creates CATIES_RESEARCH_CONTEXT. Its ORGANIZATION_ID, RESEARCHER_ID and STUDY_ID columns are
	 * sized like the VARCHAR2(45) OID keys of the other tables, but no foreign key ties them to
	 * those tables and all three are nullable.
	 */
	protected void createCaTIEsResearchContext() 
	{
		try
		{
			String sqlString = "";
			sqlString += "CREATE TABLE ";
			sqlString += "\"CATIES\"";
			sqlString += ".";
			sqlString += "\"CATIES_RESEARCH_CONTEXT\"";
			sqlString += " (";

			// primary key
			sqlString += "\"OID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45) NOT NULL,";

			sqlString += "\"ORGANIZATION_ID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45),";

			sqlString += "\"RESEARCHER_ID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45),";

			sqlString += "\"STUDY_ID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45),";

			//primary key
			sqlString += "PRIMARY KEY(\"OID\")";
			sqlString += ")";

			sqlString += " ";

			// tablespace
			sqlString += "TABLESPACE \"CATIES_DATA\"";

			SQLUpdate update = new SQLUpdate(sqlString);
			logger.debug(new StringBuffer()
				.append("Performing SQL update: ")
				.append(sqlString)
				.toString());
			service
				.perform(update);
			ActivityOutput output = update.getOutput();
			logger.info(new StringBuffer().append("Update results:\n").append(output.getData())
				.toString());
		}
		catch(Exception x)
		{
			logger.fatal("createCaTIEsResearchContext FAILED.");
		}
	}
	
	/**
	 * Creates CATIES_QUERY with a CONTEXT_ID sized like an OID, SQL_TEXT and XML_TEXT as CLOB
	 * columns, and a numeric QA_RANK.
	 */
	protected void createCaTIEsQuery() 
	{
		try
		{
			String sqlString = "";
			sqlString += "CREATE TABLE ";
			sqlString += "\"CATIES\"";
			sqlString += ".";
			sqlString += "\"CATIES_QUERY\"";
			sqlString += " (";

			// primary key
			sqlString += "\"OID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45) NOT NULL,";

			sqlString += "\"CONTEXT_ID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45),";

			sqlString += "\"SQL_TEXT\"";
			sqlString += " ";
			sqlString += "CLOB,";

			sqlString += "\"XML_TEXT\"";
			sqlString += " ";
			sqlString += "CLOB,";

			sqlString += "\"QA_RANK\"";
			sqlString += " ";
			sqlString += "NUMBER,";

			//primary key
			sqlString += "PRIMARY KEY(\"OID\")";
			sqlString += ")";

			sqlString += " ";

			// tablespace
			sqlString += "TABLESPACE \"CATIES_DATA\"";

			SQLUpdate update = new SQLUpdate(sqlString);
			logger.debug(new StringBuffer()
				.append("Performing SQL update: ")
				.append(sqlString)
				.toString());
			service
				.perform(update);
			ActivityOutput output = update.getOutput();
			logger.info(new StringBuffer().append("Update results:\n").append(output.getData())
				.toString());
		}
		catch(Exception x)
		{
			logger.fatal("createCaTIEsQuery FAILED.");
		}
	}
	
	/**
	 * Creates CATIES_ORDER with a CONTEXT_ID, SUBMISSION_DATE and COMPLETION_DATE as DATE columns,
	 * and a STATUS of up to 45 characters. Every column except OID is nullable.
	 */
	protected void createCaTIEsOrder() 
	{
		try
		{
			String sqlString = "";
			sqlString += "CREATE TABLE ";
			sqlString += "\"CATIES\"";
			sqlString += ".";
			sqlString += "\"CATIES_ORDER\"";
			sqlString += " (";

			// primary key
			sqlString += "\"OID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45) NOT NULL,";

			sqlString += "\"CONTEXT_ID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45),";

			sqlString += "\"SUBMISSION_DATE\"";
			sqlString += " ";
			sqlString += "DATE,";

			sqlString += "\"COMPLETION_DATE\"";
			sqlString += " ";
			sqlString += "DATE,";

			sqlString += "\"STATUS\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45),";

			//primary key
			sqlString += "PRIMARY KEY(\"OID\")";
			sqlString += ")";

			sqlString += " ";

			// tablespace
			sqlString += "TABLESPACE \"CATIES_DATA\"";

			SQLUpdate update = new SQLUpdate(sqlString);
			logger.debug(new StringBuffer()
				.append("Performing SQL update: ")
				.append(sqlString)
				.toString());
			service
				.perform(update);
			ActivityOutput output = update.getOutput();
			logger.info(new StringBuffer().append("Update results:\n").append(output.getData())
				.toString());
		}
		catch(Exception x)
		{
			logger.fatal("createCaTIEsOrder FAILED.");
		}
	}
	
	/**
	 * Creates CATIES_ORDER_ITEM with ORDER_ID, CONTEXT_ID and SPR_ID strings sized like OIDs, an
	 * ORDER_SEQ number and a STATUS. None of these is constrained, so the database does not keep
	 * ORDER_SEQ unique or in sequence within an order.
	 */
	protected void createCaTIEsOrderItem() 
	{
		try
		{
			String sqlString = "";
			sqlString += "CREATE TABLE ";
			sqlString += "\"CATIES\"";
			sqlString += ".";
			sqlString += "\"CATIES_ORDER_ITEM\"";
			sqlString += " (";

			// primary key
			sqlString += "\"OID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45) NOT NULL,";

			sqlString += "\"ORDER_ID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45),";

			sqlString += "\"CONTEXT_ID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45),";

			sqlString += "\"SPR_ID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45),";

			sqlString += "\"ORDER_SEQ\"";
			sqlString += " ";
			sqlString += "NUMBER,";

			sqlString += "\"STATUS\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45),";

			//primary key
			sqlString += "PRIMARY KEY(\"OID\")";
			sqlString += ")";

			sqlString += " ";

			// tablespace
			sqlString += "TABLESPACE \"CATIES_DATA\"";

			SQLUpdate update = new SQLUpdate(sqlString);
			logger.debug(new StringBuffer()
				.append("Performing SQL update: ")
				.append(sqlString)
				.toString());
			service
				.perform(update);
			ActivityOutput output = update.getOutput();
			logger.info(new StringBuffer().append("Update results:\n").append(output.getData())
				.toString());
		}
		catch(Exception x)
		{
			logger.fatal("createCaTIEsOrderItem FAILED.");
		}
	}
	
	/**
	 * Creates CATIES_PATIENT. SSN is limited to 9 characters and MRN to 10, AGE is a NUMBER, and
	 * RACE and SEX take up to 10 characters each. The database rejects a longer value at insert
	 * time.
	 */
	protected void createCaTIEsPatient() 
	{
		try
		{
			String sqlString = "";
			sqlString += "CREATE TABLE ";
			sqlString += "\"CATIES\"";
			sqlString += ".";
			sqlString += "\"CATIES_PATIENT\"";
			sqlString += " (";

			// primary key
			sqlString += "\"OID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45) NOT NULL,";

			sqlString += "\"SSN\"";
			sqlString += " ";
			sqlString += "VARCHAR2(9),";

			sqlString += "\"MRN\"";
			sqlString += " ";
			sqlString += "VARCHAR2(10),";

			sqlString += "\"AGE\"";
			sqlString += " ";
			sqlString += "NUMBER,";

			sqlString += "\"RACE\"";
			sqlString += " ";
			sqlString += "VARCHAR2(10),";

			sqlString += "\"SEX\"";
			sqlString += " ";
			sqlString += "VARCHAR2(10),";

			//primary key
			sqlString += "PRIMARY KEY(\"OID\")";
			sqlString += ")";

			sqlString += " ";

			// tablespace
			sqlString += "TABLESPACE \"CATIES_DATA\"";

			SQLUpdate update = new SQLUpdate(sqlString);
			logger.debug(new StringBuffer()
				.append("Performing SQL update: ")
				.append(sqlString)
				.toString());
			service
				.perform(update);
			ActivityOutput output = update.getOutput();
			logger.info(new StringBuffer().append("Update results:\n").append(output.getData())
				.toString());
		}
		catch(Exception x)
		{
			logger.fatal("createCaTIEsPatient FAILED.");
		}
	}
	
	/**
	 * Creates CATIES_IDENTIFIED_PATIENT, the widest patient table. It has a DEIDENTIFIED_ID sized
	 * like an OID, name columns of 25 characters, DOB as DATE, a 9-character SSN and several
	 * 10-character columns. Only OID is NOT NULL.
	 */
	protected void createCaTIEsIdentifiedPatient() 
	{
		try
		{
			String sqlString = "";
			sqlString += "CREATE TABLE ";
			sqlString += "\"CATIES\"";
			sqlString += ".";
			sqlString += "\"CATIES_IDENTIFIED_PATIENT\"";
			sqlString += " (";

			// primary key
			sqlString += "\"OID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45) NOT NULL,";

			sqlString += "\"DEIDENTIFIED_ID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45),";

			sqlString += "\"MRN\"";
			sqlString += " ";
			sqlString += "VARCHAR2(10),";

			sqlString += "\"LNAME\"";
			sqlString += " ";
			sqlString += "VARCHAR2(25),";

			sqlString += "\"FNAME\"";
			sqlString += " ";
			sqlString += "VARCHAR2(25),";

			sqlString += "\"MINITIAL\"";
			sqlString += " ";
			sqlString += "VARCHAR2(25),";

			sqlString += "\"OLNAME\"";
			sqlString += " ";
			sqlString += "VARCHAR2(25),";

			sqlString += "\"DOB\"";
			sqlString += " ";
			sqlString += "DATE,";

			sqlString += "\"SSN\"";
			sqlString += " ";
			sqlString += "VARCHAR2(9),";

			sqlString += "\"RACE\"";
			sqlString += " ";
			sqlString += "VARCHAR2(10),";

			sqlString += "\"SEX\"";
			sqlString += " ";
			sqlString += "VARCHAR2(10),";

			sqlString += "\"ETHINICITY\"";
			sqlString += " ";
			sqlString += "VARCHAR2(10),";

			sqlString += "\"MARITAL_STATUS\"";
			sqlString += " ";
			sqlString += "VARCHAR2(10),";

			sqlString += "\"PCP_PHYS_NUM\"";
			sqlString += " ";
			sqlString += "VARCHAR2(10),";

			//primary key
			sqlString += "PRIMARY KEY(\"OID\")";
			sqlString += ")";

			sqlString += " ";

			// tablespace
			sqlString += "TABLESPACE \"CATIES_DATA\"";

			SQLUpdate update = new SQLUpdate(sqlString);
			logger.debug(new StringBuffer()
				.append("Performing SQL update: ")
				.append(sqlString)
				.toString());
			service
				.perform(update);
			ActivityOutput output = update.getOutput();
			logger.info(new StringBuffer().append("Update results:\n").append(output.getData())
				.toString());
		}
		catch(Exception x)
		{
			logger.fatal("createCaTIEsIdentifiedPatient FAILED.");
		}
	}
	
	/**
	 * Creates CATIES_SPR, the largest table here. It holds identifier columns and two dates, the
	 * report as CLOB, SPR_CODED as BLOB and SPR_XML as CLOB, version and date pairs for DEID and
	 * CODER, six CLOB columns from ORGAN to NEGATIVE_CONCEPT, and a QA_RANK number.
	 */
	protected void createCaTIEsSPR() 
	{
		try
		{
			String sqlString = "";
			sqlString += "CREATE TABLE ";
			sqlString += "\"CATIES\"";
			sqlString += ".";
			sqlString += "\"CATIES_SPR\"";
			sqlString += " (";

			// primary key
			sqlString += "\"OID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45) NOT NULL,";

			sqlString += "\"ORIGINAL_ID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45),";

			sqlString += "\"PATIENT_ID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45),";

			sqlString += "\"ORGANIZATION_ID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45),";

			sqlString += "\"ACCESSION_NUMBER\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45),";

			sqlString += "\"AQUISITION_DATE\"";
			sqlString += " ";
			sqlString += "DATE,";

			sqlString += "\"REPORT_DATE\"";
			sqlString += " ";
			sqlString += "DATE,";

			// SPR and ORGAN are the two columns that createFullTextIndicesOnCaTIEsSPR indexes, so
			// renaming either one means changing that method too.
			sqlString += "\"SPR\"";
			sqlString += " ";
			sqlString += "CLOB,";

			sqlString += "\"SPR_CODED\"";
			sqlString += " ";
			sqlString += "BLOB,";

			sqlString += "\"SPR_XML\"";
			sqlString += " ";
			sqlString += "CLOB,";
			
			sqlString += "\"DEID_VERSION\"";
			sqlString += " ";
			sqlString += "VARCHAR2(25),";

			sqlString += "\"DEID_DATE\"";
			sqlString += " ";
			sqlString += "DATE,";

			sqlString += "\"CODER_VERSION\"";
			sqlString += " ";
			sqlString += "VARCHAR2(25),";

			sqlString += "\"CODER_DATE\"";
			sqlString += " ";
			sqlString += "DATE,";

			sqlString += "\"ORGAN\"";
			sqlString += " ";
			sqlString += "CLOB,";

			sqlString += "\"OBX\"";
			sqlString += " ";
			sqlString += "CLOB,";

			sqlString += "\"AFFIRMATIVE_DX\"";
			sqlString += " ";
			sqlString += "CLOB,";

			sqlString += "\"NEGATIVE_DX\"";
			sqlString += " ";
			sqlString += "CLOB,";

			sqlString += "\"AFFIRMATIVE_CONCEPT\"";
			sqlString += " ";
			sqlString += "CLOB,";

			sqlString += "\"NEGATIVE_CONCEPT\"";
			sqlString += " ";
			sqlString += "CLOB,";

			sqlString += "\"QA_RANK\"";
			sqlString += " ";
			sqlString += "NUMBER,";

			//primary key
			sqlString += "PRIMARY KEY(\"OID\")";
			sqlString += ")";

			sqlString += " ";

			// tablespace
			sqlString += "TABLESPACE \"CATIES_DATA\"";

			SQLUpdate update = new SQLUpdate(sqlString);
			logger.debug(new StringBuffer()
				.append("Performing SQL update: ")
				.append(sqlString)
				.toString());
			service
				.perform(update);
			ActivityOutput output = update.getOutput();
			logger.info(new StringBuffer().append("Update results:\n").append(output.getData())
				.toString());
		}
		catch(Exception x)
		{
			logger.fatal("createCaTIEsSPR FAILED.");
		}
	}

	
	/**
	 * Adds two CTXSYS.CONTEXT text indexes on CATIES_SPR, one on SPR and one on ORGAN, so the
	 * table must already exist. Both statements share one try block, so if the first throws, the
	 * second is not attempted. Neither output is logged.
	 */
	protected void createFullTextIndicesOnCaTIEsSPR() 
	{
		try
		{
			String sqlString = "";
			// These names are unquoted and carry no "CATIES" prefix, so the database resolves
			// CATIES_SPR through its usual name lookup, not through the explicit schema the create
			// methods use.
			sqlString = "CREATE INDEX CATIES_SPR_IDX ON CATIES_SPR(SPR) INDEXTYPE IS CTXSYS.CONTEXT";
			SQLUpdate update = new SQLUpdate(sqlString);
			logger.debug(new StringBuffer()
				.append("Performing SQL update: ")
				.append(sqlString)
				.toString());
			service
				.perform(update);
			ActivityOutput output = update.getOutput();

			sqlString = "CREATE INDEX CATIES_SPR_O_IDX ON CATIES_SPR(ORGAN) INDEXTYPE IS CTXSYS.CONTEXT";
			// A new SQLUpdate is built for the second statement. This one is logged at info level,
			// the first at debug.
			update = new SQLUpdate(sqlString);
			logger.info(new StringBuffer()
				.append("Performing SQL update: ")
				.append(sqlString)
				.toString());
			service
				.perform(update);
			output = update.getOutput();
		}
		catch(Exception x)
		{
			x.printStackTrace();
		}
	}
	
	/**
	 * Creates CATIES_IDENTIFIED_SPR, which pairs a DEIDENTIFIED_ID with the patient and
	 * organization IDs, the report text as CLOB, an ACCESSION_NUMBER and two DATE columns. Every
	 * column except OID is nullable.
	 */
	protected void createCaTIEsIdentifiedSPR() 
	{
		try
		{
			String sqlString = "";
			sqlString += "CREATE TABLE ";
			sqlString += "\"CATIES\"";
			sqlString += ".";
			sqlString += "\"CATIES_IDENTIFIED_SPR\"";
			sqlString += " (";

			// primary key
			sqlString += "\"OID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45) NOT NULL,";

			sqlString += "\"DEIDENTIFIED_ID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45),";

			sqlString += "\"PATIENT_ID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45),";

			sqlString += "\"ORGANIZATION_ID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45),";

			sqlString += "\"SPR\"";
			sqlString += " ";
			sqlString += "CLOB,";

			sqlString += "\"ACCESSION_NUMBER\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45),";

			sqlString += "\"AQUISITION_DATE\"";
			sqlString += " ";
			sqlString += "DATE,";

			sqlString += "\"REPORT_DATE\"";
			sqlString += " ";
			sqlString += "DATE,";

			//primary key
			sqlString += "PRIMARY KEY(\"OID\")";
			sqlString += ")";

			sqlString += " ";

			// tablespace
			sqlString += "TABLESPACE \"CATIES_DATA\"";

			SQLUpdate update = new SQLUpdate(sqlString);
			logger.debug(new StringBuffer()
				.append("Performing SQL update: ")
				.append(sqlString)
				.toString());
			service
				.perform(update);
			ActivityOutput output = update.getOutput();
			logger.info(new StringBuffer().append("Update results:\n").append(output.getData())
				.toString());
		}
		catch(Exception x)
		{
			logger.fatal("createCaTIEsIdentifiedSPR FAILED.");
		}
	}
	
	/**
	 * Creates CATIES_SPECIMEN. It links to a report by SPR_ID and SPR_SEQ and has the same six
	 * CLOB columns, ORGAN through NEGATIVE_CONCEPT, that CATIES_SPR and CATIES_SECTION carry.
	 */
	protected void createCaTIEsSpecimen() 
	{
		try
		{
			String sqlString = "";
			sqlString += "CREATE TABLE ";
			sqlString += "\"CATIES\"";
			sqlString += ".";
			sqlString += "\"CATIES_SPECIMEN\"";
			sqlString += " (";

			// primary key
			sqlString += "\"OID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45) NOT NULL,";

			sqlString += "\"SPR_ID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45),";

			sqlString += "\"SPR_SEQ\"";
			sqlString += " ";
			sqlString += "NUMBER,";

			sqlString += "\"ORGAN\"";
			sqlString += " ";
			sqlString += "CLOB,";

			sqlString += "\"OBX\"";
			sqlString += " ";
			sqlString += "CLOB,";

			sqlString += "\"AFFIRMATIVE_DX\"";
			sqlString += " ";
			sqlString += "CLOB,";

			sqlString += "\"NEGATIVE_DX\"";
			sqlString += " ";
			sqlString += "CLOB,";

			sqlString += "\"AFFIRMATIVE_CONCEPT\"";
			sqlString += " ";
			sqlString += "CLOB,";

			sqlString += "\"NEGATIVE_CONCEPT\"";
			sqlString += " ";
			sqlString += "CLOB,";

			//primary key
			sqlString += "PRIMARY KEY(\"OID\")";
			sqlString += ")";

			sqlString += " ";

			// tablespace
			sqlString += "TABLESPACE \"CATIES_DATA\"";

			SQLUpdate update = new SQLUpdate(sqlString);
			logger.debug(new StringBuffer()
				.append("Performing SQL update: ")
				.append(sqlString)
				.toString());
			service
				.perform(update);
			ActivityOutput output = update.getOutput();
			logger.info(new StringBuffer().append("Update results:\n").append(output.getData())
				.toString());
		}
		catch(Exception x)
		{
			logger.fatal("createCaTIEsSpecimen FAILED.");
		}
	}
	
	/**
	 * Creates CATIES_SECTION: an SPR_ID, a NAME of up to 250 characters, the section TEXT as CLOB
	 * and the same six CLOB columns as CATIES_SPECIMEN. The constructor runs it before
	 * createCaTIEsSpecimen, matching the order in tableNames.
	 */
	protected void createCaTIEsSection() 
	{
		try
		{
			String sqlString = "";
			sqlString += "CREATE TABLE ";
			sqlString += "\"CATIES\"";
			sqlString += ".";
			sqlString += "\"CATIES_SECTION\"";
			sqlString += " (";

			// primary key
			sqlString += "\"OID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45) NOT NULL,";

			sqlString += "\"SPR_ID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45),";

			sqlString += "\"NAME\"";
			sqlString += " ";
			sqlString += "VARCHAR2(250),";

			sqlString += "\"TEXT\"";
			sqlString += " ";
			sqlString += "CLOB,";

			sqlString += "\"ORGAN\"";
			sqlString += " ";
			sqlString += "CLOB,";

			sqlString += "\"OBX\"";
			sqlString += " ";
			sqlString += "CLOB,";

			sqlString += "\"AFFIRMATIVE_DX\"";
			sqlString += " ";
			sqlString += "CLOB,";

			sqlString += "\"NEGATIVE_DX\"";
			sqlString += " ";
			sqlString += "CLOB,";

			sqlString += "\"AFFIRMATIVE_CONCEPT\"";
			sqlString += " ";
			sqlString += "CLOB,";

			sqlString += "\"NEGATIVE_CONCEPT\"";
			sqlString += " ";
			sqlString += "CLOB,";

			//primary key
			sqlString += "PRIMARY KEY(\"OID\")";
			sqlString += ")";

			sqlString += " ";

			// tablespace
			sqlString += "TABLESPACE \"CATIES_DATA\"";

			SQLUpdate update = new SQLUpdate(sqlString);
			logger.debug(new StringBuffer()
				.append("Performing SQL update: ")
				.append(sqlString)
				.toString());
			service
				.perform(update);
			ActivityOutput output = update.getOutput();
			logger.info(new StringBuffer().append("Update results:\n").append(output.getData())
				.toString());
		}
		catch(Exception x)
		{
			logger.fatal("createCaTIEsSection FAILED.");
		}
	}
	
	/**
	 * Creates CATIES_TOPOLOGY with two DATE columns, PHYSIOLOGIC_TIME and PRODUCTION_TIME, and a
	 * CLOB TEXT.
	 */
	protected void createCaTIEsTopology() 
	{
		try
		{
			String sqlString = "";
			sqlString += "CREATE TABLE ";
			sqlString += "\"CATIES\"";
			sqlString += ".";
			sqlString += "\"CATIES_TOPOLOGY\"";
			sqlString += " (";

			// primary key
			sqlString += "\"OID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45) NOT NULL,";

			sqlString += "\"PHYSIOLOGIC_TIME\"";
			sqlString += " ";
			sqlString += "DATE,";

			sqlString += "\"PRODUCTION_TIME\"";
			sqlString += " ";
			sqlString += "DATE,";

			sqlString += "\"TEXT\"";
			sqlString += " ";
			sqlString += "CLOB,";

			//primary key
			sqlString += "PRIMARY KEY(\"OID\")";
			sqlString += ")";

			sqlString += " ";

			// tablespace
			sqlString += "TABLESPACE \"CATIES_DATA\"";

			SQLUpdate update = new SQLUpdate(sqlString);
			logger.debug(new StringBuffer()
				.append("Performing SQL update: ")
				.append(sqlString)
				.toString());
			service
				.perform(update);
			ActivityOutput output = update.getOutput();
			logger.info(new StringBuffer().append("Update results:\n").append(output.getData())
				.toString());
		}
		catch(Exception x)
		{
			logger.fatal("createCaTIEsTopology FAILED.");
		}
	}

	/**
	 * Creates CATIES_DX, shaped like CATIES_TOPOLOGY plus a CERTAINTY string of up to 50
	 * characters.
	 */
	protected void createCaTIEsDX() 
	{
		try
		{
			String sqlString = "";
			sqlString += "CREATE TABLE ";
			sqlString += "\"CATIES\"";
			sqlString += ".";
			sqlString += "\"CATIES_DX\"";
			sqlString += " (";

			// primary key
			sqlString += "\"OID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45) NOT NULL,";

			sqlString += "\"CERTAINTY\"";
			sqlString += " ";
			sqlString += "VARCHAR(50),";

			sqlString += "\"PHYSIOLOGIC_TIME\"";
			sqlString += " ";
			sqlString += "DATE,";

			sqlString += "\"PRODUCTION_TIME\"";
			sqlString += " ";
			sqlString += "DATE,";

			sqlString += "\"TEXT\"";
			sqlString += " ";
			sqlString += "CLOB,";

			//primary key
			sqlString += "PRIMARY KEY(\"OID\")";
			sqlString += ")";

			sqlString += " ";

			// tablespace
			sqlString += "TABLESPACE \"CATIES_DATA\"";

			SQLUpdate update = new SQLUpdate(sqlString);
			logger.debug(new StringBuffer()
				.append("Performing SQL update: ")
				.append(sqlString)
				.toString());
			service
				.perform(update);
			ActivityOutput output = update.getOutput();
			logger.info(new StringBuffer().append("Update results:\n").append(output.getData())
				.toString());
		}
		catch(Exception x)
		{
			logger.fatal("createCaTIEsDX FAILED.");
		}
	}
	
	/**
	 * Creates CATIES_OBX with only the OID key and the two time columns; unlike CATIES_TOPOLOGY
	 * and CATIES_DX it has no TEXT column.
	 */
	protected void createCaTIEsOBX() 
	{
		try
		{
			String sqlString = "";
			sqlString += "CREATE TABLE ";
			sqlString += "\"CATIES\"";
			sqlString += ".";
			sqlString += "\"CATIES_OBX\"";
			sqlString += " (";

			// primary key
			sqlString += "\"OID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45) NOT NULL,";

			sqlString += "\"PHYSIOLOGIC_TIME\"";
			sqlString += " ";
			sqlString += "DATE,";

			sqlString += "\"PRODUCTION_TIME\"";
			sqlString += " ";
			sqlString += "DATE,";

			//primary key
			sqlString += "PRIMARY KEY(\"OID\")";
			sqlString += ")";

			sqlString += " ";

			// tablespace
			sqlString += "TABLESPACE \"CATIES_DATA\"";

			SQLUpdate update = new SQLUpdate(sqlString);
			logger.debug(new StringBuffer()
				.append("Performing SQL update: ")
				.append(sqlString)
				.toString());
			service
				.perform(update);
			ActivityOutput output = update.getOutput();
			logger.info(new StringBuffer().append("Update results:\n").append(output.getData())
				.toString());
		}
		catch(Exception x)
		{
			logger.fatal("createCaTIEsOBX FAILED.");
		}
	}
	
	/**
	 * Creates CATIES_CONCEPT. SPR_ID, SECTION_ID, SPECIMEN_ID and CONCEPT_LUT_ID are all nullable,
	 * so a row may fill any subset of them.
	 */
	protected void createCaTIEsConcept() 
	{
		try
		{
			String sqlString = "";
			sqlString += "CREATE TABLE ";
			sqlString += "\"CATIES\"";
			sqlString += ".";
			sqlString += "\"CATIES_CONCEPT\"";
			sqlString += " (";

			// primary key
			sqlString += "\"OID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45) NOT NULL,";

			sqlString += "\"SPR_ID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45),";

			sqlString += "\"SECTION_ID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45),";

			sqlString += "\"SPECIMEN_ID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45),";

			sqlString += "\"CONCEPT_LUT_ID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45),";

			//primary key
			sqlString += "PRIMARY KEY(\"OID\")";
			sqlString += ")";

			sqlString += " ";

			// tablespace
			sqlString += "TABLESPACE \"CATIES_DATA\"";

			SQLUpdate update = new SQLUpdate(sqlString);
			logger.debug(new StringBuffer()
				.append("Performing SQL update: ")
				.append(sqlString)
				.toString());
			service
				.perform(update);
			ActivityOutput output = update.getOutput();
			logger.info(new StringBuffer().append("Update results:\n").append(output.getData())
				.toString());
		}
		catch(Exception x)
		{
			logger.fatal("createCaTIEsConcept FAILED.");
		}
	}

	/**
	 * Creates CATIES_CONCEPT_LUT with a 25-character CATEGORY, CUI and TUI of up to 10 characters
	 * each, and CN, STY and TERM of up to 250 each.
	 */
	protected void createCaTIEsConceptLUT() 
	{
		try
		{
			String sqlString = "";
			sqlString += "CREATE TABLE ";
			sqlString += "\"CATIES\"";
			sqlString += ".";
			sqlString += "\"CATIES_CONCEPT_LUT\"";
			sqlString += " (";

			// primary key
			sqlString += "\"OID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45) NOT NULL,";

			sqlString += "\"CATEGORY\"";
			sqlString += " ";
			sqlString += "VARCHAR2(25),";

			sqlString += "\"CUI\"";
			sqlString += " ";
			sqlString += "VARCHAR2(10),";

			sqlString += "\"TUI\"";
			sqlString += " ";
			sqlString += "VARCHAR2(10),";

			sqlString += "\"CN\"";
			sqlString += " ";
			sqlString += "VARCHAR2(250),";

			sqlString += "\"STY\"";
			sqlString += " ";
			sqlString += "VARCHAR2(250),";

			sqlString += "\"TERM\"";
			sqlString += " ";
			sqlString += "VARCHAR2(250),";

			//primary key
			sqlString += "PRIMARY KEY(\"OID\")";
			sqlString += ")";

			sqlString += " ";

			// tablespace
			sqlString += "TABLESPACE \"CATIES_DATA\"";

			SQLUpdate update = new SQLUpdate(sqlString);
			logger.debug(new StringBuffer()
				.append("Performing SQL update: ")
				.append(sqlString)
				.toString());
			service
				.perform(update);
			ActivityOutput output = update.getOutput();
			logger.info(new StringBuffer().append("Update results:\n").append(output.getData())
				.toString());
		}
		catch(Exception x)
		{
			logger.fatal("createCaTIEsConceptLUT FAILED.");
		}
	}

	/**
	 * Drops every table in tableNames from the CATIES schema. Each drop has its own try block, so
	 * a drop that fails, for example because the table does not exist yet, is logged and the loop
	 * goes on to the next table.
	 */
	protected void deleteDataBase()
	{
		// Runs in tableNames order, and each drop statement carries no CASCADE clause. Public
		// synonyms are not dropped here; createPublicSynonym replaces them later.
		for(int idx = 0; idx < tableNames.length; idx++)
		{
			try
			{
				String tableName = tableNames[idx];
				
				SQLUpdate update = null;
				// Builds drop table "CATIES"."<name>"; the entry CATIES_DX, for example, gives
				// drop table "CATIES"."CATIES_DX". The quotes keep the exact case of the name.
				update = new SQLUpdate(new StringBuffer()
					.append("drop table ")
					.append("\"CATIES\"")
					.append(".\"")
					.append(tableName)
					.append("\"")
					.toString());
				// Each drop is performed as its own activity, so a failure affects only that
				// table.
				service.perform(update);
				ActivityOutput output = update.getOutput();
				logger.info(new StringBuffer().append("Update results:\n").append(output.getData())
					.toString());
			}
			catch(Exception x)
			{
				// Where a table has not been created yet, its drop fails and is logged here at
				// fatal level; the remaining drops still run.
				logger.fatal("deleteDataBase FAILED.");
				x.printStackTrace();
			}
		}
	}
	
	/**
	 * Finds the registry named by the registry.handle system property, takes the first factory
	 * service it lists, and creates the grid data service that every other SQL method uses.
	 */
	protected void openDataBaseConnectivity()
	{
		try
		{
			String registryHandle = (String) System.getProperties().get("registry.handle");
			registry = ServiceFetcher.getRegistry(registryHandle);
		    // Lists only the services registered under OGSADAIConstants.GDSF_PORT_TYPE; the loop
		    // fetches a factory from a listed handle.
		    GridServiceMetaData[] services = registry.listServices(OGSADAIConstants.GDSF_PORT_TYPE);
		    GridServiceMetaData data;
		    for(int idx = 0; idx < services.length; ++idx)
		    {
		         data = services[idx];
		         factory = ServiceFetcher.getFactory(data.getHandle());
		         // only the first registered factory is used
		         break;
		    }
		    // If the registry lists no such service, factory is still null here. The call throws,
		    // the catch logs it and service stays null, so each later SQL step then fails and logs
		    // in turn.
		    service = factory
			    .createGridDataService();
		    // Logs the service handle so the service used by this run can be identified.
		    logger.info(new StringBuffer()
			    .append("Created Grid Data Service at ")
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
	 * Destroys the service created in openDataBaseConnectivity; the constructor calls this last,
	 * after every create step.
	 */
	protected void closeDataBaseConnectivity()
	{
		try
		{
			// If openDataBaseConnectivity failed, service is null and this call throws into the
			// catch below.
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
	 * Creates CATIES_TABLES with OID, a required NAME and a nullable ICON BLOB.
	 * populateCaTIEsTables fills only OID and NAME, so ICON starts out null in every row. Its
	 * catch block also prints the stack trace.
	 */
	protected void createCaTIEsTables()
	{
		try
		{
			String sqlString = "";
			sqlString += "CREATE TABLE ";
			sqlString += "\"CATIES\"";
			sqlString += ".";
			sqlString += "\"CATIES_TABLES\"";
			sqlString += " (";

			// primary key
			sqlString += "\"OID\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45) NOT NULL,";

			sqlString += "\"NAME\"";
			sqlString += " ";
			sqlString += "VARCHAR2(45) NOT NULL,";

			sqlString += "\"ICON\"";
			sqlString += " ";
			sqlString += "BLOB,";

			//primary key
			sqlString += "PRIMARY KEY(\"OID\")";
			sqlString += ")";

			sqlString += " ";

			// tablespace
			sqlString += "TABLESPACE \"CATIES_DATA\"";

			SQLUpdate update = new SQLUpdate(sqlString);
			logger.debug(new StringBuffer()
				.append("Performing SQL update: ")
				.append(sqlString)
				.toString());
			service.perform(update);
			ActivityOutput output = update.getOutput();
			logger.info(new StringBuffer().append("Update results:\n").append(output.getData())
				.toString());
		}
		catch(Exception x)
		{
			logger.fatal("createCaTIEsTables FAILED.");
			x.printStackTrace();
		}
	}

	/**
	 * Makes a table reachable by its bare name for every user. For CATIES_DX the statement is
	 * CREATE OR REPLACE PUBLIC SYNONYM "CATIES_DX" FOR "CATIES"."CATIES_DX". OR REPLACE lets a
	 * rerun succeed over the synonym left by the previous run, since deleteDataBase drops only
	 * tables.
	 */
	protected void createPublicSynonym(String tableName)
	{
		try
		{
			String sqlString = "";
			sqlString += "CREATE OR REPLACE PUBLIC SYNONYM ";
			// tableName goes into the SQL as given, inside quotes; the constructor passes only
			// fixed names.
			sqlString += "\"" + tableName + "\" ";
			sqlString += "FOR ";
			sqlString += "\"CATIES\"";
			sqlString += ".\"";
			sqlString += tableName;
			sqlString += "\"";

			SQLUpdate update = new SQLUpdate(sqlString);
			logger.info(new StringBuffer()
				.append("Performing SQL update: ")
				.append(sqlString)
				.toString());
			service
				.perform(update);
			ActivityOutput output = update.getOutput();
			logger.info(new StringBuffer().append("Update results:\n").append(output.getData())
				.toString());
		}
		catch(Exception x)
		{
			logger.fatal(new StringBuffer().append("createCaTIEsTables FAILED for ").append(tableName)
				.toString());
			x.printStackTrace();

		}
	}
	
	/**
	 * Inserts one row into CATIES_TABLES for each entry of tableNames, 21 rows in all. Each row
	 * takes its OID from CaBIG_UUIdGenerator.getUUID() and its NAME from the table name.
	 */
	protected void populateCaTIEsTables()
	{
		try
		{
			String sqlString = "";
			sqlString += "INSERT INTO ";
			sqlString += "\"CATIES\"";
			sqlString += ".";
			sqlString += "\"CATIES_TABLES\"";
			sqlString += " ";
			sqlString += "(OID, NAME)";
			sqlString += " values ";
			sqlString += "(?, ?)";

			// One parameterised SQLUpdate is built and reused; setParameter sets both values
			// before each perform.
			SQLUpdate update = new SQLUpdate(sqlString);
			// The try block wraps the whole loop, so the first insert that throws ends it and the
			// remaining names are not inserted.
			for(int idx = 0; idx < tableNames.length; idx++)
			{
				String tableName = tableNames[idx];

				// Parameter indexes start at 1 and match the two ? placeholders in order: OID,
				// then NAME. getUUID is called once per row.
				update.setParameter(1, CaBIG_UUIdGenerator.getUUID());
				update.setParameter(2, tableName);
				
				service
					.perform(update);
				ActivityOutput output = update.getOutput();
				logger.info(new StringBuffer().append("Update results:\n").append(output.getData())
					.toString());
			}
		}
		catch(Exception x)
		{
			logger.fatal("populateCaTIEsTables FAILED.");
			x.printStackTrace();
		}
	}
	
	/**
	 * args is not read; the only setting read in this class is the registry.handle system
	 * property.
	 */
	public static void main(String args[])
	{
		new CaTIES_BootStrapper();
	}
}
