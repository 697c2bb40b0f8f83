/*
 * Base for pipeline threads that keep a Lucene conceptual index in step with stored documents;
 * subclasses supply where documents come from and how they are saved. On each wakeup metrics are
 * reset, stale .lock files are removed, the index writer is opened (appending, or creating when
 * the folder is missing or empty) and the concept coder is loaded. A DEINDEXING document is
 * deleted from the index by its documentId term; any other is converted into a Lucene document of
 * header fields, generalized concepts, text and per-section fields and written under its id. The
 * writer commits periodically and again on sleep.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.index;

import edu.pitt.coder.NobleCoder;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_FormatUtils;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.SectionImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.SectionTypeImpl;
import edu.jalvanex.opi.caBIG.caTIES.server.DocumentProcessingThread;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.TextField;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

public abstract class IndexPipeThread extends DocumentProcessingThread {

	protected static final Logger logger = Logger.getLogger(IndexPipeThread.class);

	private String CONCEPTUAL_INDEX_PATH;
	private String CODER_RESOURCE_PATH;

	protected FSDirectory conceptualIndexFsDirectory;
	protected IndexWriter conceptualIndexWriter;
	protected IndexWriterConfig conceptualIndexWriterConfiguration;
	/**
	 * Reused for every document; xFerPojoToLuceneDocument clears it before filling, so it holds
	 * one document's fields at a time.
	 */
	protected CaTIES_DocumentTemplate documentTemplate = new CaTIES_DocumentTemplate();
	/**
	 * Per-field analyzer built each time the index is opened; indexSectionInformation registers
	 * every section field on it before adding that field.
	 */
	protected CaTIES_CombinedLuceneAnalyzer combinedLuceneAnalyzer;
	/**
	 * Passed to the writer configuration: buffered changes are flushed to disk once roughly this
	 * much memory is in use.
	 */
	protected float ramBufferSizeInMbytes = 512;
	/**
	 * Commit interval, in processed documents, checked by processDocument.
	 */
	protected int numberOfDocsBeforeIndexCommit = 100;
	/**
	 * Built once by openNobleCoder and kept across sleeps; its path helper drives the concept
	 * generalization.
	 */
	private NobleCoder coder;

	public IndexPipeThread(String conceptualIndexPath, String coderResourcePath) {
		try {
			CONCEPTUAL_INDEX_PATH = conceptualIndexPath;
			CODER_RESOURCE_PATH = coderResourcePath;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Method to be defined by subclasses
	@Override
	abstract protected DocumentImpl fetchUnProcessedDocument() throws Exception;

	@Override
	abstract protected void saveProcessedDocument(DocumentImpl pojoDocument)
			throws Exception;

	@Override
	protected void prepareToSleep() throws Exception {
		// Commits, then closes the writer and directory, so the next wakeup opens them afresh.
		closeLuceneIndices();
		closeNobleCoder();

	}
	
	@Override
	protected void prepareToWakeup() throws Exception {
		// The index and the coder must both be open before any document is processed, since
		// indexing uses the writer and generalization uses the coder.
		super.prepareToWakeup();
		resetMetrics();
		openLuceneIndices();
		if (conceptualIndexWriter == null)
			throw new Exception("Cannot open conceptual index at " + CONCEPTUAL_INDEX_PATH);
		openNobleCoder();
	}
	
	private void openLuceneIndices(){
		try {
			deleteLuceneLockFiles();
			openCorpusLuceneIndex();
		} catch(Exception e){
			e.printStackTrace();
		}
	}

	public void closeLuceneIndices(){
		try {
			// Commits first so pending adds and deletes are persisted; the finally block still
			// closes the writer and directory when the commit fails.
			conceptualIndexWriter.commit();
		}catch(CorruptIndexException e){
			e.printStackTrace();
		}catch(IOException e) {
			e.printStackTrace();
		} finally {
			closeCorpusLuceneIndex();
		}

	}

	@Override
	protected void processDocument(DocumentImpl pojoDocument) {
		try {
			// A null id is rejected up front because both the delete and the update key the index
			// on the id string.
			if (pojoDocument.getId() == null)
				throw new Exception(
						"Failed to index document with null documentId");
			if ("DEINDEXING".equals(pojoDocument.getApplicationStatus())){
				processDocumentForDeIndexing(pojoDocument);
			}else
				processDocumentForIndexing(pojoDocument);
			
			// Commits when the base class's processed count is a multiple of the interval, e.g. at
			// 100, 200 and 300 with the default of 100; between commits, changes stay pending in
			// the writer.
			if (getDocumentsProcessedCount() % numberOfDocsBeforeIndexCommit == 0)
				conceptualIndexWriter.commit();
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("Error indexing document. UUID: "
					+ pojoDocument.getUuid() + " Error:" + e.getMessage());
			// The exception is not rethrown; this status is the only record of the failure left on
			// the document.
			pojoDocument.setApplicationStatus("INDEXNGERR");

		}
	}
	
	
	/**
	 * The status changes only after createOrUpdateDocument returns; an index error propagates to
	 * processDocument, which marks the document INDEXNGERR instead.
	 */
	private void processDocumentForIndexing(DocumentImpl pojoDocument) throws IOException{

		// Get Generalized Concepts and build Lucene
		// document
		String generalizedConceptCodeSet = getGeneralizedConceptCodeSet(pojoDocument);
		org.apache.lucene.document.Document luceneDocument = xFerPojoToLuceneDocument(
				pojoDocument, generalizedConceptCodeSet);
			

		// And save it to the Lucene Index
		createOrUpdateDocument(pojoDocument, luceneDocument);

		// Mark the document as idle and record when it was indexed
		pojoDocument.setApplicationStatus("IDLING");
		pojoDocument.setLastIndexed(new Date());	
	}
	
	
	private void processDocumentForDeIndexing(DocumentImpl pojoDocument) throws IOException{
		// Deletes by the plain id string, the same term createOrUpdateDocument writes under, and
		// sets the status to DELETING.
		Query deleteQuery = new TermQuery(new Term("documentId", ""+pojoDocument.getId()));
		conceptualIndexWriter.deleteDocuments(deleteQuery);
		pojoDocument.setApplicationStatus("DELETING");
	}

	private void createOrUpdateDocument(DocumentImpl pojoDocument,
			org.apache.lucene.document.Document luceneDocument)
			throws IOException {

		// Applies only to ids up to 2147483647, which have at most ten digits; e.g. id 42 pads to
		// "0000000042".
		if (pojoDocument.getId() <= Long.valueOf(2147483647)) {
			// Remove any entry indexed under the zero-padded form of the id;
			// the document is indexed under its plain id below.
			int paddingRange = "0000000000".length();
			final String formattedDocumentId = org.apache.commons.lang.StringUtils.leftPad(""+pojoDocument
					.getId(), paddingRange, "0");
			final Term formattedDocumentIdTerm = new Term("documentId",
					formattedDocumentId);

			conceptualIndexWriter.deleteDocuments(formattedDocumentIdTerm);
		}

		final Term unFormattedDocumentIdTerm = new Term("documentId",
				"" + pojoDocument.getId());

		// updateDocument deletes every entry whose documentId term equals the plain id and then
		// adds the new one, so re-indexing replaces the entry rather than duplicating it.
		conceptualIndexWriter.updateDocument(unFormattedDocumentIdTerm,
				luceneDocument);
	}

	// TODO We should consider expanding Nouns and Verbs into upper level of
	// SNOMED
	/**
	 * Generalize a coset
	 * 
	 * @param report
	 *            report whose concepts are generalized
	 * @return Only the parent concepts of those those used in the report
	 */
	public String getGeneralizedConceptCodeSet(DocumentImpl report) {
		// Needs the coder opened in prepareToWakeup; a new ancestry helper is built from its path
		// helper on each call, and null is returned for a null or empty code set.
		String generalizedConceptCodeSet = report.getDocumentData()
				.getConceptCodeSet();
		CaTIES_AncestoryHelper ancestoryHelper = new CaTIES_AncestoryHelper(
				coder.getPathHelper());
		if (generalizedConceptCodeSet != null
				&& generalizedConceptCodeSet.length() > 0)
			return ancestoryHelper.generalize(generalizedConceptCodeSet);
		else {
			logger.warn("No concepts found for report "+ report.getUuid());
			return null;
		}
	}
	
	// TODO We should consider expanding Nouns and Verbs into upper level of
	// SNOMED
	/**
	 * Generalize a coset
	 * 
	 * @param rs
	 *            section whose concepts are generalized
	 * @return Only the parent concepts of those those used in the section
	 */
	public String getGeneralizedConceptCodeSet(SectionImpl rs) {
		// Same as the document overload but reads the section's own code set;
		// indexSectionInformation checks codeability and emptiness before calling it.
		String generalizedConceptCodeSet = rs.getConceptCodeSet();
		CaTIES_AncestoryHelper ancestoryHelper = new CaTIES_AncestoryHelper(
				coder.getPathHelper());
		if (generalizedConceptCodeSet != null
				&& generalizedConceptCodeSet.length() > 0)
			return ancestoryHelper.generalize(generalizedConceptCodeSet);
		else{
			logger.warn("No concepts found for section id: "+rs.getId());
			return null;
		}
	}

	public org.apache.lucene.document.Document xFerPojoToLuceneDocument(
			DocumentImpl pojoDocument, String generalizedConceptCodeSet) {

		// The document fields used in this file are all defined in
		// CaTIES_DocumentTemplate

		documentTemplate.clearFields();
		// The patient and document type are read without null checks, so both must be present.
		documentTemplate.setPatientId(pojoDocument.getPatient().getId());
		documentTemplate.setDocumentId(pojoDocument.getId());
		documentTemplate.setDocumentType(pojoDocument.getDocumentType()
				.getName());
		documentTemplate.setGender(pojoDocument.getPatient().getGender());
		documentTemplate.setRace(pojoDocument.getPatient().getRace());
		documentTemplate.setEthnicity(pojoDocument.getPatient().getEthnicity());
		documentTemplate.setPatientAgeAtCollection(pojoDocument
				.getPatientAgeAtCollection());
		documentTemplate.setEventYear(pojoDocument.getEventYear());
		documentTemplate.setEventDateTime(pojoDocument.getEventDateTime());

		// Concepts come first, then a newline, then the full text; e.g. codes "C1 C2" and text
		// "Benign." give "C1 C2\nBenign.", and without concepts the text begins with the newline.
		String combinedConceptsAndText = "";
		if (generalizedConceptCodeSet != null)
			combinedConceptsAndText += generalizedConceptCodeSet;
		combinedConceptsAndText += "\n";
		combinedConceptsAndText += pojoDocument.getDocumentData()
				.getDocumentText();
		documentTemplate.setDocumentText(combinedConceptsAndText);

		final org.apache.lucene.document.Document luceneDocument = documentTemplate
				.getDocument();

		// At this point, the report document data has mostly specific document
		// header information.
		// But we might additionally index report section data also (for more
		// specific searches.)
		addSectionSpecificInfoForDocument(pojoDocument, luceneDocument);

		return luceneDocument;

	}

	private void addSectionSpecificInfoForDocument(
			DocumentImpl pojoDocument,
			org.apache.lucene.document.Document luceneDocument) {
		// CaTIES_DuplicateSectionMerger merges the document's sections into a map, and each value
		// in it becomes at most one section field.
		CaTIES_DuplicateSectionMerger duplicateSectionMerger = new CaTIES_DuplicateSectionMerger(
				pojoDocument);
		HashMap<String, SectionImpl> reportSectionMap = duplicateSectionMerger
				.getReportSectionMap();
		indexSectionInformation(luceneDocument, reportSectionMap);
	}

	private void indexSectionInformation(
			org.apache.lucene.document.Document luceneDocument,
			HashMap<String, SectionImpl> pojoDocumentSectionMap) {
		for (SectionImpl pojoSection : pojoDocumentSectionMap.values()) {
			// Get the Section Type if one exists.
			// Otherwise, create a default Section Type
			// that is set to fully tokenize the text fragment.
			SectionTypeImpl sectionType = pojoSection
					.getSectionType();
			if (sectionType == null) {
				sectionType = new SectionTypeImpl();
				sectionType.setIsCodeable(true);
				sectionType.setIsIndexable(true);
				sectionType.setIsKeyWordTag(false);
				sectionType.setIsWhiteSpaceTag(false);
			}

			// The section type name is temporarily set to the field name
			// so the analyzer can be registered for that field,
			// then restored afterwards.
			String sectionName = pojoSection.getName();
			String sectionTypeName = sectionType.getName();
			String documentTextSectionFieldName = getFieldNameForSection(sectionName);
			sectionType.setName(documentTextSectionFieldName);
			
			combinedLuceneAnalyzer.injectSectionType(sectionType);

			// restore the section Type Name
			sectionType.setName(sectionTypeName);
			
			// Build the string from the pojo section
			// that goes into the lucene section field
			String combinedDocumentTextAndGeneralizedConcepts = "";
			String documentFragment = pojoSection
					.getDocumentFragment();
			// The fragment is trimmed first; a null or empty result contributes no text.
			documentFragment = CaTIES_FormatUtils.trimBothEnds(documentFragment);
			
			if (documentFragment != null && documentFragment.length() > 0)
				combinedDocumentTextAndGeneralizedConcepts += documentFragment;
			
			// Concepts are appended only for codeable section types with a non-empty code set;
			// e.g. fragment "Carcinoma" with generalized codes "C123" yields "Carcinoma\nC123".
			if (sectionType.getIsCodeable()
					&& pojoSection.getConceptCodeSet() != null
					&& pojoSection.getConceptCodeSet().length() > 0) {
				String generalizedSectionConceptCodeSet = getGeneralizedConceptCodeSet(pojoSection);
				// The generalized code set may be empty, so only append it when present.
				if (generalizedSectionConceptCodeSet != null && generalizedSectionConceptCodeSet.length() > 0) {
					combinedDocumentTextAndGeneralizedConcepts += "\n";
					combinedDocumentTextAndGeneralizedConcepts += generalizedSectionConceptCodeSet;
				}
			}


			// A section with neither text nor concepts gets no field. The field name comes from
			// the mangled section name, so "Final Diagnosis:" gives
			// document_text_final_diagnosis_. A Reader-valued TextField is tokenized but not
			// stored, and its placeholder reader is replaced before the field is added.
			if (combinedDocumentTextAndGeneralizedConcepts.length() > 0) {

				final Field sectionDocumentTextField = new TextField(
						documentTextSectionFieldName, 
						new BufferedReader( new StringReader("UNDEFINED") ) );
				
				sectionDocumentTextField.setReaderValue(
						new BufferedReader( new StringReader(combinedDocumentTextAndGeneralizedConcepts)));
				luceneDocument.add(sectionDocumentTextField);
				
			}
		}

	}
	
	private String getFieldNameForSection(String sectionName){
		return CaTIES_SectionNameMangler.getInstance().getDocumentTextFieldNameFromSectionName(sectionName);	
	}


	private void deleteLuceneLockFiles() {
		try {
			// Removes every file ending in .lock under the index path before the writer opens, so
			// a lock left behind earlier cannot block the new IndexWriter; only runtime exceptions
			// are caught.
			deleteLuceneLockerFilesRecursively(CONCEPTUAL_INDEX_PATH);
			logger.debug("Finished deleting lucene locks.");
		} catch (RuntimeException e) {
			logger.warn("Exception when trying to delete lock files. Not critical, will continue...");
		}
	}

	private void deleteLuceneLockerFilesRecursively(String fileOrDirectory) {
		File file = new File(fileOrDirectory);
		// Walks directories depth-first; only regular files whose names end in .lock are deleted,
		// and a failed delete goes unreported.
		if (file.exists() && file.isDirectory()) {
			String[] children = file.list();
			for (int i = 0; i < children.length; i++) {
				String childName = children[i];
				deleteLuceneLockerFilesRecursively(fileOrDirectory
						+ File.separator + childName);
			}
		} else if (file.exists() && file.isFile()) {
			logger.debug("Checking file: " + file.getName());
			if (file.getName().endsWith(".lock")) {
				logger.debug("Deleting lucene lock file: " + file.getName());
				file.delete();
			}
		}
	}

	private boolean openCorpusLuceneIndex() {
		// The index counts as open only when both the writer and the directory are set;
		// closeCorpusLuceneIndex nulls both, so a reopen after sleep gets past this check.
		if (this.conceptualIndexFsDirectory != null
				&& this.conceptualIndexWriter != null) {
			logger.debug("Corpus Lucene Index already open. No re-opening.");
			return true;
		}
		try {
			this.conceptualIndexFsDirectory = FSDirectory
					.open(new File(CONCEPTUAL_INDEX_PATH));
			// A fresh analyzer is built on every open, so the section types injected during
			// earlier wake periods are not carried over.
			this.combinedLuceneAnalyzer = CaTIES_DocumentTemplate
					.initialAnalyzersForAllFields();
			this.conceptualIndexWriterConfiguration = new IndexWriterConfig(
					Version.LUCENE_40, combinedLuceneAnalyzer);
			
			// APPEND is the default so an existing index keeps its contents; CREATE is used only
			// when the folder had to be made or is empty.
			this.conceptualIndexWriterConfiguration
					.setOpenMode(IndexWriterConfig.OpenMode.APPEND);			
			

			// Here, if the folder or any files in the folder are not found,
			// force the create mode
			boolean createLuceneIndexDirectory = deriveCreatingLuceneIndexDirectory();
			if (createLuceneIndexDirectory)
				this.conceptualIndexWriterConfiguration
						.setOpenMode(IndexWriterConfig.OpenMode.CREATE);

			this.conceptualIndexWriterConfiguration
					.setRAMBufferSizeMB(ramBufferSizeInMbytes);
			this.conceptualIndexWriter = new IndexWriter(
					conceptualIndexFsDirectory,
					conceptualIndexWriterConfiguration);

			logger.debug("Opened the conceptual lucene index at "
					+ CONCEPTUAL_INDEX_PATH);

		} catch (Exception e) {
			// On failure the directory is closed and reset. The false result is ignored by
			// openLuceneIndices; prepareToWakeup fails on the null writer instead.
			e.printStackTrace();
			logger.debug(e.getMessage());
			if (this.conceptualIndexFsDirectory != null)
				this.conceptualIndexFsDirectory.close();
			this.conceptualIndexFsDirectory = null;
			return false;
		}
		return true;
	}

	private void closeCorpusLuceneIndex() {
		// Close the File System Secondary Lucene Index
		try {

			if (this.conceptualIndexWriter == null)
				logger.fatal("Trying to close a null writer.  This shouldn't happen.");
			else {
				// Both references are nulled after closing so that openCorpusLuceneIndex does not
				// mistake them for an open index.
				this.conceptualIndexWriter.close();
				this.conceptualIndexWriter = null;
			}
			if (this.conceptualIndexFsDirectory == null)
				logger.fatal("Trying to close a null File System Lucene Index.  This shouldn't happen");
			else {
				this.conceptualIndexFsDirectory.close();
				this.conceptualIndexFsDirectory = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	protected void openNobleCoder() throws Exception {
		// Built only when absent; a resource path that is missing or not a directory throws, and
		// that exception fails prepareToWakeup.
		if (this.coder == null) {
			File nobleDirectory = new File(CODER_RESOURCE_PATH);
			if (nobleDirectory.exists() && nobleDirectory.isDirectory()) {
				coder = new NobleCoder(new File(CODER_RESOURCE_PATH));
				logger.debug("Successfully opened NobleCoder data source.");
			} else {
				throw new Exception("Cannot find directory for  "
						+ nobleDirectory.getAbsolutePath());
			}
		}
	}

	private void closeNobleCoder() {
	}

	private boolean deriveCreatingLuceneIndexDirectory() {
		// Returns true when the folder was missing (it is created here) or has no entries, and
		// false when it has any entry at all.
		boolean createLuceneIndexDirectory = true;
		File file = new File(CONCEPTUAL_INDEX_PATH);
		if (file.exists() && file.isDirectory()) {
			if (file.list() == null || file.list().length <= 0)
				createLuceneIndexDirectory = true;
			else
				createLuceneIndexDirectory = false;
		} else
			file.mkdir(); // create the folder

		return createLuceneIndexDirectory;
	}

}
