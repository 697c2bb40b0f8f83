/*
 * Copies pathology reports and their GATE annotation documents from a source caties_spr table into
 * a target schema of application, concept_classification, patient, pathology_report, concept,
 * concept_referent and execution rows. The constructor runs the whole job in a fixed order: start
 * GATE, open the datastore, open the source and then the target connection (the target side also
 * prepares every insert statement), transfer, then close everything. transferData walks patients
 * in ascending MRN order and inserts one patient row per MRN. For each report row it loads the
 * GATE document, caches sorted annotation sets and two tagged strings into fields, then inserts
 * the report, its concepts and referents, and two execution rows. Methods pass state through
 * instance fields (current patient, report, annotation and classification UUIDs), so they only
 * work when called in this sequence; most of them catch and print their own exceptions, leaving a
 * field null that later steps test or trip over.
 */
package edu.jalvanex.opi.caBIG.caTIES.server;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_PropertyLoader;
import edu.jalvanex.opi.caBIG.caTIES.creole.CaTIES_SortedAnnotationSet;
import edu.jalvanex.opi.caBIG.caTIES.creole.CaTIES_Utilities;
import edu.jalvanex.opi.caBIG.caTIES.gate.persist.CaTIES_DataStore;
import edu.jalvanex.opi.caBIG.caTIES.security.CaTIES_CertificateGenerator;
import edu.jalvanex.opi.caBIG.common.CaBIG_UUIdGenerator;

import gate.Annotation;
import gate.AnnotationSet;
import gate.Document;
import gate.Factory;
import gate.FeatureMap;
import gate.Gate;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Iterator;
import java.util.zip.GZIPInputStream;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;

public class CaTIES_CoreSDKTransferer {

  private static final Logger logger = Logger.getLogger (CaTIES_CoreSDKTransferer.class);
  /**
   * Terminates every entry appended to the two tagged-concept strings built in
   * cacheConceptsFromDocument.
   */
  private static final String SEPARATOR = "\n";

  // GATE DataStore attributes.
  private Connection sourceConnection = null;
  private Connection targetConnection = null;
  /**
   * Opened by openCaTIESDataStore and handed to getDocument as the DataStore feature; it stays
   * null if opening failed.
   */
  private CaTIES_DataStore caTIESDataStore = null;
  /**
   * Passed to Factory.openDataStore as the storage URL for the datastore.
   */
  private String dataStoreUrlName = "CaTIES DataStore";
  
  // Meta data attributes for migration and consistency processing.
  private String minMRN = null;
  /**
   * Read from cacore.xfer.source.database and used as the schema prefix of every source query, for
   * example "<name>.caties_spr".
   */
  private String sourceDataBaseName = null;
  /**
   * Schema prefix for every target table named in the prepared inserts and in the concept lookup.
   */
  private String targetDataBaseName = null;
  /**
   * Column list and table of the report query, built once; transferData appends " where MRN = ?"
   * for each patient.
   */
  private String selectFromPathologyReport = null;
  /**
   * Current report row; transferData advances it and insertToPathologyReport reads its columns, so
   * both must see the same position.
   */
  private ResultSet sourcePathologyReportResultSet = null;
  /**
   * These statements are prepared once on the target connection and reused with clearParameters; a
   * statement stays null if its preparation failed.
   */
  private PreparedStatement insertToApplicationStatement = null;
  private PreparedStatement insertToConceptStatement = null;
  private PreparedStatement insertToConceptClassificationStatement = null;
  private PreparedStatement insertToConceptReferentStatement = null;
  private PreparedStatement insertToExcecutionStatement = null;
  private PreparedStatement insertToPathologyReportStatement = null;
  private PreparedStatement insertToPatientStatement = null;

  /**
   * Generated once in insertToApplication and written into every execution row, one for each of
   * the two applications.
   */
  private String deIDApplicationUUID = null;
  private String coderApplicationUUID = null;
  /**
   * Set on the first report of each patient and read by insertToPathologyReport and
   * insertToConceptReferent for every later report and concept of that patient.
   */
  private String patientUUID = null;
  /**
   * Set to a fresh UUID per report and reset to null when the report insert fails, which tells
   * transferData to skip that report's concepts and executions.
   */
  private String pathologyReportUUID = null;
  /**
   * Result of insertToConcept: the existing or new concept id for the current annotation, or null
   * after a failure so no referent is written.
   */
  private String conceptUUID = null;
  /**
   * Classification id, modifier flag and negation flag are set by insertToConceptDetails for a
   * whole annotation set and copied into each referent row.
   */
  private String conceptClassificationUUID = null;
  private boolean isModifier = false;
  private boolean isNegated = false;
  /**
   * Annotation being written; insertToConcept and insertToConceptReferent both read it, so it must
   * not change between those two calls.
   */
  private Annotation currentAnnotation = null;
  /**
   * Ids of the four rows inserted by insertToConceptClassification, created once per run and
   * shared by all reports.
   */
  private String modifierUUID = null;
  private String procedureUUID = null;
  private String organUUID = null;
  private String diagnosisUUID = null;

  /**
   * Rebuilt from each document by cacheConceptsFromDocument and then iterated by transferData
   * after the document itself has been released.
   */
  CaTIES_SortedAnnotationSet sortedConceptAnnotations = null;
  CaTIES_SortedAnnotationSet sortedOrganAnnotations = null;
  CaTIES_SortedAnnotationSet sortedProcedureAnnotations = null;
  CaTIES_SortedAnnotationSet sortedDiagnosisAnnotations = null;
  CaTIES_SortedAnnotationSet sortedNegatedConceptAnnotations = null;
  CaTIES_SortedAnnotationSet sortedNegatedDiagnosisAnnotations = null;
  /**
   * Lines of the form "A<cui>" or "N<cui>", stored as CONCEPT_CODES of the current report.
   */
  String taggedConceptsAsString = "";
  /**
   * Lines of the form "<A|N><classifier>Cui<cui>", stored as NEGATED_CONCEPT_CODES of the current
   * report.
   */
  String taggedAndClassifiedConceptsAsString = "";
  
