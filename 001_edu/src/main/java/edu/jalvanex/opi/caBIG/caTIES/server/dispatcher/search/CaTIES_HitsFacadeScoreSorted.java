package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.ScoreDoc;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TopDocs;

/**
 * Hit wrapper to 'cache' hits as we dynamically fetch hits from the Lucene search index.
 * A call to getHitAt(idx) invokes a search on the index only when the idx is not already
 * cached; this 'facade' provides the cache of Hit records.
 * 
  */
public class CaTIES_HitsFacadeScoreSorted implements CaTIES_HitsFacadeInf {

	private static final Logger logger = Logger
			.getLogger(CaTIES_HitsFacadeScoreSorted.class);

	private QueryParser queryParser;
	private IndexSearcher searcher; // the search engine for the index
	private Sort sortCriteria; // sort criteria held for callers; hits are returned by score
	private String luceneQueryObject; // the lucene search query object which
										// conditions returned hits
	private Integer cacheSize; // the number of hits gel'd with the index at a
								// time
	private Integer cacheOffset; // the hit index at which this cache begins
									// (start at 0)
	private Integer totalHits; // FYI, total # of hits actually available in the
								// index/searcher

	private TopDocs topFieldDocs; // the 'cache' of Hits extracted from the
									// index by the indexSearcher
	private Boolean isExpanding = true; // indicates whether we attempt to
										// re-search the index when requesting
										// hits beyond the cache
	private Query query; // the query we apply to our index

	/**
	 * Call this after setting the searcher, query parser, query and cache size
	 * to set cache offset and newTotalhits attributes
	 */
	public void searchInitially() throws IOException, ParseException {

		// searchInitially restarts the cache at the first hit.
		cacheOffset = new Integer(0);

		logger.debug(luceneQueryObject);

		// A ParseException here reaches the caller, and no search is run.
		query = queryParser.parse(luceneQueryObject);
		logger.debug(query.toString());

		// perform the inital search
		topFieldDocs = searcher.search(query, cacheSize);
		// Counts every match, even though only cacheSize hits are held.
		totalHits = topFieldDocs.totalHits;
	}

	/**
	 * special internal method called by cache manager to retrieve additional
	 * results when the current cache boundary is reached.
	 */
	private void searchMoreFromLastResults() throws IOException {

		// Adds the size of the slice being replaced, so indexes stay absolute. For example, two
		// slices of 50 give an offset of 100.
		cacheOffset += topFieldDocs.scoreDocs.length;
		// searchAfter continues from the last held hit in score order, so earlier hits are not
		// collected again. sortCriteria plays no part here.
		ScoreDoc searchAfterDoc = topFieldDocs.scoreDocs[topFieldDocs.scoreDocs.length - 1];
		topFieldDocs = searcher.searchAfter( searchAfterDoc, query, cacheSize );

	}

	
	/**
	 * Get the Document that represents the hit at the specified position
	 * 
	 * @param hitIndex
	 * @return Document
	 * @throws IOException
	 */
	public Document getHitAt(Integer hitIndex) throws IOException {

		Document theHit = null;

		// Negative for hits before cacheOffset, which then restart the slices from the first
		// hit.
		Integer actualIndex = hitIndex - cacheOffset;

		// does it make sense to access the hit at position idx?
		if (hitIndex >= 0 && hitIndex < totalHits) {
			// if the requested hit is within cache boundaries
			if (actualIndex >= 0 && actualIndex < topFieldDocs.scoreDocs.length) {
				Integer theHitID = topFieldDocs.scoreDocs[actualIndex].doc;
				theHit = searcher.doc(theHitID);
			}
			// we are expanding the number of results, so redo the search to
			// test if there are more than cached results
			else if (isExpanding && actualIndex >= topFieldDocs.scoreDocs.length) {
				searchMoreFromLastResults();
				// Repeats one slice at a time until hitIndex lies inside the held slice.
				theHit = getHitAt( hitIndex );
			}
			// the requested hit lies before the held slice, so start again from the first hit
			else if (actualIndex < 0) {
				cacheOffset = new Integer(0);
				topFieldDocs = searcher.search(query, cacheSize);
				theHit = getHitAt( hitIndex );
			}

		}

		return theHit;
	}

	public IndexSearcher getSearcher() {
		return searcher;
	}

	public void setSearcher(IndexSearcher searcher) {
		this.searcher = searcher;
	}

	public Sort getSortCriteria() {
		return sortCriteria;
	}

	public void setSortCriteria(Sort sortCriteria) {
		this.sortCriteria = sortCriteria;
	}

	public String getLuceneQueryObject() {
		return luceneQueryObject;
	}

	public void setLuceneQueryObject(String luceneQueryObject) {
		this.luceneQueryObject = luceneQueryObject;
	}

	public Integer getCacheSize() {
		return cacheSize;
	}

	public void setCacheSize(Integer cacheSize) {
		this.cacheSize = cacheSize;
	}

	public Integer getCacheOffset() {
		return cacheOffset;
	}

	public void setCacheOffset(Integer cacheOffset) {
		this.cacheOffset = cacheOffset;
	}

	public Integer getTotalHits() {
		return totalHits;
	}

	public void setTotalHits(Integer totalHits) {
		this.totalHits = totalHits;
	}

	public QueryParser getQueryParser() {
		return queryParser;
	}

	public void setQueryParser(QueryParser queryParser) {
		this.queryParser = queryParser;
	}

	public void setExpanding(Boolean isExpanding) {
		this.isExpanding = isExpanding;
	}

}
