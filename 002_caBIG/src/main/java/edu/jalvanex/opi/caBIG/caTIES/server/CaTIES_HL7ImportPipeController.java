package edu.jalvanex.opi.caBIG.caTIES.server;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_PropertyLoader;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.IdentifiedPatient;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.IdentifiedSection;
import edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.ApplicationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.ExecutionImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.HL7PathologyReportImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.IdentifiedPathologyReportImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.IdentifiedPatientImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.IdentifiedSectionImpl;
import edu.jalvanex.opi.caBIG.common.CaBIG_LobUtilities;
import edu.jalvanex.opi.caBIG.common.CaBIG_UUIdGenerator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.Configuration;
import org.hibernate.criterion.Expression;

/**
 * This is the implementation of the CaTIES Hl7 Importer.
 */
public class CaTIES_HL7ImportPipeController implements Runnable {

		/**
		 * Log4J based logger
		 */
		private static final Logger logger = Logger.getLogger(CaTIES_HL7ImportPipeController.class);
		/**
		 * Unique name identifying this application
		 */
		public static final String name = CaTIES_HL7ImportPipeController.class.getName();
		/**
		 * Unique revision information for this application
		 */
		public static final String revision = "1.0";
		/**
		 * This application as a object to track execution of the
		 * application
		 */
		ApplicationImpl currentApplication = null;
		/**
		 * An object to hold attributes about the current execution of this applciation, 
		 * i.e. start time, end time, exit code, etc.
		 */
		ExecutionImpl currentExecution = null;
		/**
		 * Hashmap of Ethnicty w/ reference to the CV ethnicity table
		 */
		private HashMap ethnicityMap;
		/**
		 * Hashmap of Gender w/ reference to the CV gender table
		 */
		private HashMap genderMap;
		/**
		 * Hash of Race w/reference to CV race table
		 */
		private HashMap raceMap;
		/**
		 * Hibernate Configuration File for the private database. This fill will explicitly create a data
		 * connection to the database. If this file is not specified, this application cannot continue
		 */
		String HIBERNATE_PRIVATE_CFG = null;
		/**
		 * The location of Hl7 files to import. If this directory does not exist, it will
		 * be created when checking for pending files. 
		 */
		String HL7_DIRECTORY_LOCATION = null;

		/**
		 * A singleton instance of an HL7 Pathology Report which is reused
		 * between batches of MSH block accumulation and insertion into the Private DB 
		 */
		private HL7PathologyReportImpl reportHL7 = null;
		/**
		 * A singe instance of the HL7 file during read of the file line by line,
		 * the OBX segments will set state into this report
		 */
		private IdentifiedPathologyReportImpl report = null;
		/**
		 * The data collection of dolumentched sections is a one-to-many relationship
		 * and often several OBX segments belong to one OBR segment. <p>
		 * 
		 * That is to say, that the pathology report can have multiple procedures and
		 * for each procedure there can be mulitiple OBX segments. This attriubte
		 * refers to what procedure is being process in the OBR segments.
		 */
		private IdentifiedSectionImpl procedureSection = null;
		/**
		 * Incrementor for OBR segment
		 */
		private int obrCount = 0;
		/**
		 * Isolated transactional session to the Private database
		 */
		private Session sessionPvt = null;
		/**
		 * Hibernate session factory for private database instance
		 */
		private SessionFactory sessionFactoryPvt = null;
		/**
		 * The number of reports saved before the session is flushed
		 */
		private int IMPORT_BATCH_SIZE = 1000;
		/**
		 * The number of duplicates deleted before the session is flushed
		 */
		private int DUPLICATE_BATCH_SIZE = 1000;
		/**
		 * The number of reports procesed within one transaction
		 */
		private int PROCESS_BATCH_SIZE = 100;
		/**
		 * The time in miliseconds the application sleeps after all pending
		 * work has been completed
		 */
		private long SLEEP_DURATION = 10000;
		
		public CaTIES_HL7ImportPipeController() {
		}
		
		/**
		 * Close the connection to the private database 
		 */
		private void closePrivateSession() {
				if (sessionPvt != null)
						sessionPvt.close();
				sessionPvt = null;
				// Each close also discards the factory, so every openPrivateSession builds a new
				// one.
				destroyPrivateSessionFactory();
		}

		/**
		 * Desctory the hibernate connection provider 
		 */
		private void destroyPrivateSessionFactory() {
				if (sessionFactoryPvt != null)
						sessionFactoryPvt.close();
				sessionFactoryPvt = null;
		}

