package edu.jalvanex.opi.caBIG.caTIES.server;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_PropertyLoader;

import java.io.File;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

/**
 * This class knows how to turn a test case XML file into the source
 * table in Sql Server. 
 */
class CaTIES_ArchiveGenerator 
{
	/**
	 * Logging
	 */
	static private Logger logger = Logger.getLogger(CaTIES_ArchiveGenerator.class);

	/**
	 * SqlServer Driver
	 */
	private String sqlServerDriver = null;

	/**
	 * The source server and database.
	 */
	private String pennDB = null;
	
	/**
	 * The source table name.
	 */
	private String pennTableName = null;
	
	/**
	 * The User ID for connecting to the source database.
	 */
	private String pennUser = null;
	
	/**
	 * The password for connecting to the source database.
	 */
	private String pennPwd = null;
	
	/**
	 * The database 'connection' associated with SqlServer.
	 */
	private Connection sqlServer = null;
	
	/**
	 * The 'statement' associated with SqlServer.
	 */
	private Statement sqlServerStmt = null;
	
	/**
	 * The name of the organization generating the reports.
	 */
	private String organizationName = null;
	
	/**
	 * The ID of the organization generating the reports.
	 */
	private String organizationID = null;

	/**
	 * The query used locally to read from a source table.
	 */
	private String query = null;
	
	/**
	 *  The current result set.
	 */
	private ResultSet currentResultSet = null;

	/**
	 * The next patient name.
	 */
	private String patientName = null;

	/**
	 * The next client number.
	 */
	private String clientNumber = null;

	/**
	 * The next patient MRN.
	 */
	private String patientMRN = null;

	/**
	 * The next dob.
	 */
	private Date dob = null;
	
	/**
	 * The next gender.
	 */
	private String gender = null;
	
	/**
	 * The next race.
	 */
	private String race = null;
	
	/**
	 * The next accession number.
	 */
	private String accessionNum = null;
	
	/**
	 * The next order date.
	 */
	private Date orderDate = null;
	
	/**
	 * The next collected date.
	 */
	private Date collectedDate = null;
	
	/**
	 * The next pathologist.
	 */
	private String pathologist = null;
	
	/**
	 * The next sprText.
	 */
	private String sprText = null;
	
	/**
	 * The next de-identified sprText.
	 */
	private String deidSprText = null;
	
	/**
	 * The next public patient ID.
	 */
	private String publicPatientID = null;
	
	/**
	 * The next private patient ID.
	 */
	private String privatePatientID = null;
	
	/**
	 * The next public spr ID.
	 */
	private String publicSprID = null;
	
	/**
	 * The next private spr ID.
	 */
	private String privateSprID = null;
	
	/**
	 * The file containing the test cases.
	 */
	private String testCasesFileName = null;
	
	/**
	 * The test cases document.
	 */
	private Document testCasesDocument = null;
	

	/**
	 * Patients are numbered from patientStart up to but not including numberOfPatients. With 2 and
	 * 200 that gives Patient_2 through Patient_199, which is 198 patients.
	 */
	static private int patientStart = 2;
	static private int numberOfPatients = 200;
	
	/**
	 * The standard constructor. It reads the caTIES properties
	 * file to determine its parameters. It then connects to
	 * the source database and tries to load the related table
	 * with the described data.
	 *
	 */
	public CaTIES_ArchiveGenerator() 
	{
		try
		{
			// Make the logger dump to the console.
			BasicConfigurator.configure();
			// Set the log level to INFO.
			logger.setLevel(Level.INFO);
			
			// Load the properties file into memory.
			new CaTIES_PropertyLoader( );

	        // Read the following properties from the properties dictionary.
			sqlServerDriver = (String)System.getProperties().get( "acquisition.src.db.driver" );
			pennDB = (String)System.getProperties().get( "acquisition.src.url" );
			pennTableName = (String)System.getProperties().get( "acquisition.src.table.name" );
			pennUser = (String)System.getProperties().get( "acquisition.src.user" );
			pennPwd = (String)System.getProperties().get( "acquisition.src.password" );
			
			organizationName = (String)System.getProperties().get( "acquisition.organization" );
			
	        // Read the following properties from the properties dictionary.
			testCasesFileName = (String)System.getProperties().get( "archive.generator.test.cases" );

			// Load the SqlServer driver.
			Class.forName( sqlServerDriver );

			// Open the connection.
			openSourceDbConnection();
			
			// Run the simulation
			process();

			// Close the connection.
			closeSourceDbConnection(); 
		}
		catch (Exception e)
		{
			logger.error( "Got an exception! ", e );
			logger.error( e.getMessage() );
		}
	}
		
