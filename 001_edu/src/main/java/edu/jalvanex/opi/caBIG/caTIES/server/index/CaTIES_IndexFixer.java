package edu.jalvanex.opi.caBIG.caTIES.server.index;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_FormatUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.IndexReader;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.MultiFields;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Bits;
import org.apache.lucene.util.Version;

/**
 * Rewrites the gender, race and ethnicity fields of every document in a
 * Lucene index using transition tables.
 */
public class CaTIES_IndexFixer {

	private static final Logger logger = Logger.getLogger(CaTIES_IndexFixer.class);

	private Integer diagnosticInterval = new Integer(250000);
	private String srcIndexPath = System.getProperty("caties.lucene.index", "E:/dev/indices/radiology2");
	/**
	 * The target path equals the source path, so the writer appends rewritten documents into the
	 * same index the reader is scanning.
	 */
	private String tgtIndexPath = srcIndexPath;
	private FSDirectory srcFsDirectory;
	private FSDirectory tgtFsDirectory;
	private IndexSearcher srcIndexSearcher;
	private IndexWriter tgtIndexWriter;
	private IndexWriterConfig tgtIndexWriterConfiguration;
	private CaTIES_DocumentTemplate documentTemplate = new CaTIES_DocumentTemplate();
	private CaTIES_CombinedLuceneAnalyzer combinedLuceneAnalyzer;

	/**
	 * The writer buffers up to this many megabytes of changes in memory before flushing a segment.
	 */
	private float ramBufferSizeInMbytes = 512;

	// statistics
	private int documentsRead = 0;
	/**
	 * Counters are doubles so the percentages below use floating-point division, e.g. 3 of 4
	 * documents gives 75.0; with no documents read, 0.0 / 0 prints NaN.
	 */
	private double documentsWithGender;
	private double documentsWithRace;
	private double documentsWithEthnicity;

	// file based transition tables
	private final String PATH_MARS_RACE_CFG = "bin/config/MarsRaceConfig.txt";
	private final String PATH_MARS_ETHNICITY_CFG = "bin/config/MarsEthnicityConfig.txt";

	// direct transition tables
	private final Map<String, String> marsGenderCodes = new HashMap<String, String>();
	private final Map<String, String> marsRaceCodes = new HashMap<String, String>();
	private final Map<String, String> marsEthnicityCodes = new HashMap<String, String>();

	// something to keep track of field set variants
	private final Set<String> indexedGenders = new HashSet<String>();
	private final Set<String> indexedRaces = new HashSet<String>();
	private final Set<String> indexedEthnicities = new HashSet<String>();

	private final UpdateUtil updateUtility = new UpdateUtil();

	/**
	 * The main method
	 * 
	 * @param args
	 */
	public static void main(String[] args) {

		// All work happens in the constructor, so creating the instance runs the whole rewrite.
		new CaTIES_IndexFixer();
	}

	/**
	 * Constructor has responsibility to instantiate the fixer, build transition
	 * tables, open the index file, traverse the index, and close the index
	 * file.
	 */
	public CaTIES_IndexFixer() {

		// The tables must be filled before traverseIndex runs, because every copied document is
		// mapped through them.
		buildGenderTransitionTable();
		buildRaceTransitionTable();
		buildEthnicityTransitionTable();

		openFsDirectory();
		openSrcLuceneIndex();
		openTgtLuceneIndex();

		this.traverseIndex();

		closeTgtLuceneIndex();
		closeSrcLuceneIndex();
		closeFsDirectory();
	}

	/**
	 * This method builds the Gender transition table
	 */
	private void buildGenderTransitionTable() {

		// populate the known states
		marsGenderCodes.put("Male Gender", "Male Gender");
		// Gender has no configuration file, so only these two values and the null state are
		// mapped.
		marsGenderCodes.put("Female Gender", "Female Gender");

		// populate the null state
		marsGenderCodes.put("null", "Not Reported");
	}