		/**
		 * Configures a connection to the database according to the hibernate configuration file
		 * loaded
		 */
		private void establishPrivateSessionFactory() {
				Configuration cfgPvt = new Configuration();
				// Reads the system property directly rather than HIBERNATE_PRIVATE_CFG.
				sessionFactoryPvt = cfgPvt.configure(System.getProperty("caties_2_0.hibernate.private.cfg")).buildSessionFactory();
		}
		/**
		 * Parses an OBR segment: accession number and collection date from the first OBR segment,
		 * the latest report date, and a procedure section for each further OBR segment
		 * @param obrLine
		 */
		public void extractOBRSegment(String obrLine) {
				logger.debug("Extracting OBR Segment");
				// StringTokenizer drops empty fields, so each field is prefixed with a "~~" marker
				// and an empty field becomes the bare token "~~". Indexes then match HL7 field
				// positions: "OBR|1||X" becomes "OBR|~~1|~~|~~X", giving x=0 "OBR", x=1 "1", x=2
				// empty, x=3 "X". Any '~' already in the segment also acts as a field boundary and
				// shifts later indexes.
				String newObrLine = obrLine.replace('|', '~');
				newObrLine = newObrLine.replaceAll("~", "|~~");

				StringTokenizer st = new StringTokenizer(newObrLine, "|");
				int x = 0;
				String field;
				while (st.hasMoreTokens()) {
						field = st.nextToken();
						// An empty field still advances the index; skipping this increment would
						// shift every later field by one.
						if (field.equals("~~")) {//Symbols the replacement for tokens which were empty
								x++;
								continue;
						}
						// Removes the marker so only the field's own text is left.
						field = field.replaceAll("~~", "");
						// Accession number and collection date come only from the first OBR of a
						// block. obrCount is reset per MSH block and per processed report.
						if (obrCount == 0) {//For first OBR block only
								if (x == 3) {
										StringTokenizer st2 = new StringTokenizer(field, "^");
										String accNum = st2.nextToken();
										if (reportHL7 != null)
												reportHL7.setAccessionNumber(accNum);
										if (report != null)
												report.setAccessionNumber(accNum);
								} else if (x == 7) {
										// Expects at least 12 digits, YYYYMMDDHHMM. A shorter
										// value throws StringIndexOutOfBoundsException, which is
										// not an IOException and ends the run loop. The month is
										// reduced by one because Calendar months are zero-based,
										// and characters 10-12 go to the minute argument.
										String year = field.substring(0, 4);
										String month = field.substring(4, 6);
										String day = field.substring(6, 8);
										String hours = field.substring(8, 10);
										String seconds = field.substring(10, 12);
										GregorianCalendar gc = new GregorianCalendar(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), Integer.parseInt(hours), Integer.parseInt(seconds));
										if (reportHL7 != null)
												reportHL7.setCollectionDateTime(gc.getTime());
										if (report != null)
												report.setCollectionDateTime(gc.getTime());
								}
						} else {
								// Only a second or later OBR starts a procedure section. Later OBX
								// text is appended to it until the next OBR replaces it.
								if (x == 4) {
										//By having the processedSection not be null, all OBX segments are considered
										//data to relate to the procedure in the particular OBR segment 
										//until a new OBR segment is step over in the read process
										if (report != null) {
												logger.debug("Multiple OBR Record found. Accession No.:" + report.getAccessionNumber());
												procedureSection = new IdentifiedSectionImpl();
												procedureSection.setUuid(CaBIG_UUIdGenerator.getUUID());
												String sectionHeader = field;
												StringTokenizer st2 = new StringTokenizer(sectionHeader, "^");
												String procedureName = "";
												// Keeps the last '^' component. For "A^B^C" the
												// procedure name is "C".
												while (st2.hasMoreTokens()) {
														procedureName = st2.nextToken();
												}
												procedureSection.setName("PNAME");
												String documentFragment = procedureName + "\n\n";
												procedureSection.setDocumentFragment(documentFragment);
												report.addIdentifiedSection(procedureSection);
										}
								}
						}
						// Applies to every OBR in the block, not just the first one. The latest
						// report date among them is kept.
						if (x == 22 && reportHL7 != null) {
								String year = field.substring(0, 4);
								String month = field.substring(4, 6);
								String day = field.substring(6, 8);
								String hours = field.substring(8, 10);
								String seconds = field.substring(10, 12);
								GregorianCalendar gc = new GregorianCalendar(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day), Integer.parseInt(hours), Integer.parseInt(seconds));
								// Replaces the stored date only when it is null or strictly later,
								// so the maximum wins regardless of OBR order.
								if (reportHL7.getReportDateTime() == null || gc.getTime().compareTo(reportHL7.getReportDateTime()) > 0)
										reportHL7.setReportDateTime(gc.getTime());
						}
						x++;
				}
				obrCount++;
		}
		/**
		 * Parses an OBX segment into a report section, or appends its text to the current procedure section
		 * @param obxLine
		 */
		public void extractOBXSegment(String obxLine) {
				logger.debug("Extracting OBX Segment");
				// Uses the same empty-field marker scheme as extractOBRSegment.
				String newObxLine = obxLine.replace('|', '~');
				newObxLine = newObxLine.replaceAll("~", "|~~");

				StringTokenizer st = new StringTokenizer(newObxLine, "|");
				int x = 0;
				String field;
				// A new section is built for every OBX. It is attached to the report only when no
				// procedure section is open.
				IdentifiedSection section = new IdentifiedSectionImpl();
				section.setUuid(CaBIG_UUIdGenerator.getUUID());
				String text;
				while (st.hasMoreTokens()) {
						field = st.nextToken();
						if (field.equals("~~")) {
								x++;
								continue;
						}
						field = field.replaceAll("~~", "");
						if (x == 3) {
								section.setName(field);
						}
						if (x == 5) {
								text = field;
								// Turns the HL7 "\.br\" line-break escape into a newline. For
								// example, "A\.br\B" becomes "A~.br~B" and then "A", newline, "B".
								// In the regex the '.' matches any character.
								text = text.replace('\\', '~');
								text = text.replaceAll("~.br~", "\n");
								if (procedureSection != null) {
										String proctext = "";
										// Relies on field 3 having set the name earlier in the
										// segment. Without it getName() is null here.
										if (section.getName().equals("PIN")) {
												proctext = "[Procedure Interpretation]\n" + text + "\n";
										} else if (section.getName().equals("PRC")) {
												proctext = "[Procedure Result]\n" + text + "\n";
										} else {
												proctext = text + "\n\n";
										}
										procedureSection.setDocumentFragment(procedureSection.getDocumentFragment() + proctext);
								} else {
										section.setDocumentFragment(text);
								}
						}
						x++;
				}
				// Uses report without a null check. Callers must have set report, as
				// processImportedData does.
				if (section.getDocumentFragment() != null && procedureSection == null) {
						report.addIdentifiedSection(section);
				}
		}
		/**
		 * Parses a PID segment into the patient data of the current reports
		 * @param pidLine
		 */
		public void extractPIDSegment(String pidLine) {
				logger.debug("Extracting PID Segment");
				// Uses the same empty-field marker scheme as extractOBRSegment.
				String newPidLine = pidLine.replace('|', '~');
				newPidLine = newPidLine.replaceAll("~", "|~~");

				StringTokenizer st = new StringTokenizer(newPidLine, "|");
				int x = 0;
				String field;
				while (st.hasMoreTokens()) {
						field = st.nextToken();
						if (field.equals("~~")) {
								x++;
								continue;
						}
						field = field.replaceAll("~~", "");
						if (x == 3) {
								// The delimiter string is a set of characters, so this splits on
								// every '^' and keeps the first component as the MRN.
								StringTokenizer st2 = new StringTokenizer(field, "^^^");
								String mrn = st2.nextToken();
								if (report != null)
										report.getPatient().setMedicalRecordNumber(mrn);
								if (reportHL7 != null)
										reportHL7.setMedicalRecordNumber(mrn);
						}
						if (x == 5) {
								if (report != null) {
										// Name components are family^given^middle. A missing
										// component stays as an empty string.
										StringTokenizer st2 = new StringTokenizer(field, "^");

										String lname = "";
										String fname = "";
										String mname = "";
										if (st2.hasMoreTokens()) {
												lname = st2.nextToken();
										}
										if (st2.hasMoreTokens()) {
												fname = st2.nextToken();
										}
										if (st2.hasMoreTokens()) {
												mname = st2.nextToken();
										}
										report.getPatient().setFirstName(fname);
										report.getPatient().setLastName(lname);
										// Sets the middle name only when it is non-blank, so an
										// earlier value is not overwritten with blanks.
										if (mname.trim().length() > 0)
												report.getPatient().setMiddleName(mname);
								}
						}
						if (x == 7) {
								if (report != null) {
										// Expects at least 8 digits, YYYYMMDD. The month is
										// reduced by one for the zero-based Calendar.
										String year = field.substring(0, 4);
										String month = field.substring(4, 6);
										String day = field.substring(6, 8);
										GregorianCalendar gc = new GregorianCalendar(Integer.parseInt(year), Integer.parseInt(month) - 1, Integer.parseInt(day));

										report.getPatient().setBirthDate(gc.getTime());
								}
						}
						if (x == 8) {
								if (report != null)
										if (genderMap.containsKey(field)) {
												report.getPatient().setGender((String) genderMap.get(field.trim()));
										} else {
												report.getPatient().setGender(field);
										}
						}
						if (x == 22) {
								if (report != null) {
										// Ethnic group is field 22; race is field 10.
										if (ethnicityMap.containsKey(field)) {
												report.getPatient().setEthnicity((String) ethnicityMap.get(field.trim()));
										} else {
												report.getPatient().setEthnicity(field);
										}
								}
						}
						if (x == 10) {
								if (report != null) {
										if (raceMap.containsKey(field)) {
												report.getPatient().setRace((String) raceMap.get(field.trim()));
										} else {
												report.getPatient().setRace(field);
										}
								}
						}
						if (x == 19) {
								if (report != null)
										report.getPatient().setSocialSecurityNumber(field);
								if (reportHL7 != null)
										reportHL7.setSocialSecurityNumber(field);
						}
						x++;
				}
				// Applied after all fields are read. A missing race also overwrites ethnicity with
				// "Not reported".
				if (report != null) {
						if (report.getPatient().getGender() == null)
								report.getPatient().setGender("Unspecified");
						if (report.getPatient().getRace() == null) {
								report.getPatient().setEthnicity("Not reported");
								report.getPatient().setRace("Not Reported");

						}
				}
		}
		/**
		 * Get the application definition from the database
		 */
		private void getApplicationObject() {
				// Application rows are keyed by class name and revision. A new revision value
				// creates a new row.
				Query q = sessionPvt.createQuery("from ApplicationImpl as a where a.name = ? and revision = ?");
				q.setString(0, name);
				q.setString(1, CaTIES_HL7ImportPipeController.revision);
				currentApplication = (ApplicationImpl) q.uniqueResult();
				if (currentApplication == null) {
						currentApplication = new ApplicationImpl();
						currentApplication.setName(name);
						currentApplication.setRevision(CaTIES_HL7ImportPipeController.revision);
						currentApplication.setUuid(CaBIG_UUIdGenerator.getUUID());

						// Creates the row on first use so executions always have an application to
						// reference.
						Transaction t = sessionPvt.beginTransaction();
						sessionPvt.saveOrUpdate(currentApplication);
						t.commit();
				}
		}
		
		/**
		 * Get an identifield pathology report from the database using the accession number passed-in
		 * @param accessionNo
		 * @return <code>edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedPathologyReportImpl</code> An existing database object or null
		 */
		private IdentifiedPathologyReportImpl getIdentifiedPathologyReport(String accessionNo) {
				// Only the first match is used when several reports share an accession number.
				List l = sessionPvt.createCriteria(edu.jalvanex.opi.caBIG.caTIES.database.domain.IdentifiedPathologyReport.class).add(Expression.eq("accessionNumber", accessionNo)).setMaxResults(1).list();
				if (l.size() > 0) {
						return (IdentifiedPathologyReportImpl) l.get(0);
				}
				return null;
		}

		/**
		 * Get a <code>edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedPatientImpl</code> object
		 * associated with a particular MRN and SSN. If one cannot be found null is returned.
		 * @param ssn
		 * @param mrn
		 * @return IdentifiedPatientImpl
		 */
		private IdentifiedPatientImpl getIdentifiedPatient(String ssn, String mrn) {

				List iprs;
				// SSN takes precedence. When an SSN is present but not found, the MRN is not tried
				// and null is returned.
				if (ssn != null && ssn.length() > 0) {
						iprs = sessionPvt.createCriteria(IdentifiedPatientImpl.class).add(Expression.eq("socialSecurityNumber", ssn)).setMaxResults(1).list();
						if (iprs.size() > 0) {
								return (IdentifiedPatientImpl) iprs.get(0);
						}
				} else if (mrn != null && mrn.length() > 0) {
						iprs = sessionPvt.createCriteria(IdentifiedPatientImpl.class).add(Expression.eq("medicalRecordNumber", mrn)).setMaxResults(1).list();
						if (iprs.size() > 0) {
								return (IdentifiedPatientImpl) iprs.get(0);
						}
				}
				return null;

		}
		/**
		 * Determine if more Hl7 files are available for importation.
		 * @return true if there are more files waiting in the HL7 directory area
		 */
		private boolean hasHL7FilesPending() {
				logger.info("Checking for pending HL7 files...");
				File dir = new File(HL7_DIRECTORY_LOCATION);
				// Creates the import directory and its PROCESSED subdirectory on every check.
				if (dir.mkdir()) {
						logger.error(HL7_DIRECTORY_LOCATION + " didnot exist. It was created.");
				}
				File dir2 = new File(HL7_DIRECTORY_LOCATION + File.separator + "PROCESSED");
				dir2.mkdir();
				File[] l = dir.listFiles();
				for (int i = 0; i < l.length; i++) {
						// Only regular files count. Subdirectories, including PROCESSED, never
						// make work pending.
						if (l[i].isFile()) {
								logger.info("Found pending file(s).");
								return true;
						}
				}
				logger.info("No pending files found.");
				return false;
		}
		
		/**
		 * Look in the directory and import any files found in order of their "last updated" timestamp
		 * @throws Exception
		 */
		private void importHL7Files() throws Exception {
				if (sessionPvt == null) {
						openPrivateSession();
				}
				if (currentExecution == null) {
						logExecutionRunStart();
				}
				File dir = new File(HL7_DIRECTORY_LOCATION);
				File[] children = dir.listFiles();
				FileClass[] fileClassArray = new FileClass[children.length];
				for (int x = 0; x < children.length; x++) {
						fileClassArray[x] = new FileClass(children[x]);
				}

				// Imports oldest files first by last-modified time.
				Arrays.sort(fileClassArray);
				for (int i = 0; i < fileClassArray.length; i++) {
						File file = fileClassArray[i].file;
						if (!file.isDirectory()) {
								// The file is moved only after its contents are saved. A file that
								// fails stays in place and is picked up again.
								processHL7File(file.getAbsolutePath());
								moveFileToProcessed(file);
						}
				}

		}

		/**
		 * Load the system properties this application needs
		 * @throws Exception
		 */
		private void initLocalPropertyVariables() throws Exception {
				HIBERNATE_PRIVATE_CFG = System.getProperty("caties_2_0.hibernate.private.cfg");
				HL7_DIRECTORY_LOCATION = System.getProperty("caties_2_0.hl7importer.directory.home");
				// Both properties are required. The sleep property is optional.
				if (HIBERNATE_PRIVATE_CFG == null || HL7_DIRECTORY_LOCATION == null) {
						throw new Exception("The required properties 'caties_2_0.hibernate.private.cfg' or 'caties_2_0.hl7importer.directory.home' not found.");
				}
				// When unset, the sleep is 500 ms, not the field's initial 10000.
				if(System.getProperty("caties_2_0.hl7importer.sleepsize") == null){
						SLEEP_DURATION = 500;
				}else{
						SLEEP_DURATION = Long.parseLong(System.getProperty("caties_2_0.hl7importer.sleepsize").trim());
				}
				setUpEthnicityMap();
				setUpGenderMap();
				setUpRaceMap();
				logger.info("Using the following properties:");
				logger.info("   HL7 Directory: " + HL7_DIRECTORY_LOCATION);
				logger.info("   Private DB Configuration: " + HIBERNATE_PRIVATE_CFG);
				// Logs whole minutes only. 120000 ms logs as "2 min", and the 500 ms default logs
				// as "0 min".
				logger.info("   Sleep Duration: " + (new Long(SLEEP_DURATION/60000).intValue()) + " min.");
		}
		/**
		 * Finish the application-wide logging of this execution
		 */
		private void logExecutionRunFinish() {
				logger.debug("Logging Execution Run Finish");
				if (currentExecution == null)
						return;
				// Closes every execution record of this application that has no end time yet
				Transaction t = sessionPvt.beginTransaction();
				Criteria c = sessionPvt.createCriteria(edu.jalvanex.opi.caBIG.caTIES.database.domain.Execution.class);
				c.createCriteria("application").add(Expression.eq("name", CaTIES_HL7ImportPipeController.name));
				c.add(Expression.isNull("endTime"));
				List l = c.list();
				t.commit();
				for (int i = 0; i < l.size(); i++) {
						currentExecution = (ExecutionImpl) l.get(i);
						t = sessionPvt.beginTransaction();
						currentExecution.setEndTime(new Date());
						sessionPvt.saveOrUpdate(currentExecution);
						t.commit();
				}
				// Cleared so the next work cycle logs a new execution start.
				currentExecution = null;
		}
		/**
		 * Initate the application-wide log of this execution
		 */
		private void logExecutionRunStart() {
				logger.debug("Logging Execution Run Start");
				// Ensures currentApplication exists before it is linked to the execution.
				getApplicationObject();
				currentExecution = new ExecutionImpl();
				currentExecution.setApplication(currentApplication);
				currentExecution.setUuid(CaBIG_UUIdGenerator.getUUID());
				currentExecution.setStartTime(new Date());

				Transaction t = sessionPvt.beginTransaction();
				sessionPvt.saveOrUpdate(currentExecution);
				t.commit();
		}
		/**
		 * Move a file to the Processed area
		 */
		private void moveFileToProcessed(File file) throws Exception {
				String filename = HL7_DIRECTORY_LOCATION + File.separator + "PROCESSED" + File.separator + file.getName();
				File newFile = new File(filename);
				// Appends "1" until the name is free, so "a.hl7" becomes "a.hl71" and then
				// "a.hl711". Earlier copies are never overwritten.
				while (newFile.exists()) {
						filename += "1";
						newFile = new File(filename);
				}
				// renameTo returns false on failure rather than throwing, so the failure is turned
				// into an exception here.
				if (!file.renameTo(newFile)) {
						throw new Exception("Error moving " + filename + " to PROCESSED directory.");
				}

		}
		/**
		 * Create the connection to the private database and open a hibernate
		 * transaction session object using the hibernate configuration file
		 */
		private void openPrivateSession() {
				establishPrivateSessionFactory();
				sessionPvt = sessionFactoryPvt.openSession();
		}

		/**
		 * Convenience for sleep operation
		 * @param milliSeconds
		 */
		private void pause(long milliSeconds) {
				try {
					// An interrupt only shortens the sleep. The loop continues.
					Thread.sleep(milliSeconds);
				} catch (InterruptedException e) {
				}
		}
		/**
		 * Whether the block has a report date, the collection date standing in for a missing one.
		 * A block without an accession number or report date is logged; one with neither date is
		 * skipped.
		 */
		private boolean hasReportDate() {
				if (reportHL7.getAccessionNumber() == null || reportHL7.getReportDateTime() == null) {
						logger.error("Accession No. or Report Date not found in MSH block.");
						logger.error("Accession No:" + reportHL7.getAccessionNumber());
						logger.error("Report Date:" + reportHL7.getReportDateTime());
						logger.error("Collection Date:" + reportHL7.getCollectionDateTime());
						logger.error("MSH Block:");
						logger.error(CaBIG_LobUtilities.decodeLob(reportHL7.getDocumentHL7().getBytes()));
						/* Use the collection date as the report date when the report date
						is missing; without either date the record is skipped. */
						if (reportHL7.getCollectionDateTime() != null) {
								logger.error("Using collection date as report date");
								reportHL7.setReportDateTime(reportHL7.getCollectionDateTime());
						} else {
								logger.error("This record will be skipped");
						}
				}
				return reportHL7.getReportDateTime() != null;
		}
		/**
		 * Initization oof reusable HL7 object
		 */
		private void prepareForNewMSHBlock() {
				// A fresh object is needed for each block, because the previous one was handed to
				// the session by save.
				reportHL7 = new HL7PathologyReportImpl();
				reportHL7.setUuid(CaBIG_UUIdGenerator.getUUID());
				reportHL7.setStatus("PENDING");
				// Makes the next OBR be treated as the first of its block.
				obrCount = 0;
		}
		/**
		 * Check across reports accession numbers for duplicates; only the instance
		 * with the latest report date is kept.
		 */
		private void processHL7Duplicates() {
				logger.info("Checking for duplicates...");
				if (sessionPvt == null) {
						openPrivateSession();
				}
				if (currentExecution == null) {
						logExecutionRunStart();
				}
				int delCount = 0;
				int totaldelCount = 0;
				// Accession numbers with more than one HL7 row.
				String hql = "select accessionNumber FROM HL7PathologyReportImpl p GROUP BY p.accessionNumber HAVING count(*)>1";
				Transaction tx = sessionPvt.beginTransaction();
				Query query = sessionPvt.createQuery(hql);
				List dups = query.list();
				if (dups.size() > 0) {
						for (int i = 0; i < dups.size(); i++) {
								String accessionNumber = (String) dups.get(i);
								// Newest report date comes first, so the row at index 0 is kept
								// and the rest are deleted.
								hql = "FROM HL7PathologyReportImpl p " + "WHERE p.accessionNumber = ? " + "ORDER BY p.reportDateTime DESC";
								query = sessionPvt.createQuery(hql);
								query.setString(0, accessionNumber);
								List dupobjs = query.list();
								if (dupobjs.size() != 0) {
										for (int j = 1; j < dupobjs.size(); j++) {
												delCount++;
												totaldelCount++;
												sessionPvt.delete(dupobjs.get(j));
										}
										// Checked only after a whole accession group, so a flush
										// can cover more than DUPLICATE_BATCH_SIZE deletes.
										if (delCount >= DUPLICATE_BATCH_SIZE) {
												sessionPvt.flush();
												sessionPvt.clear();
												delCount = 0;
												logger.info("Duplicates deleted: " + totaldelCount);
										}
								} else {
										logger.error("The record with accession no:" + accessionNumber + " was reported to have duplicates. But no records " + "were found when database was queried for that no.");
								}
						}
						logger.info("Total duplicates deleted: " + totaldelCount);
				} else {
						logger.info("No duplicates found.");
				}
				// All deletes of the pass are committed in one transaction.
				sessionPvt.flush();
				sessionPvt.clear();
				tx.commit();

		}
		/**
		 * Process a Hl7 file, persisting each MSH block as a pending HL7 pathology report
		 * @param absolutePath
		 * @throws Exception
		 */
		private void processHL7File(String absolutePath) throws Exception {
				logger.info("Processing file - " + absolutePath);
				BufferedReader br = null;
				Transaction tx = null;
				try {
						br = new BufferedReader(new FileReader(absolutePath));
						String line = "";
						String token;
						String documentHL7 = "";
						// Reset so the first MSH of the file starts a new block instead of saving
						// a stale one.
						reportHL7 = null;
						int reportCount = 0;
						tx = sessionPvt.beginTransaction();
						while ((line = br.readLine()) != null) {
								StringTokenizer st = new StringTokenizer(line, "|");
								if (st.hasMoreTokens()) {
										token = st.nextToken();
										// An MSH line closes the previous block and opens the next
										// one. A block is saved only when the following MSH or the
										// end of the file is reached.
										if (token.equals("MSH")) {
												// Counts MSH lines seen, including skipped blocks,
												// so the batch flush follows blocks started rather
												// than rows saved.
												reportCount++;
												if (reportHL7 == null) {
														prepareForNewMSHBlock();
												} else {
														reportHL7.setDocumentHL7(CaBIG_LobUtilities.encodeLob(documentHL7));
														if (hasReportDate()) {
																sessionPvt.save(reportHL7);
																// Flushing and clearing every IMPORT_BATCH_SIZE
																// blocks keeps the session cache bounded on large
																// files.
																if (reportCount % IMPORT_BATCH_SIZE == 0) {
																		sessionPvt.flush();
																		sessionPvt.clear();
																		logger.info("Reports Saved:" + reportCount);

																}
														}
														prepareForNewMSHBlock();
												}
												// Replaces the text gathered so far. Lines before
												// the first MSH are never stored.
												documentHL7 = line + "\n";

										} else {
												// Every non-MSH line is kept in the raw block. Only
												// PID and OBR are parsed now, and OBX is parsed
												// later in processImportedData.
												documentHL7 += line + "\n";
												if (token.equals("PID")) {
														extractPIDSegment(line);
												}
												if (token.equals("OBR")) {
														extractOBRSegment(line);
												}
										}
								}
						}
						br.close();
						// The last block of the file is saved here. The file must contain at least
						// one MSH, or reportHL7 is still null.
						reportHL7.setDocumentHL7(CaBIG_LobUtilities.encodeLob(documentHL7));
						if (hasReportDate())
								sessionPvt.save(reportHL7);
						sessionPvt.flush();
						sessionPvt.clear();
						// The whole file is committed as one transaction.
						tx.commit();
						logger.info("Total # of reports extracted from '" + absolutePath + "' :" + reportCount);
						reportHL7 = null;
				} catch (IOException e) {
						// Ends the execution and drops the session before rethrowing. run() then
						// stops its loop.
						logExecutionRunFinish();
						closePrivateSession();
						e.printStackTrace();
						throw new Exception("Error processing file:" + absolutePath);
				} catch (RuntimeException e) {
						if (tx != null && !tx.wasCommitted())
								tx.rollback();
						sessionPvt.clear();
						throw e;
				} finally {
						if (br != null)
								br.close();
				}
		}
		/**
		 * Handles the importation of pending HL7 reports into identified pathology reports
		 * @throws Exception
		 */
		private void processImportedData() throws Exception {
				logger.info("Processing imported data...");
				if (sessionPvt == null) {
						openPrivateSession();
				}
				if (currentExecution == null) {
						logExecutionRunStart();
				}
				int reportCount = 0;
				int dupPatientCount = 0;
				Transaction tx;
				String hl7;
				BufferedReader br;
				String line;
				StringTokenizer st;
				String token;
				List results;
				HL7PathologyReportImpl pr;
				Collection is;
				Iterator it2;
				IdentifiedPatient ip;
				// Works in transactions of PROCESS_BATCH_SIZE pending rows until none remain. Rows
				// leave the query because their status changes below.
				while (true) {
						tx = sessionPvt.beginTransaction();
						Criteria c = sessionPvt.createCriteria(HL7PathologyReportImpl.class);
						c.add(Expression.eq("status", "PENDING"));
						c.setMaxResults(PROCESS_BATCH_SIZE);
						results = c.list();
						if (results.size() <= 0) {
								logger.info("No reports found for processing.");
								break;
						}
						logger.debug("Found reports for processing.");
						for (int i = 0; i < results.size(); i++) {
								pr = (HL7PathologyReportImpl) results.get(i);
								// Rows stored without a UUID get one before processing.
								if (pr.getUuid() == null) {
										pr.setUuid(CaBIG_UUIdGenerator.getUUID());
										sessionPvt.update(pr);
								}
								logger.debug("Processing latest report for Accession No.:" + pr.getAccessionNumber());
								report = getIdentifiedPathologyReport(pr.getAccessionNumber());
								// An existing report keeps its patient and identity. Only its
								// sections are rebuilt from the HL7 text.
								if (report != null) {
										logger.debug("Found a IDENTIFIED_PATHOLOGY_REPORT entry. Deleting its sections and reusing it");
										is = report.getIdentifiedSectionCollection();
										it2 = is.iterator();
										while (it2.hasNext()) {
												sessionPvt.delete(it2.next());
										}
										is.clear();
								} else {
										report = new IdentifiedPathologyReportImpl();
										report.setUuid(CaBIG_UUIdGenerator.getUUID());

										ip = getIdentifiedPatient(pr.getSocialSecurityNumber(), pr.getMedicalRecordNumber());
										if (ip == null) {
												ip = new IdentifiedPatientImpl();
												ip.setUuid(CaBIG_UUIdGenerator.getUUID());
												sessionPvt.save(ip);

										} else {
												dupPatientCount++;
												logger.debug("Found an existing IDENTIFIED_PATIENT entry for Report#" + (reportCount + 1) + ". Reusing it.");
										}
										report.setPatient(ip);
								}
								hl7 = (String) CaBIG_LobUtilities.decodeLob(pr.getDocumentHL7().getBytes());
								br = new BufferedReader(new StringReader(hl7));
								line = null;
								// Each report starts with no open procedure section and first-OBR
								// handling, so state from the previous report does not leak.
								procedureSection = null;
								obrCount = 0;
								while ((line = br.readLine()) != null) {
										st = new StringTokenizer(line, "|");
										if (st.hasMoreTokens()) {
												token = st.nextToken();
												if (token.equals("PID")) {
														extractPIDSegment(line);
												}
												if (token.equals("OBR")) {
														extractOBRSegment(line);
												}
												if (token.equals("OBX")) {
														extractOBXSegment(line);
												}
										}
								}
								// Marking the row processed keeps the next query from returning it
								// again.
								pr.setStatus("PROCESSED");
								report.setDocumentText("PENDING");

								sessionPvt.saveOrUpdate(report);
								sessionPvt.update(pr);
								reportCount++;
						}
						tx.commit();
						// Clears the session after each batch so processed objects do not pile up
						// in it.
						sessionPvt.clear();
						// Tested only after whole batches. With a batch size of 100 this matches
						// every tenth full batch.
						if (reportCount % 1000 == 0) {
								logger.info("# of reports processed:" + reportCount + ". Patients with prior reports:" + dupPatientCount);
								if (hasHL7FilesPending()) {
										logger.info("Found HL7 files waiting. Will stop processing data to import the files.");
										// Returns with the session and execution still open so
										// run() can import new files first and then resume.
										return;
								}
						}

				}
				logger.info("Total reports processed:" + reportCount + ". Patients with prior reports:" + dupPatientCount);
				if (hasHL7FilesPending()) {
						logger.info("Found HL7 files waiting. Will stop processing data to import the files.");
						return;
				}else{
						if (sessionPvt == null) {
								openPrivateSession();
						}
						logExecutionRunFinish();
						closePrivateSession();

						logger.info("Work completed. Going to sleep...");
						// Closes the session before sleeping. The next cycle reopens it with a new
						// session factory.
						pause(SLEEP_DURATION);
				}
		}
		/**
		 * Control point
		 */
		public void run() {
				try {
						@SuppressWarnings("unused")
						CaTIES_PropertyLoader propertyLoader = new CaTIES_PropertyLoader();
						initLocalPropertyVariables();
						// Each cycle imports files, removes duplicates and processes pending rows.
						// Any exception ends the loop permanently.
						while (true) {
								Thread.yield();
								if (hasHL7FilesPending()) {
										importHL7Files();
								}
								processHL7Duplicates();
								processImportedData();
						}
				} catch (Exception e) {
						e.printStackTrace();
						logger.error(e.getMessage());
						logExecutionRunFinish();
						closePrivateSession();
				}
		}
		/**
		 * Load the Hl7 ethnicity CV table
		 */
		private void setUpEthnicityMap() {
				try {
						// The map is created before reading, so a missing config resource leaves
						// it empty and codes pass through unchanged.
						ethnicityMap = new HashMap();
						BufferedReader br;
						String configName = this.getClass().getResource("/EthnicityConfig.txt").getPath();
						configName = configName.replaceAll("%20", " ");
						br = new BufferedReader(new FileReader(configName));
						try {
								String line = "";
								while ((line = br.readLine()) != null) {
										StringTokenizer st = new StringTokenizer(line, "|");
										// Each line must be "code|name". Both parts are trimmed, and a
										// later duplicate code replaces the earlier one.
										String code = st.nextToken().trim();
										String name = st.nextToken().trim();
										ethnicityMap.put(code, name);
								}
						} finally {
								br.close();
						}

				} catch (Exception e) {
						e.printStackTrace();
				}
		}

		/**
		 * Load the Hl7 gender CV table
		 */
		private void setUpGenderMap() {
				try {
						// The map is created before reading, so a missing config resource leaves
						// it empty and codes pass through unchanged.
						genderMap = new HashMap();
						BufferedReader br;
						String configName = this.getClass().getResource("/GenderConfig.txt").getPath();
						configName = configName.replaceAll("%20", " ");
						br = new BufferedReader(new FileReader(configName));
						try {
								String line = "";
								while ((line = br.readLine()) != null) {
										StringTokenizer st = new StringTokenizer(line, "|");
										String code = st.nextToken().trim();
										String name = st.nextToken().trim();
										genderMap.put(code, name);
								}
						} finally {
								br.close();
						}

				} catch (Exception e) {
						e.printStackTrace();
				}
		}
		/**
		 * Load the Hl7 race CV table
		 */
		private void setUpRaceMap() {
				try {
						// The map is created before reading, so a missing config resource leaves
						// it empty and codes pass through unchanged.
						raceMap = new HashMap();
						BufferedReader br;
						String configName = this.getClass().getResource("/RaceConfig.txt").getPath();
						configName = configName.replaceAll("%20", " ");
						br = new BufferedReader(new FileReader(configName));
						try {
								String line = "";
								while ((line = br.readLine()) != null) {
										StringTokenizer st = new StringTokenizer(line, "|");
										String code = st.nextToken().trim();
										String name = st.nextToken().trim();
										raceMap.put(code, name);
								}
						} finally {
								br.close();
						}

				} catch (Exception e) {
						e.printStackTrace();
				}
		}
		/**
		 * Wrapper for sorting files by their last modified time
		 */
		public class FileClass implements Comparable {
				public File file;

				public FileClass() {
				}

				public FileClass(File file) {
						this.file = file;
				}

				/**
				 * Orders files ascending by last-modified time. Equal times compare as 0, and
				 * Arrays.sort keeps such files in listing order.
				 */
				public int compareTo(Object anotherFile) throws ClassCastException {
						if (!(anotherFile instanceof FileClass)) {
								throw new ClassCastException("A File object expected.");
						}
						long lastModifiedOther = ((FileClass) anotherFile).file.lastModified();
						long lastModifiedThis = file.lastModified();
						if (lastModifiedThis < lastModifiedOther)
								return -1;
						else if (lastModifiedThis > lastModifiedOther)
								return 1;
						return 0;
				}

		}

		/**
		 * Starts the importer in a new thread
		 * @param args
		 */
		public static void main(String[] args) {
				new Thread(new CaTIES_HL7ImportPipeController()).start();
		}
}
