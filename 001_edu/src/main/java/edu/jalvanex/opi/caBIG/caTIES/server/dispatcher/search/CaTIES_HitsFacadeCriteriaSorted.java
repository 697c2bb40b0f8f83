package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_FormatUtils;

import java.io.IOException;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.queryparser.classic.ParseException;
import org.apache.lucene.queryparser.classic.QueryParser;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Sort;
import org.apache.lucene.search.TopFieldDocs;

/**
 * Hit wrapper to 'cache' hits as we dynamically fetch hits from the Lucene search index.
 * A call to getHitAt(idx) invokes a search on the index only when the idx is not already
 * cached; this 'facade' provides the cache of Hit records.
 *  
 * */
public class CaTIES_HitsFacadeCriteriaSorted implements CaTIES_HitsFacadeInf {

	private static final Logger logger = Logger.getLogger(CaTIES_HitsFacadeCriteriaSorted.class);	
	/**
	 * Ten-digit pattern handed to the formatter when building the next lower bound, so bounds stay
	 * the same width as patientIdUpperBound in the patientId range.
	 */
	private static final String CONST_ID_FORMAT = "0000000000";
	
	private static final String patientIdLowerBound = "0000000000"; 
	private static final String patientIdUpperBound = "9999999999"; 

	private QueryParser  queryParser;
	private IndexSearcher searcher;				   	// the search engine for the index
	private Sort          sortCriteria; // the order in which hits are returned  
	private String		  luceneQueryObject;        // the lucene search query object which conditions returned hits
	private Integer 	  cacheSize;   			    // the number of hits gel'd with the index at a time
	private Integer       cacheOffset; 				// the hit index at which this cache begins (start at 0)
	private Integer       totalHits;   				// FYI, total # of hits actually available in the searcher 
	private TopFieldDocs  topFieldDocs;				// the 'cache' of Hits extracted from the index by the indexSearcher
	private Boolean       isExpanding = true;		// indicates whether we attempt to re-search the index when requesting hits beyond the cache
	
	/**
	 * Starts at the bottom of the ten-digit range, so the first search excludes no patient.
	 */
	private String		  cachedPatientLowerBound = CONST_ID_FORMAT;        
	private String		  cachedPatientUpperBound = patientIdUpperBound;

	
	/**
	 * searchInitially
	 * Call this after setting the searcher, sort criteria, TopFieldDoc collector
	 * to set cache offset and newTotalhits attributes
	 * 
	 * NOTE: if we are going to sort by patientID we need to either let the 'sorting' of hits occur in the application (unlikely to be performant)
	 * or we could specify more intelligent criteria on the query call to the index.
	 * 
	 * For instance, we keep track of the first and last patientids in our "cache".  
	 * Then we use these bounding patient Ids as part of our criteria for our next search query on 
	 * the next slice of hits that we fetch.
	 * 
	 */
	@Override
	public void searchInitially() throws IOException {

		// The order matters: the capped search sets totalHits, its last hit sets the upper bound,
		// and the uncapped re-search pulls in every hit for that last patient.
		cacheOffset	   = new Integer( 0 );
		searchToCacheSizeDocuments();
		// Taken from the first search, which still spans the full patientId range, so it counts
		// every match and not just the held slice.
		totalHits	   = topFieldDocs.totalHits;
		// The cacheSize cut can fall part way through a patient's hits, so the slice is closed at
		// that patient.
		cachedPatientUpperBound = deriveMaximumCachedPatient();
		extendSearchToMaximumCachedPatient();
	}
	
	
	/**
	 * searchToCacheSizeDocuments
	 * searches the lucene index within the cached patient bounds, up to our cacheSize, and caches the hits
	 */
	private void searchToCacheSizeDocuments() throws IOException{
		
		Query patientExclusiveLuceneQueryObject;

		try {
			
			// Square brackets make both bounds inclusive, so the patient at each bound is
			// included.
			String luceneQuery = "(" + luceneQueryObject + ")" + 
					" && patientId:[" + cachedPatientLowerBound + 
					" TO " + cachedPatientUpperBound + "]";

			patientExclusiveLuceneQueryObject =  queryParser.parse( luceneQuery );  
			logger.debug("QUERY: "+patientExclusiveLuceneQueryObject.toString());

			// At most cacheSize hits. deriveMaximumCachedPatient treats the last hit as the
			// highest patientId, so the sort is expected to order by patientId ascending.
			topFieldDocs = searcher.search( patientExclusiveLuceneQueryObject, cacheSize, sortCriteria );
			
		} catch (ParseException e) {
			
			// The parse error is passed to the caller, so topFieldDocs is never left stale.
			throw new IOException( e );
		}

	}
		
	
	/**
	 * Returns the patientId of the last cached hit, or patientIdUpperBound when the search found
	 * nothing.
	 */
	private String deriveMaximumCachedPatient() throws IOException{
		
		String result = patientIdUpperBound;

		int lastIdx = topFieldDocs.scoreDocs.length-1; 
		if ( lastIdx >= 0 ){

			int lastDocIdx = topFieldDocs.scoreDocs[lastIdx].doc;

			Document lastDoc = searcher.doc( lastDocIdx );
			result = lastDoc.getField( "patientId" ).stringValue();
		}

		return result;
	}
		
	
	/**
	 * as a result of a re-search, the last patient returned via first search 
	 * is extended to ensure complete results for the last patient
	 * 
	 * Consumes CPU time to extend the result set to the maximum patient
	 *  
	 */
	private void extendSearchToMaximumCachedPatient() throws IOException{
		
		Query patientInclusiveLuceneQueryObject;
		try {

			String luceneQuery = "(" + luceneQueryObject + ")" + 
			" && patientId:[" + cachedPatientLowerBound + 
			" TO " 			  + cachedPatientUpperBound + "]";
			patientInclusiveLuceneQueryObject =  queryParser.parse( luceneQuery );
			logger.debug("QUERY: "+patientInclusiveLuceneQueryObject.toString());

			// Uncapped, so the slice can hold more than cacheSize hits when the last patient has
			// more hits past the cut.
			topFieldDocs = searcher.search( patientInclusiveLuceneQueryObject, Integer.MAX_VALUE, sortCriteria );

		} catch (ParseException e) {

			e.printStackTrace();
		}
	}
	