	/**
	 * This method builds the race transition table
	 */
	private void buildRaceTransitionTable() {

		// read the race configuration file
		readConfiguration(marsRaceCodes, PATH_MARS_RACE_CFG);

		// populate the known states
		marsRaceCodes.put("American Indian or Alaska Native", "American Indian or Alaska Native");
		// These puts run after readConfiguration, so a file entry with one of these keys is
		// replaced by the identity mapping below.
		marsRaceCodes.put("Asian", "Asian");
		marsRaceCodes.put("Black or African American", "Black or African American");
		marsRaceCodes.put("Native Hawaiian or other Pacific Islander", "Native Hawaiian or other Pacific Islander");
		marsRaceCodes.put("Not Reported", "Not Reported");
		marsRaceCodes.put("Unknown", "Unknown");
		marsRaceCodes.put("White", "White");

		// populate the null state
		marsRaceCodes.put("null", "Not Reported");

		// show me the table
		sortAndDisplayMap(marsRaceCodes);
	}

	/**
	 * This method builds the ethnicity transition table
	 */
	private void buildEthnicityTransitionTable() {

		// read the ethnicity configuration file
		readConfiguration(marsEthnicityCodes, PATH_MARS_ETHNICITY_CFG);

		// populate the known states
		marsEthnicityCodes.put("Hispanic or Latino", "Hispanic or Latino");
		marsEthnicityCodes.put("Not Hispanic or Latino", "Not Hispanic or Latino");

		// populate the null state
		marsEthnicityCodes.put("null", "Not Reported");

		// show me the table
		sortAndDisplayMap(marsEthnicityCodes);
	}

	/**
	 * This method traverses the Lucene search index
	 */
	private void traverseIndex() {

		try {
			// get the index reader
			IndexReader reader = srcIndexSearcher.getIndexReader();
			// A null liveDocs means the index has no deletions, so every docID below maxDoc is
			// live.
			Bits liveDocs = MultiFields.getLiveDocs(reader);

			// for each document in the index...
			for (int docID = 0;  docID < reader.maxDoc();  docID++) {

				// ...if it is not deleted...
				if (liveDocs == null || liveDocs.get(docID)) {

					// get the document
				    Document srcDocument = reader.document(docID);

					// and gather statistics
					gatherDocumentStatistics(srcDocument);

					// copy the document
					copyDocument(srcDocument);
				}
			}

			// close the index
			closeSrcLuceneIndex();

			// report the statistics
			reportDocumentStatistics();

		} catch (Exception e) {

			// Any exception aborts the loop, so later documents are not copied and statistics are
			// not reported; the constructor still closes the writer and directory.
			e.printStackTrace();
			logger.debug(e.getMessage());
		}
	}

	/**
	 * This method copies a document from the src to the tgt index
	 * 
	 * @param srcDocument
	 * @throws IOException
	 */
	private void copyDocument(final Document srcDocument)
	throws IOException {

		// create a new document
		Document updateDocument = new Document();

		// transform the gender field
		transformGender(srcDocument, updateDocument);

		// transform the race field
		transformRace(srcDocument, updateDocument);

		// transform the ethnicity field
		transformEthnicity(srcDocument, updateDocument);

		// create a search term
		Term term = new Term("documentId", 
				new StringBuilder("\"").append(srcDocument.get("documentId")).append("\"").toString());

		// search on the unquoted documentId instead
		term = new Term("documentId", srcDocument.get("documentId"));

		// invoke the update utility
		updateUtility.searchAndUpdateDocument(
				tgtIndexWriter,
				srcIndexSearcher,
				updateDocument,
				term);
	}

	/**
	 * This method performs the gender transformation
	 * 
	 * @param srcDocument
	 */
	private void transformGender(
			final Document srcDocument,
			final Document updateDocument) {

		// A document without a "gender" field is looked up under the literal key "null", which the
		// table maps to "Not Reported"; race and ethnicity follow the same rule.
		transformField(
				srcDocument,
				updateDocument,
				"gender",
				marsGenderCodes);
	}

	/**
	 * This method performs the race transformation
	 * 
	 * @param srcDocument
	 */
	private void transformRace(
			final Document srcDocument,
			final Document updateDocument) {

		transformField(
				srcDocument,
				updateDocument,
				"race",
				marsRaceCodes);
	}

	/**
	 * This method performs the ethnicity transformation
	 * 
	 * @param srcDocument
	 */
	private void transformEthnicity(
			final Document srcDocument,
			final Document updateDocument) {

		transformField(
				srcDocument,
				updateDocument,
				"ethnicity",
				marsEthnicityCodes);
	}