  /**
   * Creating an instance performs the entire migration; nothing is left open afterwards. The order
   * matters: GATE must be initialised before the datastore opens, the target connection must exist
   * before its statements are prepared, and transferData needs both connections. A failed step is
   * only printed, so later steps still run with null fields.
   */
  public CaTIES_CoreSDKTransferer () {
    // Set up the property loader to access caCORE xfer configuration parameters.
    CaTIES_PropertyLoader propertyLoader = new CaTIES_PropertyLoader ();

    // Initialize the GATE framework services.
    initializeGate ();
    
    // Attach a connection to the GATE datastore.
    openCaTIESDataStore ();

    // Attach to the source and target databases for the data migration.
    openSourceDataBaseConnectivity ();
    openTargetDataBaseConnectivity ();
    
    // Transfer the data patient by patient.
    transferData ();
    
    // Release database connections.
    closeTargetDataBaseConnectivity ();
    closeSourceDataBaseConnectivity ();
    
    // Close GATE connections.
    closeCaTIESDataStore ();
  }

  /**
   * Builds a certificate generator with server mode turned off and runs it; any exception is
   * printed and swallowed.
   */
  protected void generateCredentials () {
    try {
      CaTIES_CertificateGenerator certificateGenerator = new CaTIES_CertificateGenerator ();
      certificateGenerator.setServerMode (false);
      certificateGenerator.run  ();
    }
    catch (Exception x) {
      x.printStackTrace ();
    }
  }

  /**
   * Gate.init must run before any Factory call made by openCaTIESDataStore or getDocument; a
   * failure here is only printed.
   */
  protected void initializeGate () {
    try {
      // Initialize the GATE services.
      Gate.init ();
    }

    catch (Exception x) {
      x.printStackTrace ();
    }
  }

  /**
   * Opens the datastore by its class name, with dataStoreUrlName as the storage URL, and casts the
   * result; on failure the field stays null and every later getDocument call receives a null
   * DataStore feature.
   */
  protected void openCaTIESDataStore () {
    try {
      String caTIESDataStoreName = "edu.jalvanex.opi.caBIG.caTIES.gate.persist.CaTIES_DataStore";
      caTIESDataStore = (CaTIES_DataStore) Factory.openDataStore (caTIESDataStoreName, dataStoreUrlName);
    }
    catch (Exception x) {
      x.printStackTrace ();
    }
  }

  /**
   * If the datastore never opened, the null dereference is caught here and printed.
   */
  protected void closeCaTIESDataStore () {
    try {
      caTIESDataStore.close ();
    }
    catch (Exception x) {
      x.printStackTrace ();
    }

  }
  
  /**
   * Reads driver, URL, user, password and database name from the cacore.xfer.source.* system
   * properties. A failure is logged as fatal but not rethrown, leaving sourceConnection null.
   */
  private void openSourceDataBaseConnectivity () {
    try {
      // Load the JDBC driver.
      Class.forName (System.getProperty ("cacore.xfer.source.driver"));
      
      // Create the database connection with a predefined user id and password.
      sourceConnection = DriverManager.getConnection ( 
          System.getProperty ("cacore.xfer.source.url"),
          System.getProperty ("cacore.xfer.source.user"),
          System.getProperty ("cacore.xfer.source.password"));
      
      sourceDataBaseName = System.getProperty ("cacore.xfer.source.database");

      // Must follow the database-name assignment above, because the query text embeds
      // sourceDataBaseName.
      selectFromPathologyReport = initializePathologyReportSelection ();

    }
    catch (Exception x) {
      logger.fatal ("openDataBaseConnectivity FAILED");
      x.printStackTrace ();
    }
  }
  
  /**
   * Closing also releases any statements still open on the source connection.
   */
  private void closeSourceDataBaseConnectivity () {
    try {
      sourceConnection.close ();
    }
    catch (Exception x) {
      logger.fatal ("closeDataBaseConnectivity FAILED");
      x.printStackTrace ();
    }
  }
  
  /**
   * Mirrors the source setup using cacore.xfer.target.* properties. The inserts are prepared only
   * after targetDataBaseName is set, because every statement text embeds that name.
   */
  private void openTargetDataBaseConnectivity () {
    try {
      // Load the JDBC driver.
      Class.forName (System.getProperty ("cacore.xfer.target.driver"));
      
      // Create the database connection with a predefined user id and password.
      targetConnection = DriverManager.getConnection ( 
          System.getProperty ("cacore.xfer.target.url"),
          System.getProperty ("cacore.xfer.target.user"),
          System.getProperty ("cacore.xfer.target.password"));
      
      // Store the database name for other methods.
      targetDataBaseName = System.getProperty ("cacore.xfer.target.database");
      
      // Initialize the prepared statements.
      insertToApplicationStatement = prepareInsertIntoApplicationStatement ();
      insertToConceptStatement = prepareInsertIntoConceptStatement ();
      insertToConceptClassificationStatement = prepareInsertIntoConceptClassificationStatement ();
      insertToConceptReferentStatement = prepareInsertIntoConceptReferentStatement ();
      insertToExcecutionStatement = prepareInsertIntoExecutionStatement ();
      insertToPathologyReportStatement = prepareInsertIntoPathologyReportStatement ();
      insertToPatientStatement = prepareInsertIntoPatientStatement ();
    }
    catch (Exception x) {
      logger.fatal ("openDataBaseConnectivity FAILED");
      x.printStackTrace ();
    }
  }

  /**
   * Runs only after transferData has finished with the prepared statements.
   */
  private void closeTargetDataBaseConnectivity () {
    try {
      targetConnection.close ();
    }
    catch (Exception x) {
      logger.fatal ("closeTargetDataBaseConnectivity FAILED");
      x.printStackTrace ();
    }
  }
  