	/**
	 * This method is used to get and process the test
	 * cases. For each generated patient, each test case is
	 * turned into a reports record, skipping the section that
	 * holds the entire report text.
	 * 
	 */
	protected void process()
	{
		try
		{
			// Read in the test cases.
			readTestCases();
			
			// readTestCases must have built the document. If parsing failed, the document is null,
			// this line throws into the catch below, and nothing is inserted.
			Element rootElement = testCasesDocument.getRootElement();
			
			XPath reportXpath = XPath.newInstance( "//Report" );
			
			// Generate the configured range of patients.
			for ( int idx = patientStart; idx < numberOfPatients; idx++ )
			{
				// Select out the reports list.
				List reports = reportXpath.selectNodes( rootElement );
	
				// There is one birth date per patient, shared by all of that patient's reports.
				dob = new Date( new java.util.Date().getTime() );
	
				// This is reset for each patient, so accession numbers restart as Patient_7_0,
				// Patient_7_1, and so on.
				int reportNumber = 0;
				
				Iterator reportIterator = reports.iterator();
				
				while ( reportIterator.hasNext() )
				{
					// These collections are rebuilt for each report because reports have different
					// section columns. The eight fixed columns always come first, then the
					// sections in document order, and the insert binds values in this same order.
					Vector columnNames = new Vector();
					Hashtable columnValues = new Hashtable();
					
					// First generate the insert statement for the report table.
					columnNames.add( "patient_name" );
					columnNames.add( "uphsmrnum" );
					columnNames.add( "date_of_birth" );
					columnNames.add( "gender" );
					columnNames.add( "race" );
					columnNames.add( "accessionnum" );
					columnNames.add( "order_date" );
					columnNames.add( "collected_date" );
					
					// patient_name and uphsmrnum get the same value, for example Patient_7.
					columnValues.put( "patient_name", new StringBuffer( "Patient_" ).append( idx ).toString() ); 
					
					columnValues.put( "uphsmrnum", new StringBuffer( "Patient_" ).append( idx ).toString() ); 
					
					// Seed each birthdate with today's date.
					columnValues.put( "date_of_birth", dob );
					
					columnValues.put( "gender", "M" ); 
					
					columnValues.put( "race", "U" ); 
					
					columnValues.put( "accessionnum", new StringBuffer( "Patient_" ).append( idx ).append( "_" ).append( reportNumber++ ).toString() ); 
					
					columnValues.put( "order_date", new Date( new java.util.Date().getTime() ) ); 
					
					columnValues.put( "collected_date", new Date( new java.util.Date().getTime() ) ); 
								
					Element reportElement = (Element)reportIterator.next();
					
					// Find all of the Report_Section nodes associated with the current report.
					List sections = reportElement.getChildren( "Report_Section" );

					Iterator sectionIterator = sections.iterator();
			
					while ( sectionIterator.hasNext() )
					{
						Element sectionElement = (Element)sectionIterator.next();
						
						// Every Report_Section must carry a Header attribute. A missing one makes
						// equals throw, and the outer catch then stops all remaining patients.
						String sectionHeader = sectionElement.getAttributeValue( "Header" );
						
						String sectionBody = sectionElement.getText();
						
						// Skip the section holding the entire report text.
						if ( sectionHeader.equals( "8000066" ) )
							continue;

						// Note: the section header needs to be surrounded by square brackets.
						columnNames.add( new StringBuffer( "[" ).append( sectionHeader ).append( "]" ).toString() );
						
						// The key uses the same bracketed form as the column name so the insert
						// can find the value. SQL Server brackets delimit an identifier, which
						// lets a name made only of digits serve as a column.
						columnValues.put( new StringBuffer( "[" ).append( sectionHeader ).append( "]" ).toString(), sectionBody );
					}
					
					// Finally, do the insert.
					insertRecordWithPreparedStatement( columnNames, columnValues );
				}
				
				// Give the user a hint of where we are.
				logger.info( new StringBuffer( "Added reports for patient " ).append( idx ).toString() );
			}
		}
		catch ( Exception e )
		{	
			logger.debug( e.getMessage() );
		}
	}

