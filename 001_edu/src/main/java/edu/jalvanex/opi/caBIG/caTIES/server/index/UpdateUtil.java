package edu.jalvanex.opi.caBIG.caTIES.server.index;

import java.io.IOException;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.TermQuery;
import org.apache.lucene.search.TopDocs;

/**
 * Rewrites indexed documents field by field.
 */
public class UpdateUtil {

	/**
	 * Finds the document holding the term and writes it back with the fields of updateDocument in
	 * place of its fields of the same names. Only stored fields carry over, so the section fields,
	 * which are not stored, are dropped. Nothing is written when no document holds the term.
	 */
	public void searchAndUpdateDocument(IndexWriter indexWriter, IndexSearcher indexSearcher,
			Document updateDocument, Term term) throws IOException {
		TopDocs hits = indexSearcher.search(new TermQuery(term), 1);
		if (hits.scoreDocs.length == 0)
			return;
		Document document = indexSearcher.doc(hits.scoreDocs[0].doc);
		for (IndexableField field : updateDocument.getFields())
			document.removeFields(field.name());
		for (IndexableField field : updateDocument.getFields())
			document.add(field);
		indexWriter.updateDocument(term, document);
	}
}