	/**
	 * This method performs a transformation
	 * 
	 * @param srcDocument
	 * @param updateDocument
	 * @param fieldName
	 * @param transformationMap
	 */
	private void transformField(
			final Document srcDocument,
			final Document updateDocument,
			final String fieldName,
			final Map<String, String> transformationMap) {

		// the default src field value is "null"
		String srcFieldValue = "null";

		// get the src field
		IndexableField srcField = srcDocument.getField(fieldName);

		// did we get one
		if (srcField != null ) {

			// if so, get the string value
			srcFieldValue = srcField.stringValue();
		}

		// now search the transformation table
		String newFieldValue = transformationMap.get(srcFieldValue);

		// create a new field
		StringField newField = new StringField(
				fieldName,
				"Not Reported",
				Field.Store.YES);

		// set the new field value; a value the table doesn't know keeps "Not Reported"
		if (newFieldValue != null) newField.setStringValue(newFieldValue);

		// add the field
		updateDocument.add(newField);
	}

	/**
	 * This method templatizes the incoming Document
	 * 
	 * @param doc
	 * @return
	 * @throws ParseException
	 */
	private CaTIES_DocumentTemplate templatizeDocument(Document doc)
	throws ParseException {

		// This local shadows the field of the same name, so each call returns a fresh template. A
		// missing patientId, eventYear or patientAgeAtEvent field makes the parse calls throw.
		CaTIES_DocumentTemplate documentTemplate =
			new CaTIES_DocumentTemplate();

		// set the type
		documentTemplate.setDocumentType(doc.get("documentType"));

		// set the patient identifier
		documentTemplate.setPatientId(Long.parseLong(doc.get("patientId")));

		//set the date time
		documentTemplate.setEventDateTime(CaTIES_FormatUtils.indexDateFormatter.parse(doc.get("eventDateTime")));

		//set the collection year
		documentTemplate.setEventYear(Integer.parseInt(doc.get("eventYear")));

		//set the patient age at collection
		documentTemplate.setPatientAgeAtCollection(Integer.parseInt(doc.get("patientAgeAtEvent")));

		//set gender, race, and ethnicity
		documentTemplate.setGender(doc.get("gender"));
		documentTemplate.setRace(doc.get("race"));
		documentTemplate.setEthnicity(doc.get("ethnicity"));

		return documentTemplate;
	}

	/**
	 * This method gathers information about the document statistics.
	 * 
	 * @param doc
	 */
	private void gatherDocumentStatistics(final Document doc) {

		// get the document identifier
		String docId = doc.get("documentId");
		String documentType = doc.get("documentType");

		// get the patient identifier
		String patientUuid = doc.get("patientId");

		// get the event date and time
		String collectionDateTime = doc.get("eventDateTime");

		// get the event year
		String collectionYear = doc.get("eventYear");

		// gather the patient's age at collection
		String patientAgeAtCollection = doc.get("patientAgeAtEvent");

		// gather demographics
		String gender = doc.get("gender");
		String race = doc.get("race");
		String ethnicity = doc.get("ethnicity");

		// keep track of set members
		indexedGenders.add(String.valueOf(gender));
		// String.valueOf turns a missing field into the text "null", the same key the transition
		// tables use for the null state.
		indexedRaces.add(String.valueOf(race));
		indexedEthnicities.add(String.valueOf(ethnicity));

		// show me the document
		if ( documentsRead % diagnosticInterval == 0) {

			// The count is tested before it is incremented, so documents 1, 250001, 500001 and so
			// on are printed (documentsRead 0, 250000, ...); diagnosticInterval must not be zero
			// or the modulus throws.
			StringBuffer sb = new StringBuffer();
			sb.append(new StringBuilder("Document #").append(docId).append("\n").toString());
			sb.append(new StringBuilder("\tdocumentType: ").append(documentType).append("\n").toString());
			sb.append(new StringBuilder("\tpatientId: ").append(patientUuid).append("\n").toString());
			sb.append(new StringBuilder("\tcollectionDateTime : ").append(collectionDateTime).append("\n").toString());
			sb.append(new StringBuilder("\tcollectionYear : ").append(collectionYear).append("\n").toString());
			sb.append(new StringBuilder("\tpatientAgeAtCollection : ").append(patientAgeAtCollection).append("\n").toString());
			sb.append(new StringBuilder("\tgender : ").append(String.valueOf(gender)).append("\n").toString());
			sb.append(new StringBuilder("\trace : ").append(String.valueOf(race)).append("\n").toString());
			sb.append(new StringBuilder("\tethnicity : ").append(String.valueOf(ethnicity)).append("\n").toString());
			System.out.println(sb.toString());
		}

		// increment the total number of documents
		this.documentsRead += 1 ;

		// is gender present?
		if (gender != null) {
			documentsWithGender += 1;
		}

		// is race present?
		if (race != null) {
			documentsWithRace += 1;
		}

		// is ethnicity present?
		if (ethnicity != null) {
			documentsWithEthnicity += 1;
		}
	}