  /**
   * The outer loop pulls one MRN at a time and the inner loop handles every report row for that
   * MRN. Any exception that escapes a helper, such as a null connection or statement, aborts the
   * whole remaining transfer.
   */
  private void transferData () {
    try {
      String patientMRN = null;
      PreparedStatement queryStatement = null;
      // Makes the patient row be written once per MRN, on that patient's first report row.
      boolean isFirstCaseForPatient = true;
      Timestamp coderEndTime = null;
      Timestamp coderStartTime = null;
      Timestamp deIDEndTime = null;
      Timestamp deIDStartTime = null;

      // Application and classification rows are inserted once, before any patient, because every
      // execution and referent row points at their UUIDs.
      insertToApplication ();
      insertToConceptClassification ();

      // Current time, used as the birth date of every transferred patient.
      // Execution start times are simulated as 12 seconds before their end times.
      Timestamp timeNow = new Timestamp (new Date ().getTime ());

      // Process each patient.
      while ((patientMRN = getNextPatientID ()) != null) {
        // A new query is prepared for each patient and closed at the end of that patient's
        // reports.
        queryStatement = sourceConnection.prepareStatement (new StringBuffer (String.valueOf (selectFromPathologyReport))
                                           .append (" where MRN = ?")
                                           .toString ());
        queryStatement.setString (1, patientMRN);
        sourcePathologyReportResultSet = queryStatement.executeQuery ();
        // Reset so the next MRN gets its own patient row.
        isFirstCaseForPatient = true;
        
        // Process each document for the patient.
        while (sourcePathologyReportResultSet.next ()) {

          // Have to initialize the prepared statement parameter for patient.
          if (isFirstCaseForPatient) {
            logger.debug (new StringBuffer ("Processing ").append (patientMRN).append (" ").toString ());
            
            // The patient row is written before the document is loaded, so a patient whose
            // documents all fail to load still gets a patient row.
            patientUUID = CaBIG_UUIdGenerator.getUUID ();
            insertToPatientStatement.clearParameters ();
            insertToPatientStatement.setString (1, patientUUID);
            // A second, unrelated UUID fills DEIDENTIFIED_ID; ethnicity is fixed to "UNKNOWN" and
            // birth date to the run start time.
            insertToPatientStatement.setString (2, CaBIG_UUIdGenerator.getUUID ());
            insertToPatientStatement.setString (3, sourcePathologyReportResultSet.getString ("RACE"));
            insertToPatientStatement.setString (4, "UNKNOWN");
            insertToPatientStatement.setTimestamp (5, timeNow);
            insertToPatientStatement.setString (6, sourcePathologyReportResultSet.getString ("SEX"));
            insertToPatientStatement.executeUpdate ();
            isFirstCaseForPatient = false;
          }
          logger.debug (".");
          
          // Load the source document and cache important data structures.
          Document doc = getDocument (sourcePathologyReportResultSet.getString ("OID"));
          // An unreadable document skips this report completely: no report, concept or execution
          // rows are written.
          if (doc == null)
            continue;
          // Annotations are cached into fields before the document is released; everything after
          // this point reads only those fields and the result-set row.
          cacheConceptsFromDocument (doc);
          releaseDocument (doc);
          
          // Must come after cacheConceptsFromDocument because it stores the two tagged strings
          // that method builds.
          insertToPathologyReport ();
          if (pathologyReportUUID == null)
            continue;
          // Concept and NegatedConcept annotations are filed under the Modifier classification
          // with the modifier flag set; only the two negated sets get the negation flag.
          insertToConceptDetails (sortedConceptAnnotations, modifierUUID, true, false);
          insertToConceptDetails (sortedOrganAnnotations, organUUID, false, false);
          insertToConceptDetails (sortedProcedureAnnotations, procedureUUID, false, false);
          insertToConceptDetails (sortedDiagnosisAnnotations, diagnosisUUID, false, false);
          insertToConceptDetails (sortedNegatedConceptAnnotations, modifierUUID, true, true);
          insertToConceptDetails (sortedNegatedDiagnosisAnnotations, diagnosisUUID, false, true);
          coderEndTime = sourcePathologyReportResultSet.getTimestamp ("CODER_DATE");
          // Reports with no CODER_DATE get the current time as the coder end.
          if (coderEndTime == null) {
            coderEndTime = new Timestamp (new Date ().getTime ());
          }
          // Start is 12 000 ms before end; for example an end of 10:00:12.000 gives a start of
          // 10:00:00.000.
          coderStartTime = new Timestamp (coderEndTime.getTime () - 12000);
          insertToExecution (coderApplicationUUID, pathologyReportUUID, coderStartTime, coderEndTime);

          // The de-identification execution follows the same rule as the coder one: missing
          // DEID_DATE becomes now, and start is 12 seconds earlier.
          deIDEndTime = sourcePathologyReportResultSet.getTimestamp ("DEID_DATE");
          
          if (deIDEndTime == null) {
            deIDEndTime = new Timestamp (new Date ().getTime ());
          }
          deIDStartTime = new Timestamp (deIDEndTime.getTime () - 12000);
          insertToExecution (deIDApplicationUUID, pathologyReportUUID, deIDStartTime, deIDEndTime);
        }
        // Ends the patient's debug progress output that the per-report "." lines build up.
        logger.debug ("");

        // Closing the statement also closes sourcePathologyReportResultSet for this patient.
        queryStatement.close ();
      }
    }
    catch (Exception x) {
      x.printStackTrace ();
    }
  }

  /**
   * Stores the classification and the two flags in fields, then writes one concept and, when that
   * succeeds, one referent per annotation. An empty set writes nothing. A null set throws on
   * iterator(), which is caught and printed here. The flag parameters shadow the fields, hence the
   * this. qualifiers.
   */
  private void insertToConceptDetails (
      CaTIES_SortedAnnotationSet sortedAnnotationSet, 
      String classificationUUID,
      boolean isModifier,
      boolean isNegated) {
    try {
      conceptClassificationUUID = classificationUUID;
      this.isModifier = isModifier;
      this.isNegated = isNegated;
      Iterator sortedAnnotationIterator = sortedAnnotationSet.iterator ();
      while (sortedAnnotationIterator.hasNext ()) {
        // Each annotation in turn becomes currentAnnotation, which both insert methods read.
        currentAnnotation = (Annotation) sortedAnnotationIterator.next ();
        insertToConcept ();
        if (conceptUUID != null)
          insertToConceptReferent ();
      }
    }
    catch (Exception x) {
      x.printStackTrace ();
    }
  }
  
