/*
 * Feeds the indexing pipeline from the database: documents of one configured type are read in
 * batches through the data middle tier, handed out one at a time to the base class, and written
 * back each in its own transaction. Batches in DEINDEXING status are drained before any INDEXING
 * batch is read. initialize must run first to resolve the document type, and the middle-tier
 * session is opened on each wakeup and closed on each sleep, around the base class's index
 * handling. Read, index and write times are accumulated and averaged into a log line every
 * thousand writes.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.index;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentTypeImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_DataMiddleTierImpl;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Stack;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class DatabaseIndexPipeThread extends IndexPipeThread {

	
	private CaTIES_DataMiddleTierImpl dataMT;
	private String DOCUMENT_TYPE;
	private DocumentTypeImpl documentType;
	private Long elapsedReadTimeInMillis = new Long(0);
	private Long elapsedWriteTimeInMillis = new Long(0);
	private Long elapsedIndexingTimeInMillis = new Long(0);
	private Long numberOfReads = new Long(0);
	private Long numberOfIndexes = new Long(0);
	private Long numberOfWrites = new Long(0);
	private int batchSize = 100;


	/**
	 * Timestamp shared between steps: set when a document is popped so saveProcessedDocument can
	 * measure indexing time, then reset there to time the write.
	 */
	private Date timeNow = null;

	/**
	 * Holds the rest of the current batch; pop serves it last-in first-out, and a new batch is
	 * queried only once it is empty.
	 */
	private final Stack<DocumentImpl> docs = new Stack<DocumentImpl>();
	
	/**
	 * Sample rows that main prints to show the layout of the periodic statistics line.
	 */
	public static Long[][] testData = {{1L,2L,3L,4L},{1L,2L,3L,4L},{1L,2L,3L,4L},{1L,2L,3L,4L}};
	
	
	public DatabaseIndexPipeThread(
			String documentType,
			String conceptualIndexPath,
			String coderResourcePathString,
			CaTIES_DataMiddleTierImpl dataMT){
		super(conceptualIndexPath, coderResourcePathString);
		this.DOCUMENT_TYPE = documentType;
		this.dataMT = dataMT;
	}
	
	@Override
	public void initialize() throws Exception {
		checkProperties();
		// Resolves the type name to its database row; fetchUnProcessedDocument queries by this
		// object, so an unknown type stops startup here instead of producing empty batches.
		documentType = dataMT.getDocumentType(DOCUMENT_TYPE);
		if(documentType == null){
			throw new Exception("Document Type:" +
								DOCUMENT_TYPE +
								" not found in database");
		}
	}
	
	private void checkProperties() throws Exception{
		if(dataMT == null || DOCUMENT_TYPE == null)
			throw new Exception(
					"The Database MiddleTier or Document Type is not set.");
	}

	public long getBatchSize() {
		return batchSize;
	}

	public void setBatchSize(int batchSize) {
		this.batchSize = batchSize;
	}

	@Override
	protected DocumentImpl fetchUnProcessedDocument() throws Exception {

		Session session = dataMT.getSession();
		// The read transaction is ended below: left open, its snapshot would hide later changes
		// from the session's next use of the pooled connection.
		Transaction readTransaction = session.beginTransaction();
		{
			if(docs.isEmpty()){
				// Detaches the entities loaded for the previous batch before querying the next
				// one, so the session cache holds only the current batch.
				session.clear();
				docs.addAll(dataMT.
						getDocumentsInStatusByDocumentType(
								batchSize,
								"DEINDEXING",
								documentType));
				logger.debug("Batching " + docs.size() + " documents in DEINDEXING");
			}
			// INDEXING documents are read only when no DEINDEXING work is pending, and only this
			// read is timed and counted toward the read average.
			if(docs.isEmpty()){
				timeNow = new Date();
				docs.addAll(dataMT.
						getDocumentsInStatusByDocumentType(
								batchSize,
								"INDEXING",
								documentType));					
				elapsedReadTimeInMillis += (new Date().getTime() - timeNow.getTime());
				numberOfReads++;
				
				logger.debug("Batching " + docs.size() + " documents in INDEXING");
			}
		}		
		readTransaction.commit();
		
		if(docs.isEmpty()){ return null; }
		timeNow = new Date();
		return docs.pop();
		
	}

	@Override
	protected void saveProcessedDocument(DocumentImpl pojoDocument) throws Exception {
		// Indexing time spans everything between the pop in fetchUnProcessedDocument and this
		// save.
		elapsedIndexingTimeInMillis += (new Date().getTime() - timeNow.getTime());
		numberOfIndexes++;
		
		timeNow = new Date();
		Session session = dataMT.getSession();
		Transaction tx = session.beginTransaction();
		{
			session.saveOrUpdate(pojoDocument);
			session.flush();
		}
		tx.commit();
		elapsedWriteTimeInMillis += (new Date().getTime() - timeNow.getTime());
		numberOfWrites++;
		// avgr divides milliseconds by reads times 1000, giving seconds per batch read (5000 ms
		// over 5 reads gives 1); avgi and avgw are milliseconds per document, truncated by integer
		// division. Both of their divisors were incremented above, so they are never zero.
		if(numberOfWrites%1000 == 0){
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			PrintWriter pw = new PrintWriter(bos);
			pw.format("iterations: %10d avgr: %10d avgi: %10d avgw: %10d",
				numberOfWrites,
				(numberOfReads == 0 ? 0L : elapsedReadTimeInMillis/(numberOfReads * 1000)),
				elapsedIndexingTimeInMillis/(numberOfIndexes),
				elapsedWriteTimeInMillis/(numberOfWrites));
			pw.flush();
			logger.info(bos.toString("utf-8"));
		}
	}
	
	@Override
	protected void prepareToWakeup() throws Exception {
		// The base class opens the Lucene index and the coder first; the session opened after that
		// serves the fetches and saves of this wake period.
		super.prepareToWakeup();
		dataMT.openSession();
	}
	
	@Override
	protected void prepareToSleep() throws Exception {
		// The index is committed and closed by the base class before the database session is
		// closed.
		super.prepareToSleep();
		dataMT.closeSession();
	}

	@Override
	protected void finalCleanup() throws Exception {
		dataMT.destroy();	
	}

	
	/**
	 * Prints the testData rows in the same format as the periodic statistics line, without
	 * touching the database.
	 */
	public static void main(String[] args){
		try{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			PrintWriter pw = new PrintWriter(bos);
			for(int idx = 0; idx < testData.length; idx++){
				pw.format("iterations: %10d avgr: %10d avgi: %10d avgw: %10d\n",
					testData[idx][0],
					testData[idx][1],
					testData[idx][2],
					testData[idx][3]);
			}
			pw.flush();
			String output = bos.toString("UTF-8");
			System.out.println(output);
			
		}catch(UnsupportedEncodingException e){
			e.printStackTrace();
		}
	}

}