	/**
	 * This method is used to dynamically insert a record into SQL
	 * Server. It accepts the column names, column values and builds 
	 * the insert statement. This then allows the flexibility to
	 * insert any record. The insertion uses a prepared statement.
	 * 
	 * @param columnNames
	 * @param columnValues
	 */
	protected void insertRecordWithPreparedStatement( Vector columnNames, Hashtable columnValues )
	{
		PreparedStatement stmt = null;
		
		try
		{
			// Construct the statement.
			stmt = prepareInsertStatement( columnNames );
			
			// JDBC parameter indexes start at 1.
			int columnIdx = 1;			
			
			// Finish off the value list portion of the statement.
			Enumeration e1 = columnNames.elements();
			// This walks columnNames in the same order prepareInsertStatement used, so parameter i
			// binds column i.
			while ( e1.hasMoreElements() )
			{
				String columnName = (String)e1.nextElement();
				
				Object columnValue = columnValues.get( columnName );
				
				// Only java.sql.Date values are bound as dates. Every other value is cast to
				// String, so a value of any other type throws and the record is skipped.
				if ( columnValue instanceof Date )
					 stmt.setDate( columnIdx, (Date)columnValue );
				else
					stmt.setString( columnIdx, (String)columnValue );
				
				columnIdx++;
			}
			
			// Execute the statement.
			stmt.executeUpdate();
			
			// Free resources.
			stmt.close();
		}
		catch ( Exception x )
		{
			// If preparation failed, stmt is null and this record is skipped with a stack trace.
			x.printStackTrace();
		}
		finally
		{
			try
			{
				if ( stmt != null )
					stmt.close();
			}
			catch ( Exception x )
			{
				x.printStackTrace();
			}
		}
	}
	
	/**
	 * This method is used to dynamically prepare an insert statement.
	 * 
	 * @param columnNames
	 */
	protected PreparedStatement prepareInsertStatement( Vector columnNames )
	{
		// This stays null if building or preparing fails, and the caller then receives null.
		PreparedStatement result = null;
		
		try
		{
			// For columns a and b this builds "insert into T (a, b) values (?, ?)". Trimming the
			// trailing ", " assumes there is at least one column.
			String insertSQL = "";

			// Start the insert statement.
			insertSQL = new StringBuffer( "insert into " ).append( pennTableName ).append( " (" ).toString();
			
			// Create the column names.
			Enumeration e = columnNames.elements();
			while ( e.hasMoreElements() )
				insertSQL = new StringBuffer( insertSQL ).append( (String)e.nextElement() ).append( ", " ).toString();
			
			// Remove the trailing ", "
			insertSQL = insertSQL.substring( 0, insertSQL.length() - 2 );
			
			insertSQL = new StringBuffer( insertSQL ).append( ") values (" ).toString();
			
			// Finish off the value list portion of the statement.
			Enumeration e1 = columnNames.elements();
			while ( e1.hasMoreElements() )
			{
				// The value is ignored, since this loop only emits one placeholder per column.
				e1.nextElement();
				insertSQL = new StringBuffer( insertSQL ).append( "?, " ).toString();
			}
			
			// Remove the trailing ", "
			insertSQL = insertSQL.substring( 0, insertSQL.length() - 2 );
			
			insertSQL = new StringBuffer( insertSQL ).append( ")" ).toString();
			
			logger.debug( insertSQL ); 
			
			// Construct the statement.
			result = sqlServer.prepareStatement( insertSQL );
		}
		catch ( Exception x )
		{
			x.printStackTrace();
		}
		
		return result;
	}

	/**
	 * This method is used to dynamically insert a record into SQL
	 * Server. It accepts the column names, column values and builds 
	 * the insert statement. This then allows the flexibility to
	 * insert any record. The insertion uses a direct statement.
	 * 
	 * @param columnNames
	 * @param columnValues
	 */
	protected void insertRecordDirectly( Vector columnNames, Hashtable columnValues )
	{
		try
		{
			String insertSQL = "";

			// Start the insert statement.
			insertSQL = new StringBuffer( "insert into " ).append( pennTableName ).append( " (" ).toString();
			
			// Create the column names.
			Enumeration e = columnNames.elements();
			while ( e.hasMoreElements() )
				insertSQL = new StringBuffer( insertSQL ).append( (String)e.nextElement() ).append( ", " ).toString();
			
			// Remove the trailing ", "
			insertSQL = insertSQL.substring( 0, insertSQL.length() - 2 );
			
			insertSQL = new StringBuffer( insertSQL ).append( ") values (" ).toString();
			
			// Finish off the value list portion of the statement.
			Enumeration e1 = columnNames.elements();
			while ( e1.hasMoreElements() )
			{
				String columnName = (String)e1.nextElement();
				
				// Escape embedded single quotes for the SQL literal.
				String columnValue = String.valueOf( columnValues.get( columnName ) ).replace( "'", "''" );
				
				// Every value, dates included, is written as a quoted string literal.
				// String.valueOf turns a java.sql.Date into yyyy-mm-dd and a missing value into
				// the text null. For example, it's becomes 'it''s'.
				insertSQL = new StringBuffer( insertSQL ).append( "'" ).append( columnValue ).append( "', " ).toString();
			}
			
			// Remove the trailing ", "
			insertSQL = insertSQL.substring( 0, insertSQL.length() - 2 );
			
			insertSQL = new StringBuffer( insertSQL ).append( ")" ).toString();
			
			logger.debug( insertSQL ); 
			
			// Construct the statement.
			sqlServerStmt = sqlServer.createStatement();

			// Execute the statement.
			sqlServerStmt.executeUpdate( insertSQL );
			
			// Free resources.
			sqlServerStmt.close();
		}
		catch ( Exception x )
		{
			x.printStackTrace();
		}
	}
	
	
	/**
	 * Each heading is matched literally in the report text. The last entry is also the one
	 * process() skips when inserting.
	 */
	private static final String [] sectionHeadings = { "8006603", 
													   "8000036", 
													   "8000046", 
													   "8000048",
													   "8000056", 
													   "8000016", 
													   "8008005",
													   "8008000", 
													   "8006613", 
													   "8001055", 
													   "8001057", 
													   "8001058", 
													   "8001065", 
													   "8006609", 
													   "8006631",
													   "8000066" };
	