  /**
   * Looks up the concept by cui in the target concept table and reuses its id, otherwise inserts a
   * new row with a fresh UUID. Concepts are therefore shared across reports: with two annotations
   * carrying the same cui, the first inserts the row and the second finds it. On any exception
   * conceptUUID ends up null, so no referent is written.
   */
  private void insertToConcept () {
    try {
      // Cleared first so a failed lookup cannot leave the previous annotation's id in place.
      conceptUUID = null;
      String cui = (String) currentAnnotation.getFeatures ().get ("cui");
      String tui = (String) currentAnnotation.getFeatures ().get ("tui");
      String cn = (String) currentAnnotation.getFeatures ().get ("cn");
      String sty = (String) currentAnnotation.getFeatures ().get ("sty");
      String sqlQueryString = "select id from ";
      sqlQueryString += targetDataBaseName;
      sqlQueryString += ".concept where cui = ?";
      // A separate statement is prepared for every lookup and closed below; only the first
      // matching row is used.
      PreparedStatement queryStatement = targetConnection.prepareStatement (sqlQueryString);
      queryStatement.setString (1, cui);
      ResultSet resultSet = queryStatement.executeQuery ();
      if (resultSet.next ())
        conceptUUID = resultSet.getString (1);
      queryStatement.close ();
      // If no row matched, the new concept gets the cui, tui, cn and sty feature values as CUI,
      // TUI, NAME and SEMANTIC_TYPE.
      if (conceptUUID == null) {
        conceptUUID = CaBIG_UUIdGenerator.getUUID ();
        insertToConceptStatement.clearParameters ();
        insertToConceptStatement.setString (1, conceptUUID);
        insertToConceptStatement.setString (2, cui);
        insertToConceptStatement.setString (3, tui);
        insertToConceptStatement.setString (4, cn);
        insertToConceptStatement.setString (5, sty);
        insertToConceptStatement.executeUpdate ();
      }
    }
    catch (Exception x) {
      conceptUUID = null;
      x.printStackTrace ();
    }
    
  }

  /**
   * Writes one link row joining the current patient, report, classification and concept. The
   * "term" feature becomes DOCUMENT_FRAGMENT, and the annotation's node offsets give the span; for
   * example an annotation over characters 10 to 18 stores START_OFFSET 10 and END_OFFSET 18.
   */
  private void insertToConceptReferent () {
    try {
      insertToConceptReferentStatement.clearParameters ();
      insertToConceptReferentStatement.setString (1, CaBIG_UUIdGenerator.getUUID ());
      insertToConceptReferentStatement.setString (2, patientUUID);
      insertToConceptReferentStatement.setString (3, pathologyReportUUID);
      insertToConceptReferentStatement.setString (4, conceptClassificationUUID);
      insertToConceptReferentStatement.setString (5, conceptUUID);
      insertToConceptReferentStatement.setString (6, (String) currentAnnotation.getFeatures ().get ("term"));
      insertToConceptReferentStatement.setLong (7, currentAnnotation.getStartNode ().getOffset ().longValue ());
      insertToConceptReferentStatement.setLong (8, currentAnnotation.getEndNode ().getOffset ().longValue ());
      insertToConceptReferentStatement.setBoolean (9, isModifier);
      insertToConceptReferentStatement.setBoolean (10, isNegated);
      insertToConceptReferentStatement.executeUpdate ();
    }
    catch (Exception x) {
      x.printStackTrace ();
    }
  }

  
  /**
   * Inserts the four classifications Modifier, Procedure, Organ and Diagnosis under fresh UUIDs
   * kept in fields. Each run adds four new rows rather than looking up existing ones.
   */
  private void insertToConceptClassification () {
    try {
      modifierUUID = CaBIG_UUIdGenerator.getUUID ();
      insertToConceptClassificationStatement.clearParameters ();
      insertToConceptClassificationStatement.setString (1, modifierUUID);
      insertToConceptClassificationStatement.setString (2, "Modifier");
      insertToConceptClassificationStatement.executeUpdate ();

      procedureUUID = CaBIG_UUIdGenerator.getUUID ();
      insertToConceptClassificationStatement.clearParameters ();
      insertToConceptClassificationStatement.setString (1, procedureUUID);
      insertToConceptClassificationStatement.setString (2, "Procedure");
      insertToConceptClassificationStatement.executeUpdate ();

      organUUID = CaBIG_UUIdGenerator.getUUID ();
      insertToConceptClassificationStatement.clearParameters ();
      insertToConceptClassificationStatement.setString (1, organUUID);
      insertToConceptClassificationStatement.setString (2, "Organ");
      insertToConceptClassificationStatement.executeUpdate ();

      diagnosisUUID = CaBIG_UUIdGenerator.getUUID ();
      insertToConceptClassificationStatement.clearParameters ();
      insertToConceptClassificationStatement.setString (1, diagnosisUUID);
      insertToConceptClassificationStatement.setString (2, "Diagnosis");
      insertToConceptClassificationStatement.executeUpdate ();
    }
    catch (Exception x) {
      x.printStackTrace ();
    }
  }
  
