/*
 * Answers every facade call for a search with no results, so callers can treat it like a searching
 * facade without setting a searcher, parser or query.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search;

import java.io.IOException;

import org.apache.lucene.document.Document;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Sort;

/*
 * CaTIES_HitsFacadeEmpty is a facade that holds no hits: every hit and search
 * attribute is null, setters are ignored and the total number of hits is always zero.
 */
public class CaTIES_HitsFacadeEmpty implements CaTIES_HitsFacadeInf {

	/**
	 * Needs no setup and searches nothing, so it may be called at any time; it declares Exception
	 * but never throws.
	 */
	@Override
	public void searchInitially() throws Exception {
		
	}

	/**
	 * Null for every index, negative or not; callers bounded by getTotalHits ask for none.
	 */
	@Override
	public Document getHitAt(Integer hitIndex) throws IOException {
		return null;
	}

	@Override
	public IndexSearcher getSearcher() {
		return null;
	}

	@Override
	public QueryParser getQueryParser() {
		return null;
	}

	@Override
	public Sort getSortCriteria() {
		return null;
	}

	@Override
	public String getLuceneQueryObject() {
		return null;
	}

	@Override
	public Integer getCacheSize() {
		return null;
	}

	@Override
	public Integer getCacheOffset() {
		return null;
	}

	/**
	 * Zero rather than null, so callers can unbox or compare it without a null check.
	 */
	@Override
	public Integer getTotalHits() {
		return 0;
	}

	@Override
	public void setTotalHits(Integer totalHits) {
		
	}

	@Override
	public void setSearcher(IndexSearcher searcher) {
		
	}

	@Override
	public void setQueryParser(QueryParser queryParser) {
		
	}

	@Override
	public void setSortCriteria(Sort sortCriteria) {
		
	}

	@Override
	public void setLuceneQueryObject(String luceneQueryObject) {

		
	}

	@Override
	public void setCacheSize(Integer cacheSize) {
		
	}

	@Override
	public void setCacheOffset(Integer cacheOffset) {
		
	}

	@Override
	public void setExpanding(Boolean isExpanding) {
		
	}

}