	/**
	 * This method is used to use a regular expression to parse
	 * the test cases. It searches the text of each report. When
	 * it discovers a section heading it keeps track of that
	 * header. It also keeps track of the text until the next
	 * section heading. Text found for the same section heading
	 * more than once is accumulated. The sections found are
	 * added to the in-memory test cases document.
	 * 
	 */
	protected void readTestCases()
	{
		String testCasesAsString = "";
		
		try
		{
			File testCasesFile = new File(  testCasesFileName );
			
			SAXBuilder parser = new SAXBuilder();

			// Do not resolve external entities.
			parser.setFeature( "http://xml.org/sax/features/external-general-entities", false );
			parser.setFeature( "http://xml.org/sax/features/external-parameter-entities", false );

			testCasesDocument = parser.build( testCasesFileName );

		    // Define the regular expression.
		    String sectionHeaderAlternates = "";
		    
		    // The headings are joined into one alternation such as A|B|C. Pattern one matches a
		    // heading and then the shortest text up to the next heading. Its lookahead does not
		    // consume that next heading, so the heading can start the following match.
		    for ( int idx = 0; idx < sectionHeadings.length; idx++ )
		    	sectionHeaderAlternates = new StringBuffer( sectionHeaderAlternates ).append( sectionHeadings[ idx ] ).append( "|" ).toString();
		    	
		    // Strip of the trailing |; 
		    sectionHeaderAlternates = sectionHeaderAlternates.substring( 0, sectionHeaderAlternates.length() - 1 );
		    
		    // Handle start and end.
		    String patternStringOne = new StringBuffer( "(" ).append( sectionHeaderAlternates ).append( ")" ).append( "(.*?)" ).append( "(?=" ).append( sectionHeaderAlternates ).append( ")" ).toString();

		    // Pattern one never captures the last section, because no heading follows it. The
		    // greedy leading .* lets pattern two match only once, at the last heading, and take
		    // everything to the end. For "8000036 abc 8000046 def", pattern one yields (8000036, "
		    // abc ") and pattern two yields (8000046, " def").
		    String patternStringTwo = new StringBuffer( ".*(" ).append( sectionHeaderAlternates ).append( ")" ).append( "(.*)$" ).toString();

		    logger.debug( patternStringOne );
		    logger.debug( patternStringTwo );

		    // DOTALL lets a section body run across line breaks.
		    Pattern patternOne = Pattern.compile( patternStringOne, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL );
		    
		    Pattern patternTwo = Pattern.compile( patternStringTwo, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.DOTALL  );

		    Element rootElement = testCasesDocument.getRootElement();
			
			XPath reportXpath = XPath.newInstance( "//Report_Text" );
			
			// This selects Report_Text elements at any depth of the document.
			List results = reportXpath.selectNodes( testCasesDocument );
			
			logger.debug( new StringBuffer( "There are " ).append( results.size() ).append( " reports." ).toString() );
			
			Iterator iterator = results.iterator();

			// Process each report text element.
			while ( iterator.hasNext() )
			{
				// Get the current report text element.
				Element reportTextElement = (Element)iterator.next();

				// Get the text of the current report text element.
				String reportText = reportTextElement.getText();

			    // Collect the results after processing for section header and body.
				Vector columnNames = new Vector();
				// These collections are new for each report text, so section text never
				// accumulates across reports.
				Hashtable columnValues = new Hashtable();
				
		    	// Text before the first heading is captured by neither pattern and is dropped. A
		    	// report with no heading at all adds no sections.
		    	Matcher matcher = patternOne.matcher( reportText );
			    
		    	while ( matcher.find() )
		    	{
		    		// Collect column names and values.
		    		addSectionInformation( columnNames, columnValues, matcher.group( 1 ), matcher.group( 2 ) );
		    	}

		    	// Need to mop up any missed section headers and body text.
		    	matcher = patternTwo.matcher( reportText );
		    	
		    	// If the last heading also appeared earlier, its tail is appended to that
		    	// heading's text rather than added as a new column.
		    	while ( matcher.find() )
		    	{
		    		// Collect column names and values.
		    		addSectionInformation( columnNames, columnValues, matcher.group( 1 ), matcher.group( 2 ) );
		    	}
		    	
		    	// Add the parsed results as children of the parent of the current report text element. 
				Enumeration e1 = columnNames.elements();
				while ( e1.hasMoreElements() )
				{
					String columnName = (String)e1.nextElement();
					
					String columnValue = String.valueOf( columnValues.get( columnName ) );

					// The new Report_Section elements become siblings of Report_Text. process()
					// finds them with getChildren on each Report element, so Report_Text must be a
					// direct child of Report for its sections to be inserted.
					addSectionChild( (Element)reportTextElement.getParent(), columnName, columnValue );
				}
		    }
		}
		catch ( Exception x )
		{
			x.printStackTrace();
		}
	}