  /**
   * Lists every caties_spr column and ends with "from <source>.caties_spr" with no where clause,
   * so the caller can append one. The last column has a trailing space so that "from" stays
   * separate. It needs sourceDataBaseName to be set first.
   */
  private String initializePathologyReportSelection () {
    String sqlString = "select ";
    sqlString = new StringBuffer (sqlString).append ("OID, ").toString ();
    sqlString = new StringBuffer (sqlString).append ("ORIGINAL_ID, ").toString ();
    sqlString = new StringBuffer (sqlString).append ("ORGANIZATION_ID, ").toString ();
    sqlString = new StringBuffer (sqlString).append ("PATIENT_ID, ").toString ();
    sqlString = new StringBuffer (sqlString).append ("SSN, ").toString ();
    sqlString = new StringBuffer (sqlString).append ("MRN, ").toString ();
    sqlString = new StringBuffer (sqlString).append ("AGE, ").toString ();
    sqlString = new StringBuffer (sqlString).append ("RACE, ").toString ();
    sqlString = new StringBuffer (sqlString).append ("SEX, ").toString ();
    sqlString = new StringBuffer (sqlString).append ("ACCESSION_NUMBER, ").toString ();
    sqlString = new StringBuffer (sqlString).append ("AQUISITION_DATE, ").toString ();
    sqlString = new StringBuffer (sqlString).append ("REPORT_DATE, ").toString ();
    sqlString = new StringBuffer (sqlString).append ("CODES, ").toString ();
    sqlString = new StringBuffer (sqlString).append ("SPR, ").toString ();
    sqlString = new StringBuffer (sqlString).append ("SPR_GATE_COMPRESSED, ").toString ();
    sqlString = new StringBuffer (sqlString).append ("SPR_GATE_SERIALIZED, ").toString ();
    sqlString = new StringBuffer (sqlString).append ("SPR_GATE_XML, ").toString ();
    sqlString = new StringBuffer (sqlString).append ("SPR_CHIRPS, ").toString ();
    sqlString = new StringBuffer (sqlString).append ("DEID_VERSION, ").toString ();
    sqlString = new StringBuffer (sqlString).append ("DEID_DATE, ").toString ();
    sqlString = new StringBuffer (sqlString).append ("CODER_VERSION, ").toString ();
    sqlString = new StringBuffer (sqlString).append ("CODER_DATE, ").toString ();
    sqlString = new StringBuffer (sqlString).append ("QA_RANK, ").toString ();
    sqlString = new StringBuffer (sqlString).append ("CODER_RUN_MILLIS ").toString ();
    sqlString = new StringBuffer (sqlString).append ("from ").append (sourceDataBaseName).append (".caties_spr").toString ();
    return sqlString;
  }

  /**
   * UUIDs are generated only while null, so a second call would reuse the same ids. Each
   * application gets its name and version from the cacore.xfer.target.deID.* and
   * cacore.xfer.target.coder.* system properties.
   */
  private void insertToApplication () {
    try {
      if (deIDApplicationUUID == null)
        deIDApplicationUUID = CaBIG_UUIdGenerator.getUUID ();
      if (coderApplicationUUID == null)
        coderApplicationUUID = CaBIG_UUIdGenerator.getUUID ();
  
      insertToApplicationStatement.clearParameters ();
      insertToApplicationStatement.setString (1, deIDApplicationUUID);
      insertToApplicationStatement.setString (2, System.getProperty ("cacore.xfer.target.deID.name"));
      insertToApplicationStatement.setString (3, System.getProperty ("cacore.xfer.target.deID.version"));
      insertToApplicationStatement.executeUpdate ();
      insertToApplicationStatement.clearParameters ();
      insertToApplicationStatement.setString (1, coderApplicationUUID);
      insertToApplicationStatement.setString (2, System.getProperty ("cacore.xfer.target.coder.name"));
      insertToApplicationStatement.setString (3, System.getProperty ("cacore.xfer.target.coder.version"));
      insertToApplicationStatement.executeUpdate ();
    }
    catch (Exception x) {
      x.printStackTrace ();
    }
  }

  /**
   * Adds one execution row with a fresh id per call; the report-id parameter shadows the field of
   * the same name.
   */
  private void insertToExecution (
      String applicationUUID, 
      String pathologyReportUUID,
      Timestamp startTime,
      Timestamp endTime) {
    try {
      insertToExcecutionStatement.clearParameters ();
      insertToExcecutionStatement.setString (1, CaBIG_UUIdGenerator.getUUID ());
      insertToExcecutionStatement.setString (2, applicationUUID);
      insertToExcecutionStatement.setString (3, pathologyReportUUID);
      insertToExcecutionStatement.setTimestamp (4, startTime);
      insertToExcecutionStatement.setTimestamp (5, endTime);
      insertToExcecutionStatement.executeUpdate ();
    }
    catch (Exception x) {
      x.printStackTrace ();
    }
  }

  /**
   * The report UUID is assigned before the insert and reset to null on any exception. That null is
   * the signal transferData checks before writing concepts and executions.
   */
  private void insertToPathologyReport () {
    try {
      insertToPathologyReportStatement.clearParameters ();
      pathologyReportUUID = CaBIG_UUIdGenerator.getUUID ();
      insertToPathologyReportStatement.setString (1, pathologyReportUUID);
      insertToPathologyReportStatement.setString (2, patientUUID);
      // Column mapping: ORIGINAL_ID is copied as is, a fresh UUID fills DEIDENTIFIED_ID,
      // REPORT_DATE goes to RECEIVED_DATE_TIME, AQUISITION_DATE to COLLECTION_DATE_TIME, AGE to
      // PATIENT_AGE_AT_COLLECTION, SPR to DOCUMENT_TEXT and SPR_CHIRPS to DOCUMENT_XML.
      insertToPathologyReportStatement.setString (3, sourcePathologyReportResultSet.getString ("ORIGINAL_ID"));
      insertToPathologyReportStatement.setString (4, CaBIG_UUIdGenerator.getUUID ());
      insertToPathologyReportStatement.setString (5, sourcePathologyReportResultSet.getString ("ACCESSION_NUMBER"));
      insertToPathologyReportStatement.setTimestamp (6, sourcePathologyReportResultSet.getTimestamp ("REPORT_DATE"));
      insertToPathologyReportStatement.setTimestamp (7, sourcePathologyReportResultSet.getTimestamp ("AQUISITION_DATE"));
      insertToPathologyReportStatement.setObject (8, sourcePathologyReportResultSet.getObject ("AGE"));
      insertToPathologyReportStatement.setString (9, sourcePathologyReportResultSet.getString ("SPR"));
      insertToPathologyReportStatement.setString (10, sourcePathologyReportResultSet.getString ("SPR_CHIRPS"));
      
      // The column holds a gzip stream wrapping a Java-serialized String, unwrapped in that order
      // and stored as DOCUMENT_BINARY. A null column makes the stream constructor throw, which
      // drops the report.
      byte[] dataArray = sourcePathologyReportResultSet.getBytes ("SPR_GATE_COMPRESSED");
      ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream (dataArray);
      GZIPInputStream gZipinputStream = new GZIPInputStream (byteArrayInputStream);
      ObjectInputStream objectInputStream = new ObjectInputStream (gZipinputStream);
      String documentAsXML = (String) objectInputStream.readObject ();

      insertToPathologyReportStatement.setString (11, documentAsXML);
      insertToPathologyReportStatement.setString (12, taggedConceptsAsString);
      insertToPathologyReportStatement.setString (13, taggedAndClassifiedConceptsAsString);
      // QUALITY_SCORE is always written as 0.
      insertToPathologyReportStatement.setInt (14, 0);
      insertToPathologyReportStatement.executeUpdate ();
    }
    catch (Exception x) {
      pathologyReportUUID = null;
      x.printStackTrace ();
    }
  }