	/**
	 * 
	 * special internal method called by cache manager to retrieve additional results when a
	 * requested hit lies beyond the cache
	 *  
	 */
	private void searchMoreFromLastResults() throws IOException {

		// Advances by the number of hits actually held, which can exceed cacheSize. For example,
		// with cacheSize 100 and a slice extended to 104, the offset goes from 0 to 104.
		cacheOffset += topFieldDocs.scoreDocs.length;
		// Starts one past the last cached patient, so no patient's hits appear in two slices. For
		// example, "0000000041" becomes "0000000042".
		cachedPatientLowerBound = incrementPatientId( cachedPatientUpperBound );
		cachedPatientUpperBound = patientIdUpperBound;
		searchToCacheSizeDocuments();
		cachedPatientUpperBound = deriveMaximumCachedPatient();
		extendSearchToMaximumCachedPatient();

	}
	
	/**
	 * Parsing as Long throws NumberFormatException for a non-numeric patientId.
	 */
	private String incrementPatientId( String patientId ){

		Long patientIdLongValue = new Long( patientId );
		patientIdLongValue += 1;
		
		return CaTIES_FormatUtils.formatLongAsDigitString( patientIdLongValue.longValue(), CONST_ID_FORMAT );
					
	}
		
	/**
	 * Get the Document that represents the hit at the specified position
	 * @param hitIndex
	 * @return Document
	 * @throws IOException
	 */
	public Document getHitAt ( Integer hitIndex ) throws IOException {
	
		Document theHit = null;
		
		// Position inside the current slice. It is negative for hits before cacheOffset, and those
		// restart the slices from the first patient.
		Integer actualIndex 	  = hitIndex - cacheOffset;
		int cachedNumberOfDocuments= topFieldDocs.scoreDocs.length;
 
		// does it make sense to access the hit at position idx?
		if ( hitIndex >= 0 && hitIndex < totalHits ) {
		
			// if the hit is 'cached'
			if ( actualIndex >= 0 && actualIndex < cachedNumberOfDocuments ) {
	
				Integer theHitID = topFieldDocs.scoreDocs[ actualIndex ].doc;
				theHit = searcher.doc( theHitID );

				 
			//we are expanding the number of results, so redo the search to test if there are more than cached results
			} else if ( isExpanding && actualIndex >= topFieldDocs.scoreDocs.length ){
								
					// Recurses until hitIndex falls inside a slice, skipping whole slices when
					// hitIndex is far ahead.
					searchMoreFromLastResults();
					theHit = getHitAt( hitIndex );
			// the requested hit lies before the held slice, so start again from the first patient
			} else if ( actualIndex < 0 ) {
					cachedPatientLowerBound = CONST_ID_FORMAT;
					cachedPatientUpperBound = patientIdUpperBound;
					searchInitially();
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


	public void setQueryParser(QueryParser queryParser) {
		this.queryParser = queryParser;		
	}


	public QueryParser getQueryParser() {
		return null;
	}


	public void setExpanding(Boolean isExpanding) {
		this.isExpanding = isExpanding;
		
	}
}