	/**
	 * This method reports document statistics.
	 */
	private void reportDocumentStatistics() {

		StringBuffer sb = new StringBuffer();
		sb.append(new StringBuilder("Number of docs : ").append(documentsRead).append("\n").toString());
		sb.append(new StringBuilder("\t% with Gender : ").append((documentsWithGender / documentsRead) * 100).append("\n").toString());
		sb.append(new StringBuilder("\t% with Race : ").append((documentsWithRace / documentsRead) * 100).append("\n").toString());
		sb.append(new StringBuilder("\t% with Ethnicity : ").append((documentsWithEthnicity / documentsRead) * 100).append("\n").toString());
		System.out.println(sb.toString());

		// display the sets
		displaySet("Distinct Gender Set", indexedGenders);
		displaySet("Distinct Race Set", indexedRaces);
		displaySet("Distinct Ethnicity Set", indexedEthnicities);
	}

	/**
	 * Opens the Lucene FSDirectory
	 */
	protected void openFsDirectory() {

		try {
			// Will need to call both srcFSDirectory and tgtFSDirectory
			this.srcFsDirectory = FSDirectory.open(new File(srcIndexPath));

			// the 2 fields should be pointing to the same directory
			this.tgtFsDirectory = this.srcFsDirectory;

		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	/**
	 * Closes the Lucene FSDirectory
	 */
	protected void closeFsDirectory() {

		// tgtFsDirectory is the same object as srcFsDirectory, so closing it once releases both.
		if (this.srcFsDirectory != null) {
			this.srcFsDirectory.close();
		}
	}

	/**
	 * This method opens the Lucene searcher (read only as this is a read only index).
	 */
	protected void openSrcLuceneIndex() {

		try {
			// try to open the index
			logger.debug(new StringBuilder("Try to open the searcher with FSDirectory ==> ").append(srcFsDirectory.getDirectory().getAbsolutePath()).toString());
			// This reader is opened before the writer and is a point-in-time view, so documents
			// rewritten during traversal are not visited again by the loop.
			DirectoryReader reader = DirectoryReader.open(srcFsDirectory);
			srcIndexSearcher = new IndexSearcher(reader);
			logger.debug(new StringBuilder("Succeeded in opening the searcher with FSDirectory ==> ").append(srcFsDirectory.getDirectory().getAbsolutePath()).toString());

		} catch (Exception x) {
			logger.error(x.getMessage());
			x.printStackTrace();
			// On failure srcIndexSearcher stays null, so traverseIndex fails on its first call and
			// reports through its own catch block.
			logger.error(new StringBuilder("Failed opening the searcher with FSDirectory ==> ").append(srcFsDirectory.getDirectory().getAbsolutePath()).toString());
		}
	}

	/**
	 * This method closes the Lucene searcher
	 */
	protected void closeSrcLuceneIndex() {

		if (srcIndexSearcher != null) {

			IndexReader indexReader = srcIndexSearcher.getIndexReader();
			if (indexReader != null) {

				try {
					indexReader.close();
				} catch (IOException e) {

					e.printStackTrace();
				}
				// Clearing the searcher makes a second call a no-op; traverseIndex closes the
				// source and the constructor calls this again afterwards.
				srcIndexSearcher = null;
			}
		}
	}

	/**
	 * This method opens the target Lucene index writer.
	 */
	private void openTgtLuceneIndex() {

		// OpenMode.APPEND requires an index to exist at the path; Lucene will not create one, and
		// a failure here leaves the writer null.
		try {

			// get the analyzer for all fields
			combinedLuceneAnalyzer = CaTIES_DocumentTemplate.initialAnalyzersForAllFields();

			// get the index writer configuration
			tgtIndexWriterConfiguration =
				new IndexWriterConfig(
						Version.LUCENE_45,
						combinedLuceneAnalyzer);

			// open the existing index in "append" mode
			tgtIndexWriterConfiguration.setOpenMode(IndexWriterConfig.OpenMode.APPEND);

			// set the RAM buffer size
			this.tgtIndexWriterConfiguration.setRAMBufferSizeMB(
					this.ramBufferSizeInMbytes);

			// get the index writer
			tgtIndexWriter = new IndexWriter(tgtFsDirectory, tgtIndexWriterConfiguration);

			// logging
			logger.debug(new StringBuilder("Opened the target lucene index at ").append(this.tgtIndexPath).toString());

		} catch (Exception e) {

			e.printStackTrace();
			logger.debug(e.getMessage());
			tgtFsDirectory = null;
		}
	}

	/**
	 * This method closes the target Lucene writer
	 */
	private void closeTgtLuceneIndex() {

		try {
			if (tgtIndexWriter != null) tgtIndexWriter.close();

		} catch (IOException e) {

			e.printStackTrace();
		}
	}

	/**
	 * This method displays a Set
	 * 
	 * @param heading
	 * @param setOfValues
	 */
	private void displaySet(
			final String heading,
			final Set<String> setOfValues) {

		StringBuffer sb = new StringBuffer();

		for (String value : setOfValues) {

			// The separator goes before every value but the first; order follows HashSet iteration
			// and is unspecified.
			if (sb.length() > 0) sb.append(", ");
			sb.append(value);
		}

		System.out.println(new StringBuilder(String.valueOf(heading)).append(":\t").append(sb.toString()).toString());
	}

	/**
	 * This method is responsible for reading the configuration file, which always
	 * contains a code followed by the pipe symbol (|) and ending with a string
	 * description.
	 * 
	 * @param codeMap
	 * @param configuration
	 */
	private void readConfiguration(
			final Map<String, String> codeMap,
			final String configuration) {

		BufferedReader br = null;
		try {

			br = new BufferedReader(new FileReader(configuration));
			String line = "";

			while ((line = br.readLine()) != null) {

				// skip blank lines and comments
				if (line.trim().length() == 0) continue;
				// Only lines whose first character is '#' are skipped; a '#' preceded by spaces is
				// parsed as data.
				if (line.indexOf("#") == 0 ) continue;

				// extract the code and name
				String code = line.split("\\|")[0].trim();
				// Only the text before the first pipe and the text between the first and second
				// pipes are used, e.g. "X | Some name" becomes key "X" and value "Some name". A
				// later line with the same code overwrites an earlier one. A line without a pipe
				// throws, ending the read and keeping the entries already loaded.
				String name = line.split("\\|")[1].trim();

				// put it in the map
				codeMap.put(code, name);
			}

			br.close();

		} catch (Exception e) {

			logger.error(e.getMessage());
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * For diagnostic purposes
	 * 
	 * @param codeMap
	 */
	private void sortAndDisplayMap(Map<String, String> codeMap) {

		// Keys are sorted because HashMap iteration order is unspecified and would make the
		// printed table vary between runs.
		List<String> sortedKeys = sortMap(codeMap);

		for (String key : sortedKeys) {

			String value = codeMap.get(key);

			System.out.println(new StringBuilder(String.valueOf(key)).append(" ==> ").append(value).toString());
		}
	}

	/**
	 * Something to sort the resource value map on key
	 * 
	 * @param codeMap
	 * @return
	 */
	private List<String> sortMap(Map<String, String> codeMap) {

		List<String> sortedList = new ArrayList<String>();
		sortedList.addAll(codeMap.keySet());

		Collections.sort(sortedList);

		return sortedList;
	}
}
