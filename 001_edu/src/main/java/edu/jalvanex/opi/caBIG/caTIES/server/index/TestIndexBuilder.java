/*
 * Builds a small Lucene test index of synthetic radiology reports for a handful of patients.
 * Running main only constructs the builder, and the constructor does all the work. It opens the
 * index directory, chooses create or append mode, and collects the sample records in a TreeSet
 * ordered by patient id and then event index. It then feeds them in that order through
 * indexDocument, which fills the shared CaTIES_DocumentTemplate and writes each result. A static
 * counter gives each written document its id, timeNow anchors every event date, and any exception
 * is printed and logged at debug level instead of being thrown.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.index;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_FormatUtils;

import java.io.File;
import java.io.IOException;
import java.util.Comparator;
import java.util.Date;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.index.CorruptIndexException;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexWriterConfig;
import org.apache.lucene.index.Term;
import org.apache.lucene.store.FSDirectory;
import org.apache.lucene.util.Version;

public class TestIndexBuilder
{

  private static final Logger logger = Logger.getLogger(TestIndexBuilder.class);
  /**
   * Starts at 1 in each new JVM and grows by one per indexed document.
   */
  private static Long documentId = 1L;
  private final Date timeNow = new Date();
  /**
   * Patient ids compare as strings, so the order is lexicographic, not numeric. Two records with
   * the same patient id and event index count as equal, and add drops the later one.
   */
  private final TreeSet<TestDocument> sortedTestDocuments = new TreeSet<TestDocument>(new Comparator<TestDocument>(){
    @Override
    public int compare(TestDocument d1, TestDocument d2)
    {
      int result = d1.patientId.compareTo(d2.patientId);
      if (result == 0)
      {
        result = d1.eventIdx - d2.eventIdx;
      }
      return (result);
    }
  });
  
  /**
   * The system property caties.lucene.index overrides the default location.
   */
  private String reportIndexLocation = System.getProperty("caties.lucene.index", "C:/DOCUME~1/exampleuser/Desktop/test_ctn_index");
  private final CaTIES_DocumentTemplate documentTemplate = new CaTIES_DocumentTemplate();
  
  
  public static void main(String[] args)
  {
    new TestIndexBuilder();
  }
  
  public TestIndexBuilder()
  {

    try
    {
      FSDirectory sequentialFsDirectory = FSDirectory.open(new File(reportIndexLocation));

      new CaTIES_DocumentTemplate();
      CaTIES_CombinedLuceneAnalyzer combinedLuceneAnalyzer = CaTIES_DocumentTemplate.initialAnalyzersForAllFields();
      IndexWriterConfig corpusWriterConfiguration = new IndexWriterConfig(Version.LUCENE_40, combinedLuceneAnalyzer);
      // APPEND is kept whenever the directory already holds at least one file.
      corpusWriterConfiguration.setOpenMode(IndexWriterConfig.OpenMode.APPEND);

      // Just create the index if we don't already have one
      if (deriveCreatingLuceneIndexDirectory())
      {
        corpusWriterConfiguration.setOpenMode(IndexWriterConfig.OpenMode.CREATE);
      }
      
      // 512 MB RAM buffer for the sequential indexer
      corpusWriterConfiguration.setRAMBufferSizeMB(512);
      
      IndexWriter sequentialWriter = new IndexWriter(sequentialFsDirectory, corpusWriterConfiguration);
      System.out.println("Opened the sequential lucene index at " + reportIndexLocation);
    
      // Build up a list of documents
      for (int idx=0;idx<15;idx+=5)
      {
        String formattedIdx = CaTIES_FormatUtils.formatIntegerAsDigitString(idx,"0000");
        
        storeDocumentForSorting("0" + formattedIdx, new Integer(1), "liver");
        storeDocumentForSorting("0" + formattedIdx, new Integer(2), "liver");
        storeDocumentForSorting("0" + formattedIdx, new Integer(3), "liver");
        storeDocumentForSorting("2" + formattedIdx, new Integer(1), "prostate");
        storeDocumentForSorting("2" + formattedIdx, new Integer(2), "prostate");
        storeDocumentForSorting("3" + formattedIdx, new Integer(1), "prostate liver");
        storeDocumentForSorting("3" + formattedIdx, new Integer(2), "liver");
        storeDocumentForSorting("3" + formattedIdx, new Integer(3), "prostate");
        storeDocumentForSorting("4" + formattedIdx, new Integer(1), "liver");
        storeDocumentForSorting("5" + formattedIdx, new Integer(1), "prostate");
      }
    
      // Index the documents
      for (TestDocument testDocument : sortedTestDocuments)
      {
        indexDocument(sequentialWriter, testDocument.patientId, testDocument.eventIdx, testDocument.indexableContent);
      }
      sequentialWriter.close();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      logger.debug(e.getMessage());
    }

  }

  /**
   * Creates the index directory if it is missing.
   * @return true if a new index has to be created
   */
  private boolean deriveCreatingLuceneIndexDirectory()
  {
    // Returns true both when the path did not exist (mkdir then creates it) and when it is an
    // empty directory.
    boolean createDirectory = true;
    File file = new File(reportIndexLocation);
    if (file.exists() && file.isDirectory())
    {
      if (file.list() != null && file.list().length > 0)
      {
        createDirectory = false;
      }
    }
    else
    {
      file.mkdir();
    }
    return createDirectory;
  }
  
  /**
   * ==========================================================
   * Document generation area.
   * ==========================================================
   */
  class TestDocument
  {
    public String patientId;
    public Integer eventIdx;
    public String indexableContent;
  }


  private void storeDocumentForSorting(String patientId, Integer eventIdx, String indexableContent)
  {
    TestDocument testDocument = new TestDocument();
    testDocument.patientId = patientId;
    testDocument.eventIdx = eventIdx;
    testDocument.indexableContent = indexableContent;
    sortedTestDocuments.add(testDocument);
  }
  
  private void indexDocument(IndexWriter sequentialWriter, String patientId, Integer eventIdx, String content) throws CorruptIndexException, IOException
  {
    // Cleared first because one template instance is reused for every record.
    documentTemplate.clearFields();
    // The string id must parse as a long, so leading zeros vanish; for example, "00005" is stored
    // as patient 5.
    documentTemplate.setPatientId(Long.parseLong(patientId));
    documentTemplate.setDocumentId(documentId);
    documentTemplate.setDocumentType("radiology");
    documentTemplate.setGender("Male Gender");
    documentTemplate.setRace("White");
    documentTemplate.setEthnicity("Irish");
    
    // Shifts each event by whole days from timeNow; for example, event index 3 lands 259,200,000
    // ms (three days) after the builder was created.
    Date eventDateTime = new Date(timeNow.getTime() + eventIdx*24*60*60*1000);
    documentTemplate.setEventDateTime(eventDateTime);
    
    documentTemplate.setPatientAgeAtCollection(52);
    documentTemplate.setEventYear(2013);
    documentTemplate.setDocumentText(content);

    Document luceneDocument = documentTemplate.getDocument();
    // updateDocument first deletes any document indexed under the same documentId term, so a
    // matching id is replaced rather than added twice.
    sequentialWriter.updateDocument(new Term("documentId", documentId + ""), luceneDocument);

    documentId++;
    
  }
  /**
   * Builds the same kind of document as indexDocument but writes nothing and does not advance
   * documentId, so consecutive calls carry the same id. It also overwrites the shared template
   * that indexDocument uses.
   */
  public Document generateLuceneDocument(String patientId, Integer eventIdx, String content)
  {
    documentTemplate.clearFields();
    documentTemplate.setPatientId(Long.parseLong(patientId));
    documentTemplate.setDocumentId(documentId);
    documentTemplate.setDocumentType("radiology");
    documentTemplate.setGender("Male Gender");
    documentTemplate.setRace("White");
    documentTemplate.setEthnicity("Irish");
    
    Date eventDateTime = new Date(timeNow.getTime() + eventIdx*24*60*60*1000);
    documentTemplate.setEventDateTime(eventDateTime);
    
    documentTemplate.setPatientAgeAtCollection(52);
    documentTemplate.setEventYear(2013);
    documentTemplate.setDocumentText(content);

    return documentTemplate.getDocument();
  }
  
  
}
