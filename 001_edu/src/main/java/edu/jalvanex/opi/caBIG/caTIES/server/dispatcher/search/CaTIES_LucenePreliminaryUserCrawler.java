package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search;

import org.apache.lucene.document.Document;
import org.jdom.Element;

/**
 * The search of a preliminary user: the sorting crawler's protocol and counts, but no documents,
 * and at most 50 of them counted.
 */
public class CaTIES_LucenePreliminaryUserCrawler extends CaTIES_LuceneSortingCrawler {

	private static final int PRELIMINARY_USER_DOCUMENT_LIMIT = 50;

	@Override
	protected int limitDocuments(int requestedCount) {
		return Math.min(requestedCount, PRELIMINARY_USER_DOCUMENT_LIMIT);
	}

	@Override
	protected void addDocument(Element responseElement, Document hit) {
	}
}