  /**
   * Insert of ID, NAME and VERSION into <target>.application; like every prepare method below, it
   * returns null if preparation fails.
   */
  private PreparedStatement prepareInsertIntoApplicationStatement () {
    PreparedStatement preparedStatement = null;
    try {
      String sqlString = new StringBuffer ("insert into ").append (targetDataBaseName).append (".application (").toString ();
      sqlString = new StringBuffer (sqlString).append ("ID, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("NAME, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("VERSION )").toString ();
      sqlString = new StringBuffer (sqlString).append (" values ( ?, ?, ? ) ").toString ();
  
      preparedStatement = targetConnection.prepareStatement (sqlString);
    }
    catch (Exception x) {
      x.printStackTrace ();
    }
    return preparedStatement;
  }

  /**
   * Parameter order ID, CUI, TUI, NAME, SEMANTIC_TYPE matches the setString calls in
   * insertToConcept.
   */
  private PreparedStatement prepareInsertIntoConceptStatement () {
    PreparedStatement preparedStatement = null;
    try {
      String sqlString = new StringBuffer ("insert into ").append (targetDataBaseName).append (".concept (").toString ();
      sqlString = new StringBuffer (sqlString).append ("ID, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("CUI, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("TUI, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("NAME, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("SEMANTIC_TYPE ) ").toString ();
      sqlString = new StringBuffer (sqlString).append (" values ( ?, ?, ?, ?, ? ) ").toString ();
      preparedStatement = targetConnection.prepareStatement (sqlString);
    }
    catch (Exception x) {
      x.printStackTrace ();
    }
    return preparedStatement;
  }

  /**
   * Two-column insert used four times by insertToConceptClassification.
   */
  private PreparedStatement prepareInsertIntoConceptClassificationStatement () {
    PreparedStatement preparedStatement = null;
    try {
      String sqlString = new StringBuffer ("insert into ").append (targetDataBaseName).append (".concept_classification (").toString ();
      sqlString = new StringBuffer (sqlString).append ("ID, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("NAME ) ").toString ();
      sqlString = new StringBuffer (sqlString).append (" values ( ?, ? ) ").toString ();
  
      preparedStatement = targetConnection.prepareStatement (sqlString);
    }
    catch (Exception x) {
      x.printStackTrace ();
    }
    return preparedStatement;
  }

  /**
   * Ten placeholders in the column order that insertToConceptReferent binds, ending with the two
   * boolean flags.
   */
  private PreparedStatement prepareInsertIntoConceptReferentStatement () {
    PreparedStatement preparedStatement = null;
    try {
      String sqlString = new StringBuffer ("insert into ").append (targetDataBaseName).append (".concept_referent (").toString ();
      sqlString = new StringBuffer (sqlString).append ("ID, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("PATIENT_ID, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("PATHOLOGY_REPORT_ID, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("CONCEPT_CLASSIFICATION_ID, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("CONCEPT_ID, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("DOCUMENT_FRAGMENT, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("START_OFFSET, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("END_OFFSET, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("IS_MODIFIER, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("IS_NEGATED ) ").toString ();
      sqlString = new StringBuffer (sqlString).append (" values ( ?, ?, ?, ?, ?, ?, ?, ?, ?, ?  ) ").toString ();
  
      preparedStatement = targetConnection.prepareStatement (sqlString);
    }
    catch (Exception x) {
      x.printStackTrace ();
    }
    return preparedStatement;
  }

  
  /**
   * Five-column insert; the start and end timestamps are bound as parameters 4 and 5.
   */
  private PreparedStatement prepareInsertIntoExecutionStatement () {
    PreparedStatement preparedStatement = null;
    try {
      String sqlString = new StringBuffer ("insert into ").append (targetDataBaseName).append (".execution (").toString ();
      sqlString = new StringBuffer (sqlString).append ("ID, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("APPLICATION_ID, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("PATHOLOGY_REPORT_ID, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("START_TIME, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("END_TIME ) ").toString ();
      sqlString = new StringBuffer (sqlString).append (" values ( ?, ?, ?, ?, ? ) ").toString ();
  
      preparedStatement = targetConnection.prepareStatement (sqlString);
    }
    catch (Exception x) {
      x.printStackTrace ();
    }
    return preparedStatement;
  }

  /**
   * Fourteen columns; parameters 11 to 14 get the unpacked GATE text, the two tagged strings and
   * the score.
   */
  private PreparedStatement prepareInsertIntoPathologyReportStatement () {
    PreparedStatement preparedStatement = null;
    try {
      String sqlString = new StringBuffer ("insert into ").append (targetDataBaseName).append (".pathology_report (").toString ();
      sqlString = new StringBuffer (sqlString).append ("ID, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("PATIENT_ID, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("ORIGINAL_ID, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("DEIDENTIFIED_ID, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("ACCESSION_NUMBER, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("RECEIVED_DATE_TIME, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("COLLECTION_DATE_TIME, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("PATIENT_AGE_AT_COLLECTION, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("DOCUMENT_TEXT, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("DOCUMENT_XML, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("DOCUMENT_BINARY, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("CONCEPT_CODES, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("NEGATED_CONCEPT_CODES, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("QUALITY_SCORE )").toString ();
      sqlString = new StringBuffer (sqlString).append (" values ( ?, ?, ?, ?, ?, ?, ?,  ?, ?, ?, ?, ?, ?, ? ) ").toString ();
  
      preparedStatement = targetConnection.prepareStatement (sqlString);
    }
    catch (Exception x) {
      x.printStackTrace ();
    }
    return preparedStatement;
  }

  /**
   * Six-column patient insert bound on the first report of each MRN.
   */
  private PreparedStatement prepareInsertIntoPatientStatement () {
    PreparedStatement preparedStatement = null;
    try {
      String sqlString = new StringBuffer ("insert into ").append (targetDataBaseName).append (".patient (").toString ();
      sqlString = new StringBuffer (sqlString).append ("ID, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("DEIDENTIFIED_ID, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("RACE, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("ETHNICITY, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("BIRTH_DATE, ").toString ();
      sqlString = new StringBuffer (sqlString).append ("GENDER ) ").toString ();
      sqlString = new StringBuffer (sqlString).append (" values ( ?, ?, ?, ?, ?, ? ) ").toString ();
  
      preparedStatement = targetConnection.prepareStatement (sqlString);
    }
    catch (Exception x) {
      x.printStackTrace ();
    }
    return preparedStatement;
  }

  /**
   * Steps through distinct MRNs in ascending order by asking for the smallest MRN greater than the
   * last one returned; the first call has no lower bound. With MRNs "A" and "B", the calls return
   * "A", then "B", then null. min() without grouping always yields one row, and that row holds
   * NULL once no larger MRN exists, which ends transferData's loop. Order follows the database's
   * comparison of MRN values.
   */
  private String getNextPatientID () {
    String nextRecord = null;
    try {
      String sqlQueryString = "select min(MRN) MRN ";
      sqlQueryString = new StringBuffer (sqlQueryString).append ("from ").toString (); 
      sqlQueryString = new StringBuffer (sqlQueryString).append (sourceDataBaseName).append (".caties_spr ").toString ();
      if (minMRN != null)
        sqlQueryString = new StringBuffer (sqlQueryString).append ("where MRN > ?").toString ();
      
      // Execute the query.
      PreparedStatement queryStatement = sourceConnection.prepareStatement (sqlQueryString);
      if (minMRN != null)
        queryStatement.setString (1, minMRN);
      ResultSet resultSet = queryStatement.executeQuery ();
      if (resultSet.next ()) {
        // minMRN keeps the cursor between calls, so the filter must be added only when it is set,
        // as both checks here and below do.
        minMRN = resultSet.getString (1);
        nextRecord = minMRN;
      }
      queryStatement.close ();
    }
    catch (Exception x) {
      nextRecord = null;
      x.printStackTrace ();
    }
    return nextRecord;
  }

  /**
   * Loads a persisted document through GATE's Factory, using the OID as LRPersistenceId and the
   * opened datastore; it returns null on failure, and transferData skips the report.
   */
  protected Document getDocument (String documentID) {
    FeatureMap features = Factory.newFeatureMap ();
    features.put ("LRPersistenceId", documentID);
    features.put ("DataStore", caTIESDataStore);
    Document doc = null;
    try {
      doc = (Document) Factory.createResource ("gate.corpora.DocumentImpl", features);
    }
    catch (Exception x) {
      x.printStackTrace ();
    }
    return doc;
  }

  /**
   * Called as soon as the annotations are cached, so only one document is held at a time.
   */
  protected void releaseDocument (Document doc) {
    try {
      Factory.deleteResource (doc);
    }
    catch (Exception x) {
      x.printStackTrace ();
    }
  }

  /**
   * Pulls six annotation types from the document's default set, aligns them with the utility calls
   * below, sorts them into fields, and builds the two tagged strings. If an exception is thrown
   * partway, the fields set before that point keep their new values and the rest keep their
   * previous ones.
   */
  private void cacheConceptsFromDocument (Document document) {  
    try {
      AnnotationSet conceptAnnotations = document.getAnnotations ().get ("Concept");
      AnnotationSet negatedConceptAnnotations = document.getAnnotations ().get ("NegatedConcept");
      AnnotationSet organAnnotations = document.getAnnotations ().get ("Organ");
      AnnotationSet procedureAnnotations = document.getAnnotations ().get ("Procedure");
      AnnotationSet diagnosisAnnotations = document.getAnnotations ().get ("Diagnosis");
      AnnotationSet negatedDiagnosisAnnotations = document.getAnnotations ().get ("NegatedDiagnosis");

      // Copy the features from the Organ, Procedure and Diagnosis super-sets to their corresponding sub-sets.
      CaTIES_Utilities.sweepUnderLyingFeatures (organAnnotations, conceptAnnotations);
      CaTIES_Utilities.sweepUnderLyingFeatures (procedureAnnotations, conceptAnnotations);
      CaTIES_Utilities.sweepUnderLyingFeatures (diagnosisAnnotations, conceptAnnotations);
      CaTIES_Utilities.sweepUnderLyingFeatures (negatedDiagnosisAnnotations, negatedConceptAnnotations);
      
      // SUBSUME any subtypes of Organ, Procedure and Diagnosis that may have over-lapping indices with the elements from the superset (Concept).
      CaTIES_Utilities.subsume ("Organ", Factory.newFeatureMap (),
          "Concept", Factory.newFeatureMap (), 1, conceptAnnotations);
      CaTIES_Utilities.subsume ("Procedure", Factory.newFeatureMap (),
          "Concept", Factory.newFeatureMap (), 1, conceptAnnotations);
      CaTIES_Utilities.subsume ("Diagnosis", Factory.newFeatureMap (),
          "Concept", Factory.newFeatureMap (), 1, conceptAnnotations);
      CaTIES_Utilities.subsume ("NegatedDiagnosis", Factory.newFeatureMap (),
          "NegatedConcept", Factory.newFeatureMap (), 1, negatedConceptAnnotations);
      
      // Sort the annotation sets.
      sortedConceptAnnotations = new CaTIES_SortedAnnotationSet (conceptAnnotations);
      sortedNegatedConceptAnnotations = new CaTIES_SortedAnnotationSet (negatedConceptAnnotations);
      sortedOrganAnnotations = new CaTIES_SortedAnnotationSet (organAnnotations);
      sortedProcedureAnnotations = new CaTIES_SortedAnnotationSet (procedureAnnotations);
      sortedDiagnosisAnnotations = new CaTIES_SortedAnnotationSet (diagnosisAnnotations);
      sortedNegatedDiagnosisAnnotations = new CaTIES_SortedAnnotationSet (negatedDiagnosisAnnotations);

      // Build a string of tagged, unclassified concepts.
      taggedConceptsAsString = "";
      // Starts from a fresh get of "Concept" annotations and adds the negated concepts and negated
      // diagnoses. The type "Concept" gets prefix A and every other type gets N; for example
      // Concept C1 and NegatedConcept C2 give "AC1\nNC2\n".
      CaTIES_SortedAnnotationSet taggedConceptAnnotations = 
        new CaTIES_SortedAnnotationSet (document.getAnnotations ().get ("Concept"));
      taggedConceptAnnotations.addAll (sortedNegatedConceptAnnotations);
      taggedConceptAnnotations.addAll (sortedNegatedDiagnosisAnnotations);
      // This check only chooses which debug message is logged; an empty set leaves the string
      // empty.
      if (taggedConceptAnnotations.iterator ().hasNext ()) {
        Iterator taggedConceptAnnotationIterator = taggedConceptAnnotations.iterator ();
        while (taggedConceptAnnotationIterator.hasNext ()) {
          Annotation taggedConcept = (Annotation) taggedConceptAnnotationIterator.next ();
          String cui = (String) taggedConcept.getFeatures ().get ("cui");
          String annotationType = taggedConcept.getType ();
          if (annotationType.equals ("Concept")) 
            taggedConceptsAsString = new StringBuffer (taggedConceptsAsString).append ("A").append (cui).append (SEPARATOR).toString ();
          else
            taggedConceptsAsString = new StringBuffer (taggedConceptsAsString).append ("N").append (cui).append (SEPARATOR).toString ();
        }
        logger.debug (taggedConceptsAsString);
      }
      else
        logger.debug ("No taggable unclassified concepts found in the document.");
      
      // Build a string of tagged, classified concepts.
      taggedAndClassifiedConceptsAsString = "";
      // Combines all six sorted sets to build the classified string.
      CaTIES_SortedAnnotationSet taggedAndClassifiedConceptAnnotations = 
        new CaTIES_SortedAnnotationSet ();
      taggedAndClassifiedConceptAnnotations.addAll (sortedConceptAnnotations);
      taggedAndClassifiedConceptAnnotations.addAll (sortedNegatedConceptAnnotations);
      taggedAndClassifiedConceptAnnotations.addAll (sortedOrganAnnotations);
      taggedAndClassifiedConceptAnnotations.addAll (sortedProcedureAnnotations);
      taggedAndClassifiedConceptAnnotations.addAll (sortedDiagnosisAnnotations);
      taggedAndClassifiedConceptAnnotations.addAll (sortedNegatedDiagnosisAnnotations);
      if (taggedAndClassifiedConceptAnnotations.iterator ().hasNext ()) {
        Iterator taggedAndClassifiedConceptAnnotationIterator = taggedAndClassifiedConceptAnnotations.iterator ();
        while (taggedAndClassifiedConceptAnnotationIterator.hasNext ()) {
          Annotation taggedAndClassifiedConcept = (Annotation) taggedAndClassifiedConceptAnnotationIterator.next ();
          String cui = (String) taggedAndClassifiedConcept.getFeatures ().get ("cui");
          String annotationType = taggedAndClassifiedConcept.getType ();
          // Concept gives A and Modifier; NegatedConcept gives N and Modifier; NegatedDiagnosis
          // gives N and Diagnosis; any type without "Concept" in its name (Organ, Procedure,
          // Diagnosis) gives A and its own type. For example an Organ with cui C3 yields
          // "AOrganCuiC3\n".
          String classifier = "Modifier";
          String affirmation = "A";
          if (annotationType.equals ("NegatedDiagnosis")) {
            classifier = "Diagnosis";
            affirmation = "N";
          }
          else if (annotationType.indexOf ("Concept") == -1) 
            classifier = annotationType;
          else if (annotationType.equals ("NegatedConcept")) 
            affirmation = "N";
          taggedAndClassifiedConceptsAsString = 
            new StringBuffer (taggedAndClassifiedConceptsAsString).append (affirmation).append (classifier).append ("Cui").append (cui).append (SEPARATOR).toString ();
        }
        logger.debug (taggedAndClassifiedConceptsAsString);
      }
      else
        logger.debug ("No taggable classified concepts found in the document.");
    }
    catch (Exception x) {
      x.printStackTrace ();
    }
  }

  /**
   * Sets up console logging at DEBUG so the per-patient progress messages appear; constructing the
   * transferer runs the entire migration.
   */
  static public void main (String [] args) {
    BasicConfigurator.configure ();
    logger.setLevel (Level.DEBUG);
    CaTIES_CoreSDKTransferer transferer = new CaTIES_CoreSDKTransferer ();
  }
  
}