	/**
	 * This method is used as a helper method to add a section 
	 * header and a section body to an existing pair of collections.
	 * The first of which is column names and the second of which
	 * is the values associated with the names. The goal is to 
	 * accumulate all of the section body information.
	 * 
	 * @param columnNames
	 * @param columnValues
	 * @param sectionHeading
	 * @param sectionBodySegment
	 */
	protected void addSectionInformation( Vector columnNames, Hashtable columnValues, String sectionHeading, String sectionBodySegment )
	{
		// A null lookup means the heading is new. A successful match never yields a null group, so
		// a stored value is never null. Column order follows each heading's first appearance.
		// Later segments are appended with no separator, so " a " then " b " gives " a  b ".
		String sectionBody = (String)columnValues.get( sectionHeading );
		
		if ( sectionBody == null )
		{
			columnNames.add( sectionHeading );
			
			columnValues.put( sectionHeading, sectionBodySegment );
		}
		else
		{
			// Append section text information.
			columnValues.put( sectionHeading, new StringBuffer( sectionBody ).append( sectionBodySegment ).toString() );
		}
	}

	/**
	 * This method is used as a helper method to add a Report_Section
	 * element as the last child of the given parent element.
	 * 
	 * @param parent
	 * @param sectionHeader
	 * @param sectionBody
	 */
	protected void addSectionChild( Element parent, String sectionHeader, String sectionBody )
	{
		try
		{
			Element reportSectionElement = new Element( "Report_Section" );
			
			reportSectionElement.setAttribute( "Header", sectionHeader );
			
			reportSectionElement.setText( sectionBody );
			
			// Using the content size as the index appends the section after all existing children,
			// which keeps sections in parse order.
			parent.addContent( parent.getContentSize(), reportSectionElement );
		}
		catch ( Exception x )
		{
			x.printStackTrace();
		}
	}
	
	/**
	 * This method is used to open a connection to the source database.
	 */
	protected void openSourceDbConnection()
	{
		try
		{
			// If this fails, sqlServer stays null, so every later insert and the close fail and
			// print their own stack traces.
			sqlServer = DriverManager.getConnection( pennDB, pennUser , pennPwd ); 

			// With auto-commit, each insert is committed on its own, so a failure partway through
			// leaves the earlier rows in place.
			sqlServer.setAutoCommit( true );
		}
		catch ( Exception x )
		{
			x.printStackTrace();
		}
	}
	
	/**
	 * This method is used to close the source database connection.
	 */
	protected void closeSourceDbConnection()
	{
		try
		{
			sqlServer.close();
		}
		catch ( Exception x )
		{
			x.printStackTrace();
		}
	}
	
	/**
	 * This method is used for testing. It can be run like any Java 
	 * application and its output may be seen at the console. 
	 * 
	 * @param args - none at this time.
	 */
	public static void main( String [] args )
	{
		// No arguments are read; all settings come from the properties file.
		new CaTIES_ArchiveGenerator();
	}
}
