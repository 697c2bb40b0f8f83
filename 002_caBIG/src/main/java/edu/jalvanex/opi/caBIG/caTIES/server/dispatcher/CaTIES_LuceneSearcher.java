/*
 * Turns the condition tree of an XML command document into Lucene query text, runs it against an
 * on-disk index, and appends the matching reports to that same document. setLuceneIndexLocation
 * must run first, because it opens the directory, the searcher and the per-field analyzer that
 * process relies on. process keeps the command, builds the query text through
 * transformElementRecursively and the parse helpers, parses and searches it, removes the Request
 * element, and then writes up to one batch of hits into a Response element. The hits and the
 * nextHit cursor are instance state that only processQuery resets.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_FormatUtils;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_JDomUtils;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_PropertyLoader;

import java.io.IOException;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.KeywordAnalyzer;
import org.apache.lucene.analysis.PerFieldAnalyzerWrapper;
import org.apache.lucene.analysis.standard.StandardAnalyzer;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.queryParser.QueryParser;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.Hits;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.Searcher;
import org.apache.lucene.store.FSDirectory;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.output.Format;
import org.jdom.xpath.XPath;

public class CaTIES_LuceneSearcher implements CaTIES_CommandProcesser
{
	
	private static final Logger logger = Logger.getLogger( CaTIES_LuceneSearcher.class );

	/*
	 * Option Flags
	 */
	private static final boolean DO_NOT_CREATE_INDEX = false;

	/*
	 * Loaded Request Document
	 */
	private Document command = null;
	
	/*
	 * Lucene Component Classes
	 */
	private PerFieldAnalyzerWrapper perFieldAnalyzer = null;
	/**
	 * Set by setLuceneIndexLocation, which falls back to the caties_2_0.lucene.index system
	 * property when it is given null or an empty string.
	 */
	private String indexDirectoryName = null;
	private FSDirectory fsDirectory = null;
	private Searcher searcher = null;
	/**
	 * Position of the first hit in the next batch. processQuery sets it to 0 and
	 * deliverNextHitBatch advances it.
	 */
	private int nextHit = 0;
	private int hitsReturnedBatchSize = 100;
	/**
	 * Holds Lucene query syntax built from the XML, not SQL. It is reset on each processQuery
	 * call.
	 */
	private String querySQL = "";
	private Query query = null;
	/**
	 * Stays null when no search has succeeded since the last processQuery reset, and
	 * deliverNextHitBatch then returns an empty Response.
	 */
	private Hits hits = null;
	
	
	public CaTIES_LuceneSearcher()
	{
		logger.debug( "Instantiating CaTIES_LuceneSearcher." );
		new CaTIES_PropertyLoader();
	}
	
	
	/**
	 * Changes the given document in place and returns it. Any exception is printed and the
	 * document is returned as far as it got.
	 */
	public Document process(Document command) 
	{
		this.command = command;
		
		try
		{

			logger.debug( CaTIES_JDomUtils.convertDocumentToString(command, Format.getPrettyFormat()));

			// Only the first conditions/condition element is used. Any further ones are ignored.
			Element queryElement = getQueryElement();
			if ( queryElement != null ) // Supports query only
			{
				processQuery( queryElement );
			}
			else
			{
				logger.debug( "Query element was null" );
			}

			// The Request is removed before the Response is added, so the returned document
			// carries results rather than the request.
			clearRequestElement();
			
			// This runs even when no condition was found. In that case hits and nextHit still hold
			// whatever an earlier query left, and the next batch of those hits is delivered.
			deliverNextHitBatch();

		}
		catch ( Exception x )
		{
			x.printStackTrace();
		}
		return this.command;
	}
	
	
	public void setLuceneIndexLocation( String luceneIndexLocation )
	{
		indexDirectoryName = luceneIndexLocation;
		if ( indexDirectoryName == null || indexDirectoryName.length() == 0 )
		{
			indexDirectoryName = System.getProperty( "caties_2_0.lucene.index" );
		}
		
		logger.debug( "Setting Lucene Index File to " + indexDirectoryName );
		
		// The order matters: the searcher wraps fsDirectory, so the directory must be opened
		// first. processQuery later needs the analyzer.
		openIndex();
		
		openSearcher();

		openPerFieldAnalyzer();
		
		logger.debug( "Successfully initialized the PerFieldAnalyzer." );
		
	}
	
	/**
	 * Closes the searcher before the directory it reads from. If either was never opened, the
	 * resulting exception is caught and printed.
	 */
	protected void finalize()
	{
		closeSearcher();
		closeIndex();
	}
	
	
	protected void openIndex()
	{
		try
		{
			// Passing false means an existing index is required. A missing one is not created; the
			// failure is printed and fsDirectory stays null.
			fsDirectory = FSDirectory.getDirectory( indexDirectoryName, DO_NOT_CREATE_INDEX );
			logger.debug( "Opened the index at " + indexDirectoryName );
		}
		catch ( Exception x )
		{
			x.printStackTrace();
		}
	}

	protected void closeIndex()
	{
		try
		{
			fsDirectory.close();
		}
		catch ( Exception x )
		{
			x.printStackTrace();
		}
	}
	
	protected void openSearcher()
	{
		try
		{
			// If openIndex failed, fsDirectory is null, this constructor call fails, and searcher
			// stays null, so every later search fails.
			searcher = new IndexSearcher( fsDirectory );
		}
		catch ( Exception x )
		{
			x.printStackTrace();
		}
	}

	protected void closeSearcher()
	{
		try
		{
			searcher.close();
		}
		catch ( Exception x )
		{
			x.printStackTrace();
		}
	}

	
	protected void openPerFieldAnalyzer()
	{
		try
		{
			// Every field uses StandardAnalyzer except gender and race. KeywordAnalyzer keeps
			// their whole value as one token, so the quoted values from parseEq and parseNEq must
			// match the stored value exactly.
			perFieldAnalyzer = new PerFieldAnalyzerWrapper(new StandardAnalyzer());
			perFieldAnalyzer.addAnalyzer("gender", new KeywordAnalyzer());
			perFieldAnalyzer.addAnalyzer("race", new KeywordAnalyzer());
		}
		catch ( Exception x )
		{
			x.printStackTrace();
		}
	}	

	/**
	 * Opens a writer on the same directory without creating a new index, merges its segments, and
	 * closes the writer.
	 */
	protected void optimizeIndex()
	{
		try
		{
			IndexWriter writer = new IndexWriter( fsDirectory, new StandardAnalyzer(), false );
			writer.optimize();
			writer.close();
		}
		catch ( Exception x )
		{
			x.printStackTrace();
		}
	}
	

	
	/**
	 * Runs in three stages: build the text, parse it, search. Each stage has its own catch that
	 * logs and returns, leaving hits null so that the batch that follows is empty.
	 */
	private void processQuery( Element conditionElement )
	{
		querySQL = "";
		nextHit = 0;
		hits = null;
		
		try
		{
			List children = conditionElement.getChildren();
			Iterator iterator = children.iterator();
			while (iterator.hasNext()) 
			{
				// Top-level conditions are separated only by spaces, so QueryParser's default
				// operator combines them. That operator is OR unless it is changed.
				querySQL += transformElementRecursively( (Element) iterator.next() ) + " ";
				
			}
			logger.debug( "Created Lucene query: " + querySQL );
		}
		catch ( Exception x )
		{
			logger.fatal( "ERROR parsing queryXML " + querySQL );
			return;
		}
		
		try
		{
			// Build the query
			Date startTime = new Date();
			// conceptCodeSet is the default field, so bare terms, such as the escaped codes from
			// parseEq, are searched there.
			QueryParser queryParser = new QueryParser( "conceptCodeSet", perFieldAnalyzer );
			query = queryParser.parse( querySQL );
			// A query made only of NOT clauses would match nothing in Lucene. This step rewrites
			// it to mean "all documents except these".
			query = addMatchAllIfOnlyProhibited( query );
			Date endTime = new Date();
			logger.debug( "QueryParser.parse took " + (endTime.getTime() - startTime.getTime()) + " milliseconds" );
		}
		catch (Exception e)
		{
			logger.fatal( "ERROR Lucene can't read parsed query " + querySQL );
			return;
		}
		
		try
		{
			// Submit the query
			Date startTime = new Date();
			hits =  searcher.search( query );
			Date endTime = new Date();
			logger.debug( "searcher.search " + (endTime.getTime() - startTime.getTime()) + " milliseconds" );
		}
		catch ( Exception e )
		{
			logger.fatal( "ERROR Lucene failed during a query " + querySQL );
			return;
		}

		logger.debug( "Lucene found " + hits.length() + " hits for query \n" + querySQL );

	}
	
	
	/**
	 * Worked example with 250 hits: the first call serializes hits 0 to 99 and sets nextHit to
	 * 100. The second call serializes 100 to 199 and sets it to 200. The third serializes 200 to
	 * 249 and sets it to 250. Any later call adds an empty Response.
	 */
	private void deliverNextHitBatch()
	{
		Element responseElement = new Element( "Response" );

		// Pack the next batch of hits into the document
		int idx = nextHit;
		int jdx = 0;

		
		for ( ; hits != null && idx < hits.length() && jdx < hitsReturnedBatchSize; idx++, jdx++ )
		{
			org.apache.lucene.document.Document doc;
			
			try 
			{
				doc = hits.doc(idx);
				xmlSerialize( responseElement, doc );
			}
			catch (IOException e) 
			{
				// The hit that failed is skipped, but it still counts toward the batch size.
				logger.fatal( "Can't access the hits array." );
			}
		}
		// Clamped to the hit count, or to 0 when there are no hits, so the cursor never runs past
		// the end.
		nextHit = Math.min( nextHit + hitsReturnedBatchSize, ( hits == null ) ? 0 : hits.length() );
				
		command.getRootElement().addContent( responseElement );
		
	}



	/**
	 * Missing stored fields get fixed defaults: age "50", race "Caucasian", gender "M", and
	 * "Unknown" for procedure, body part and diagnosis.
	 */
	private void xmlSerialize( Element responseElement, org.apache.lucene.document.Document doc )
	{
		Element pathologyReportElement = new Element("PathologyReport");
		pathologyReportElement.setAttribute( "uuid", doc.get( "uuid" ) );
		
		String patientAgeAtCollection = doc.get( "patientAgeAtCollection" );
		pathologyReportElement.setAttribute( "patientAgeAtCollection", ( patientAgeAtCollection == null ) ? "50" : patientAgeAtCollection );
		
		String race = doc.get( "race" );
		pathologyReportElement.setAttribute( "race", ( race == null ) ? "Caucasian" : race  );

		String gender = doc.get( "gender" );
		pathologyReportElement.setAttribute( "gender", ( gender == null ) ? "M" : gender   );

		String primaryProcedure = doc.get( "primaryProcedure" );
		pathologyReportElement.setAttribute( "primaryProcedure", ( primaryProcedure == null ) ? "Unknown" : primaryProcedure );

		String primaryBodyPart = doc.get( "primaryBodyPart" );
		pathologyReportElement.setAttribute( "primaryBodyPart", ( primaryBodyPart == null ) ? "Unknown" : primaryBodyPart );
		
		String primaryDiagnosis = doc.get( "primaryDiagnosis" );
		pathologyReportElement.setAttribute( "primaryDiagnosis", ( primaryDiagnosis == null ) ? "Unknown" : primaryDiagnosis );
		
		responseElement.addContent(pathologyReportElement);
		
	}

	
	
	
	protected void clearRequestElement()
	{
		try
		{
			// Selects every Request in the document, but only the first one is removed. It is
			// removed only if it is a direct child of the root, since removal goes through the
			// root element.
			XPath xpath = XPath.newInstance( "//Request");
			List requests = xpath.selectNodes( command );
			if ( requests.size() > 0 )
			{
				command.getRootElement().removeContent( (Element) requests.iterator().next() );
			}
		}
		catch ( JDOMException e )
		{
			e.printStackTrace();
		}
	}
	
	
	
	
	
	/**
	 * Returns the first condition found under a conditions element, or null when there is none or
	 * the XPath fails. The debug message is logged in both cases.
	 */
	protected Element getQueryElement()
	{
		Element result = null;
		
		try
		{
			XPath xpath = XPath.newInstance( "//conditions/condition");
			List results = xpath.selectNodes( command );
			if ( results.size() > 0 )
			{
				result = (Element) results.iterator().next();
			}
			logger.debug( "Parsed to the condition element getQuery returns true" );
		}
		catch ( JDOMException e )
		{
			e.printStackTrace();
		}
		
		return result;
	}
	
	
	/**
	 * Dispatches on the element name. "and" and "or" recurse into their children and join the
	 * results with && or ||, wrapped in parentheses. For example, an "and" holding two ccode eq
	 * conditions with codes C1 and C2 yields "( C1  && C2  )". Unknown names yield an empty
	 * string, and any exception turns just this subtree into an empty string.
	 */
	private String transformElementRecursively( Element element )
	{
		String querySQL = "";
		
		try
		{
			String elementName = element.getName();
			if ( elementName.equals("eq") )
			{
				querySQL += parseEq( element);
			}
			else
			if ( elementName.equals("neq") )
			{
				querySQL += parseNEq( element);
			}
			else
			if ( elementName.equals("and") )
			{
				List children = element.getChildren();
				querySQL += "( ";
				Iterator iterator = children.iterator();
				while (iterator.hasNext()) 
				{
					querySQL += transformElementRecursively( (Element) iterator.next() ) + " && ";
				}
				// Removes only the trailing separator left after the last child.
				querySQL = truncate( querySQL, " && " );
				querySQL += " )";
			}
			else
			if ( elementName.equals("or") )
			{
				List children = element.getChildren();
				querySQL += "( ";
				Iterator iterator = children.iterator();
				while (iterator.hasNext()) 
				{
					querySQL += transformElementRecursively( (Element) iterator.next() ) + " || ";
				}
				querySQL = truncate( querySQL, " || " );
				querySQL += " )";
			}
			else
			if ( elementName.equals("lt") )
			{
				querySQL += parseLessThan( element);
			}
			else
			if ( elementName.equals("gt") )
			{
				querySQL += parseGreaterThan( element);
			}
			else
			if ( elementName.equals("lte") )
			{
				querySQL += parseLessThanOrEqualTo( element);
			}
			else
			if ( elementName.equals("gte") )
			{
				querySQL += parseGreaterThanOrEqualTo( element);
			}
		}
		catch (Exception x)
		{
			logger.fatal( "ERROR parsing queryXML" );
			querySQL = "";
		}

		
		return querySQL;
	}	
	
	


	/**
	 * variableComponent picks the field. Age uses the numeric cm child, Sex and Race use the ctext
	 * phrase, and anything else uses a concept code and/or a documentText phrase. A missing
	 * variableComponent, a missing code attribute or non-numeric age text throws, and
	 * transformElementRecursively catches it.
	 */
	private String parseEq( Element element )
	{
		String querySQL = "";
		
		Element variableComponentElement = element.getChild("variableComponent");
		String category = variableComponentElement.getText();
		
		if ( category.equals( "Age" ) )
		{
			Element cmElement = element.getChild("cm");
			
			if ( cmElement != null )
			{			
				String ageAsString = cmElement.getText();
				
				Integer ageAsInteger = new Integer( ageAsString );				
				// Ages are formatted with the "00" pattern, so they take the same form as the
				// padded bounds used in the range helpers.
				ageAsString = CaTIES_FormatUtils.formatIntegerAsDigitString( ageAsInteger, "00" );
				
				querySQL += " patientAgeAtCollection:( " + ageAsString + " ) ";
			}			
		}
		else			
		if ( category.equals( "Sex" ) )
		{
			Element ctextElement = element.getChild("ctext");

			if ( ctextElement != null )
			{			
				querySQL += "gender:( \"" + escapePhrase( ctextElement.getText() ) + "\" )";
			}			
		}			
		else
		if ( category.equals( "Race" ) )
		{
			Element ctextElement = element.getChild("ctext");

			if ( ctextElement != null )
			{			
				querySQL += "race:( \"" + escapePhrase( ctextElement.getText() ) + "\" )";
			}			
		}			
		else
		{
			Element ccodeElement = element.getChild("ccode");
			if ( ccodeElement != null )
			{
				String code = ccodeElement.getAttribute("code").getValue();
				// The code is escaped so that query syntax characters in it are treated as literal
				// text. It has no field prefix, so it searches conceptCodeSet.
				querySQL += QueryParser.escape( code ) + " ";
			}
	
			Element ctextElement = element.getChild("ctext");
			if ( ctextElement != null )
			{
				querySQL += "documentText:( \"" + escapePhrase( ctextElement.getText() ) + "\" )";
			}
		}

		return querySQL;
	}
	
	
	
	/**
	 * Mirrors parseEq, with each clause prefixed by NOT. When such a clause stands alone at the
	 * top level, addMatchAllIfOnlyProhibited supplies the positive part.
	 */
	private String parseNEq( Element element )
	{
		String querySQL = "";
				
		Element variableComponentElement = element.getChild("variableComponent");
		String category = variableComponentElement.getText();
		
		if ( category.equals( "Age" ) )
		{
			Element cmElement = element.getChild("cm");
			
			if ( cmElement != null )
			{			
				String ageAsString = cmElement.getText();
				
				Integer ageAsInteger = new Integer( ageAsString );				
				ageAsString = CaTIES_FormatUtils.formatIntegerAsDigitString( ageAsInteger, "00" );
				
				querySQL += "NOT patientAgeAtCollection:( " + ageAsString + " ) ";
			}			
		}
		else			
		if ( category.equals( "Sex" ) )
		{
			Element ctextElement = element.getChild("ctext");

			if ( ctextElement != null )
			{			
				querySQL += "NOT gender:( \"" + escapePhrase( ctextElement.getText() ) + "\" )";
			}			
		}			
		else
		if ( category.equals( "Race" ) )
		{
			Element ctextElement = element.getChild("ctext");

			if ( ctextElement != null )
			{			
				querySQL += "NOT race:( \"" + escapePhrase( ctextElement.getText() ) + "\" )";
			}			
		}			
		else
		{		      
			Element ccodeElement = element.getChild("ccode");
			if ( ccodeElement != null )
			{
				String code = ccodeElement.getAttribute("code").getValue();
				// When both ccode and ctext are present, two prohibited clauses are produced, and
				// a report is excluded if it matches either one.
				querySQL += " NOT " + QueryParser.escape( code );
			}

			Element ctextElement = element.getChild("ctext");
			if ( ctextElement != null )
			{
				querySQL += " NOT documentText:( \"" + escapePhrase( ctextElement.getText() ) + "\" )";
			}
		}

		return querySQL;
	}

	
	private String parseLessThan( Element element )
	{
		String querySQL = "";
		
		Element variableComponentElement = element.getChild("variableComponent");
		String ageAssertion = variableComponentElement.getText();
		
		// A component other than Age is only logged; the age range is still built from cm.
		if ( ! ageAssertion.equals( "Age" ) )
		{
			logger.fatal( "Less than element doesn't make sense for component " + ageAssertion );			
		}
		
		Element cmElement = element.getChild("cm");
		
		if ( cmElement != null )
		{			
			String ageAsString = cmElement.getText();
			
			Integer ageAsInteger = new Integer( ageAsString );
			
			// Strict "less than" is expressed as an inclusive range ending one below: lt 30
			// becomes [ 00 TO 29].
			ageAsInteger = new Integer( ageAsInteger.intValue()  - 1 );
			
			ageAsString = CaTIES_FormatUtils.formatIntegerAsDigitString( ageAsInteger, "00" );
			
			// Square brackets make both ends inclusive. Lucene compares these term bounds as text,
			// which is why both bounds are padded to two digits.
			querySQL += " patientAgeAtCollection:[ 00 TO " + ageAsString + "] ";
		}
		
		return querySQL;
	}

	
	
	private String parseLessThanOrEqualTo( Element element )
	{
		String querySQL = "";
		
		Element variableComponentElement = element.getChild("variableComponent");
		String ageAssertion = variableComponentElement.getText();
		
		if ( ! ageAssertion.equals( "Age" ) )
		{
			logger.fatal( "LTE element doesn't make sense for component " + ageAssertion );			
		}
		
		Element cmElement = element.getChild("cm");
		
		if ( cmElement != null )
		{			
			String ageAsString = cmElement.getText();
			
			Integer ageAsInteger = new Integer( ageAsString );
			
			ageAsString = CaTIES_FormatUtils.formatIntegerAsDigitString( ageAsInteger, "00" );
			
			// lte 30 becomes [ 00 TO 30], with the given age itself included.
			querySQL += " patientAgeAtCollection:[ 00 TO " + ageAsString + "] ";
		}
		
		return querySQL;
	}
	
	
	private String parseGreaterThan( Element element )
	{
		String querySQL = "";
		
		Element variableComponentElement = element.getChild("variableComponent");
		String ageAssertion = variableComponentElement.getText();
		
		if ( ! ageAssertion.equals( "Age" ) )
		{
			logger.fatal( "Greater than element doesn't make sense for component " + ageAssertion );			
		}
		
		Element cmElement = element.getChild("cm");
		
		if ( cmElement != null )
		{			
			String ageAsString = cmElement.getText();
			
			Integer ageAsInteger = new Integer( ageAsString );
			
			// gt 30 becomes [31 TO 90 ]. The upper bound is fixed at 90, so stored ages that sort
			// after "90" fall outside the range.
			ageAsInteger = new Integer( ageAsInteger.intValue()  + 1 );
			
			ageAsString = CaTIES_FormatUtils.formatIntegerAsDigitString( ageAsInteger, "00" );
			
			querySQL += " patientAgeAtCollection:[" + ageAsString + " TO 90 ] ";
		}
		
		return querySQL;
	}
	
	
	private String parseGreaterThanOrEqualTo( Element element )
	{
		String querySQL = "";
		
		Element variableComponentElement = element.getChild("variableComponent");
		String ageAssertion = variableComponentElement.getText();
		
		if ( ! ageAssertion.equals( "Age" ) )
		{
			logger.fatal( "GTE element doesn't make sense for component " + ageAssertion );			
		}
		
		Element cmElement = element.getChild("cm");
		
		if ( cmElement != null )
		{			
			String ageAsString = cmElement.getText();
			
			Integer ageAsInteger = new Integer( ageAsString );
			
			ageAsString = CaTIES_FormatUtils.formatIntegerAsDigitString( ageAsInteger, "00" );
			
			// gte 30 becomes [30 TO 90 ], which includes 30 and has the same fixed upper bound of
			// 90.
			querySQL += " patientAgeAtCollection:[" + ageAsString + " TO 90 ] ";
		}
		
		return querySQL;
	}

	
    /**
     * Escapes only backslash and double quote, the two characters that could end or break a quoted
     * phrase. For example, a"b becomes a\"b. Other query characters are literal inside quotes.
     */
    private String escapePhrase(String text)
    {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if (c == '\\' || c == '"')
            {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }
    
    /**
     * Removes one trailing occurrence of the suffix, if present. Null or a non-matching string is
     * returned unchanged.
     */
    private String truncate(String srcString, String truncationString)
    {
        if (srcString != null && srcString.endsWith(truncationString))
        {
            return srcString.substring(0, srcString.length() - truncationString.length());
        }
        else
        {
            return srcString;
        }
    }
    
    
    /**
     * Queries that are not Boolean, and Boolean queries with no clauses, are returned unchanged.
     * If every clause is prohibited, for example in NOT race:( "X" ), a MatchAllDocsQuery is added
     * as an optional clause, so the query returns every document that the NOT clauses do not
     * exclude.
     */
    private Query addMatchAllIfOnlyProhibited( Query query )
    {
        if ( !( query instanceof BooleanQuery ) )
        {
            return query;
        }
        BooleanClause[] clauses = ( (BooleanQuery) query ).getClauses();
        if ( clauses.length == 0 )
        {
            return query;
        }
        for ( int i = 0; i < clauses.length; i++ )
        {
            if ( !clauses[i].isProhibited() )
            {
                return query;
            }
        }
        ( (BooleanQuery) query ).add( new MatchAllDocsQuery(), BooleanClause.Occur.SHOULD );
        return query;
    }
    
    /**
     * Only constructs an instance. No index is opened, because setLuceneIndexLocation is never
     * called.
     */
    public static void main( String[] args  )
	{
		new CaTIES_LuceneSearcher();
	}
	
}
