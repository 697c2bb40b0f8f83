/*
 * Drives JMSIndexPipeThread through an in-memory ActiveMQ broker. Tests send serialized
 * DocumentImpl reports to the pathology indexing queue, read the updated documents back from
 * INDEXING_PROCESSED_QUEUE, and then inspect the Lucene index the pipe wrote. One test shows that
 * a document waits unanswered while the index folder cannot be opened and is processed once it
 * can. Another calls xFerPojoToLuceneDocument directly without starting the thread. The report and
 * hits helpers are also used by the controller test in this package.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.index;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentDataImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentTypeImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.PatientImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.SectionImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.SectionTypeImpl;

import java.io.File;
import java.util.Date;

import javax.jms.Connection;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.ObjectMessage;
import javax.jms.Session;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.lucene.index.DirectoryReader;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.store.FSDirectory;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class JMSIndexPipeThreadTest {

	/** The terminology of the NobleCoder stand-in. */
	static final String TERMINOLOGY = "../stubs/terminology/TIES_Pathology";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** A pathology report of patient 7: adenocarcinoma in its text and in its Final Diagnosis sections. */
	static DocumentImpl report(Long id, String applicationStatus) {
		DocumentImpl document = new DocumentImpl();
		// Only the id, the uuid derived from it and the status differ between calls; for example,
		// report(2L, "DEINDEXING") gets uuid-2.
		document.setId(id);
		document.setUuid("uuid-" + id);
		document.setApplicationStatus(applicationStatus);
		document.setEventDateTime(new Date());
		document.setEventYear(2011);
		document.setPatientAgeAtCollection(64);
		PatientImpl patient = new PatientImpl();
		// Patient 7 appears in the index as patientId 0000000007, zero-padded to ten digits.
		patient.setId(7L);
		patient.setGender("Female Gender");
		document.setPatient(patient);
		DocumentTypeImpl documentType = new DocumentTypeImpl();
		documentType.setName("PATHOLOGY");
		document.setDocumentType(documentType);
		DocumentDataImpl documentData = new DocumentDataImpl();
		documentData.setDocumentText("FINAL DIAGNOSIS: adenocarcinoma of the prostate");
		// These are the document-level concept codes; each section below carries its own.
		documentData.setConceptCodeSet("AC0001418 NC0023884");
		document.setDocumentData(documentData);
		// Two Final Diagnosis sections, so the section field gets text from both fragments.
		for (String fragment : new String[] { "adenocarcinoma", "of the prostate" }) {
			SectionImpl section = new SectionImpl();
			section.setName("Final Diagnosis");
			section.setDocumentFragment(fragment);
			// The fragment "adenocarcinoma" gets AC0001418 and "of the prostate" gets AC0033572.
			section.setConceptCodeSet(fragment.startsWith("of") ? "AC0033572" : "AC0001418");
			document.addSection(section);
		}
		return document;
	}

	/**
	 * Opens a new reader on each call so it sees whatever was committed by then; totalHits counts
	 * every match, not just the ten top documents.
	 */
	static int hits(File index, String field, String term) throws Exception {
		DirectoryReader reader = DirectoryReader.open(FSDirectory.open(index));
		try {
			return new IndexSearcher(reader).search(new TermQuery(new Term(field, term)), 10).totalHits;
		} finally {
			reader.close();
		}
	}

	@Test
	public void indexesDocumentsFromTheTypesQueueAndAnswersOnTheProcessedQueue() throws Exception {
		// A non-persistent broker inside this JVM; each test uses a different vm name so their
		// queues stay apart.
		String broker = "vm://searchtest?broker.persistent=false&broker.useJmx=false";
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(broker);
		// Message bodies are Java-serialized DocumentImpl objects, which ActiveMQ deserializes
		// only for trusted packages.
		factory.setTrustAllPackages(true);
		Connection connection = factory.createConnection();
		connection.start();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		// The pipe built for "pathology" reads this queue, and its answers arrive on
		// INDEXING_PROCESSED_QUEUE.
		MessageProducer producer = session.createProducer(session.createQueue("PATHOLOGY_INDEXING_QUEUE"));
		MessageConsumer processed = session.createConsumer(session.createQueue("INDEXING_PROCESSED_QUEUE"));
		File index = new File(folder.getRoot(), "index");

		JMSIndexPipeThread pipe = new JMSIndexPipeThread("pathology", index.getPath(), TERMINOLOGY, broker);
		// A short receive timeout and sleep let the pipe notice stopProcessing quickly.
		pipe.setJmsTimeOut(200);
		pipe.setSleepDurationInMillis(100);
		pipe.start();
		try {
			producer.send(session.createObjectMessage(report(1L, "INDEXING")));
			producer.send(session.createObjectMessage(report(2L, "INDEXING")));
			// There is one answer per report sent, each with status IDLING and a LAST_INDEXED
			// time.
			for (int idx = 1; idx <= 2; idx++) {
				DocumentImpl document = (DocumentImpl) ((ObjectMessage) processed.receive(10000)).getObject();
				assertEquals("IDLING", document.getApplicationStatus());
				assertNotNull(document.getLastIndexed());
			}
			// Sending the same id with DEINDEXING removes document 2 from the index, and the pipe
			// answers DELETING.
			producer.send(session.createObjectMessage(report(2L, "DEINDEXING")));
			assertEquals("DELETING", ((DocumentImpl) ((ObjectMessage) processed.receive(10000)).getObject()).getApplicationStatus());
		} finally {
			// Joining before hits() makes sure the pipe has finished writing the index.
			pipe.stopProcessing();
			pipe.join(10000);
			connection.close();
		}
		assertEquals(1, hits(index, "documentId", "1"));
		assertEquals(0, hits(index, "documentId", "2"));
		// the text and its concepts with their ancestors: adenocarcinoma, carcinoma, neoplasm; liver (negated), body part
		assertEquals(1, hits(index, "documentText", "ac0007097"));
		assertEquals(1, hits(index, "documentText", "nc0229962"));
		// Section text is indexed under a field named after its section, here
		// document_text_final_diagnosis.
		assertEquals(1, hits(index, "document_text_final_diagnosis", "prostate"));
		assertEquals(1, hits(index, "document_text_final_diagnosis", "ac0229962"));
		assertEquals(1, hits(index, "patientId", "0000000007"));
	}

	@Test
	public void waitsForAnIndexThatCannotBeOpenedInsteadOfFailingTheDocuments() throws Exception {
		String broker = "vm://blockedtest?broker.persistent=false&broker.useJmx=false";
		ActiveMQConnectionFactory factory = new ActiveMQConnectionFactory(broker);
		factory.setTrustAllPackages(true);
		Connection connection = factory.createConnection();
		connection.start();
		Session session = connection.createSession(false, Session.AUTO_ACKNOWLEDGE);
		MessageConsumer processed = session.createConsumer(session.createQueue("INDEXING_PROCESSED_QUEUE"));
		// A plain file where the index folder should be makes opening the index fail.
		File index = folder.newFile("index"); // a plain file where the index folder should be
		JMSIndexPipeThread pipe = new JMSIndexPipeThread("pathology", index.getPath(), TERMINOLOGY, broker);
		pipe.setJmsTimeOut(200);
		pipe.setSleepDurationInMillis(100);
		pipe.start();
		try {
			session.createProducer(session.createQueue("PATHOLOGY_INDEXING_QUEUE")).send(session.createObjectMessage(report(1L, "INDEXING")));
			// No answer comes within two seconds, so the document is held rather than returned
			// with an error status.
			assertNull(processed.receive(2000));
			// Once the file is gone, the pipe can open the index and answers IDLING for the same
			// document.
			index.delete();
			assertEquals("IDLING", ((DocumentImpl) ((ObjectMessage) processed.receive(10000)).getObject()).getApplicationStatus());
		} finally {
			pipe.stopProcessing();
			pipe.join(10000);
			connection.close();
		}
	}

	@Test
	public void leavesTheNameOfASectionsTypeAsItIs() throws Exception {
		// The broker URL is never contacted because the thread is not started.
		JMSIndexPipeThread pipe = new JMSIndexPipeThread("pathology", folder.getRoot().getPath(), TERMINOLOGY, "vm://unused");
		// The analyzer field is set directly because xFerPojoToLuceneDocument is called below
		// without starting the thread.
		pipe.combinedLuceneAnalyzer = CaTIES_DocumentTemplate.initialAnalyzersForAllFields();
		SectionTypeImpl finalDiagnosis = new SectionTypeImpl();
		finalDiagnosis.setName("FINAL DIAGNOSIS");
		finalDiagnosis.setIsCodeable(false);
		DocumentImpl document = report(1L, "INDEXING");
		// Both sections share one SectionTypeImpl, so any rename of it would show in the check
		// below.
		for (SectionImpl section : document.getSectionCollection())
			section.setSectionType(finalDiagnosis);
		pipe.xFerPojoToLuceneDocument(document, null);
		// The section field name is derived from the section, but the type's own name must stay as
		// it was.
		assertEquals("FINAL DIAGNOSIS", finalDiagnosis.getName());
	}
}
