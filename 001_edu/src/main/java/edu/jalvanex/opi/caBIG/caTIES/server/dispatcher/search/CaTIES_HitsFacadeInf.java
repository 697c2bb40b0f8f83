/*
 * Declares the calls shared by the score-sorted, criteria-sorted and empty hit facades, which hand
 * out Lucene documents one index at a time.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search;

import java.io.IOException;

import org.apache.lucene.document.Document;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Sort;

public interface CaTIES_HitsFacadeInf {

	/**
	 * The searching facades need the searcher, parser, query string and cache size set first; this
	 * call resets the offset to zero and sets the total hit count.
	 */
	public void searchInitially() throws Exception;

	/**
	 * Returns null for an index below zero or at or past getTotalHits.
	 */
	public Document getHitAt(Integer hitIndex) throws IOException;

	public IndexSearcher getSearcher();

	public QueryParser getQueryParser();

	public Sort getSortCriteria();

	public String getLuceneQueryObject();

	public Integer getCacheSize();

	public Integer getCacheOffset();

	public Integer getTotalHits();

	public void setTotalHits(Integer totalHits);

	public void setSearcher(IndexSearcher searcher);

	public void setQueryParser(QueryParser queryParser);

	public void setSortCriteria(Sort sortCriteria);

	public void setLuceneQueryObject(String luceneQueryObject);

	public void setCacheSize(Integer cacheSize);

	public void setCacheOffset(Integer cacheOffset);

	public void setExpanding(Boolean isExpanding);

}
