/*
 * Builds a Lucene query string from a JDOM query tree, all inside the constructor, and exposes it
 * through getLuceneQueryAsString. transformElementRecursively dispatches on each element's name.
 * The "and" and "or" elements recurse into their children and join the results in parentheses. The
 * eq, neq, lt, gt, lte and gte leaves go to parse methods, which pick a Lucene field from the text
 * of the variableComponent child and read the value from a cm, ctext or ccode child. User text is
 * escaped before it is quoted, and any exception collapses the failing subtree to an empty string,
 * which the enclosing and/or then drops.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_FormatUtils;
import edu.jalvanex.opi.caBIG.caTIES.server.index.CaTIES_SectionNameMangler;

import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.jdom.Element;

/**
 * <p>
 * Helper class to transform CaTIES query/report XML format to Lucene query
 * syntax for querying the Lucene-based index store.
 */
public class CaTIES_QueryXmlToLuceneTransformer
{   
    /**
        Apache log4j logger
    */
	private final static Logger logger = Logger.getLogger(CaTIES_QueryXmlToLuceneTransformer.class);
	
    /**
     * Keys for context aware element identifiers
     */
	private final static String CONST_EQ    			                    = "eq";
    /**
     * Element names recognised by transformElementRecursively; an element with any other name,
     * including the root, contributes an empty string.
     */
    private final static String CONST_NEQ					                    = "neq";	
    private final static String CONST_AND					                    = "and";
    private final static String CONST_OR				                        = "or";
    private final static String CONST_LT					                    = "lt";
    private final static String CONST_GT					                    = "gt";
    private final static String CONST_LTE					                    = "lte";
    private final static String CONST_GTE					                    = "gte";

    /**
     * Category keys compared with the variableComponent text. Age, Race and Document Type match
     * exactly, Sex and Gender ignore case, and Event Year matches by prefix, so any text beginning
     * with it qualifies.
     */
    private final static String CONST_AGE_FIELD_KEY					        = "Age";
    private final static String CONST_EVENT_YEAR_KEY					    = "Event Year";
    private final static String CONST_SEX_FIELD_KEY								= "Sex";
    private final static String CONST_GENDER_FIELD_KEY						= "Gender";
    private final static String CONST_RACE_FIELD_KEY					        = "Race";
    private final static String CONST_DOCUMENT_TYPE_FIELD_KEY					= "Document Type";
    
    /**
     * Contains parsed/transformed Lucene query as a String.
     */
    private String luceneQueryAsString = null;
    
    /**
     * <p>
     * Primary constructor for helper method. Prepares a query object from a JDOM query XML
     * document supplied from a source query UI.
     * @param queryXml Query XML document as a JDOM Element.
     */
    public CaTIES_QueryXmlToLuceneTransformer(Element queryXml)
    {
        // A malformed tree does not make construction throw, because transformElementRecursively
        // catches exceptions; the stored query may then be empty.
        setLuceneQueryAsString(transformElementRecursively(queryXml));
    }
    
    /**
     * <p>
     * Method applies Lucene query specific escaping to a supplied user input String.
     * @param userInput Raw, user-entered (explicit-string) data.
     * @return Lucene-query escaped input data as String.
     */
    private String escapeSpecialLuceneCharacters(String userInput)
    {
    	// Character class of query-syntax characters. Each match is replaced by a backslash plus
    	// the matched character ($0 is the whole match), so "a+b" becomes "a\+b" and an embedded
    	// double quote cannot end the surrounding phrase early.
    	String escapeChars = "[\\\\+\\-\\!\\(\\)\\:\\^\\]\\{\\}\\~\\*\\?\"]";
    	return userInput.replaceAll(escapeChars, "\\\\$0"); //append escape prefix to match
    }           

	/**
     * <p>
     * Primary method to transform JDOM-based recordset containingCaTIES
     * query metadata into Lucene query syntax.  The current 
     * technique of transformation uses recursive data filtering.
     * @param element Recursively-iterated JDOM element from query DOM.
     * @return Accumulated query filter as String.
     */
    @SuppressWarnings("unchecked")
	protected String transformElementRecursively(Element element)
    {
        // Starts empty, so an element whose name matches none of the branches returns "".
        String querySQL = "";
        
        try
        {   
            String elementName = element.getName();
        
            // process recursive expansion based on the 'scalar' element names //
            
            if (elementName.equals(CONST_EQ))
            {
                querySQL += parseEq(element);
            }
            else if (elementName.equals(CONST_NEQ))
            {
                querySQL += parseNEq(element);
            }
            else if (elementName.equals(CONST_AND))
            {
                // Children are translated in document order, and each one becomes a full recursive
                // call with its own error handling.
                List children = element.getChildren();
                
                querySQL += "( ";
                
                for (Iterator iterator = children.iterator(); iterator.hasNext();) 
                {
                    Element child = (Element) iterator.next();
                    String querySQLAddend = transformElementRecursively(child);
                    
                    // Empty child results are skipped so they leave no dangling operator. For
                    // example, children giving "gender:( \"F\" )" and "" produce "( gender:( \"F\"
                    // ) && ", which is trimmed below.
                    if ((querySQLAddend != null) && (querySQLAddend.trim().length() > 0))
                    {
                       querySQL += querySQLAddend + " && ";
                    }
                }               
                
                
                // Removes the single trailing " && " the loop leaves. If no child produced text,
                // "( " has nothing to trim and the final result is "(  )".
                querySQL = truncate(querySQL, " && ");
                
                querySQL += " )";
            }
            else if (elementName.equals(CONST_OR))
            {
                List children = element.getChildren();
                
                querySQL += "( ";
                
                for (Iterator iterator = children.iterator(); iterator.hasNext();) 
                {
                    Element child = (Element) iterator.next();
                    // Same pattern as the "and" branch, joined with || instead.
                    String querySQLOrend = transformElementRecursively(child);
                    
                    if ((querySQLOrend != null) && (querySQLOrend.trim().length() > 0))
                    {
                        querySQL += querySQLOrend + " || ";
                    }
                }
                                  
                // Strips the last " || " separator; the same "(  )" result appears when every
                // child is empty.
                querySQL = truncate(querySQL, " || ");
                
                querySQL += " )";
            }
            else if (elementName.equals(CONST_LT))
            {
                querySQL += parseLessThan(element);
            }
            else if (elementName.equals(CONST_GT))
            {
                querySQL += parseGreaterThan(element);
            }
            else if (elementName.equals(CONST_LTE))
            {
                querySQL += parseLessThanOrEqualTo(element);
            }
            else if (elementName.equals(CONST_GTE))
            {
                querySQL += parseGreaterThanOrEqualTo(element);
            }           
        }
        catch (Exception x)
        {
            // Every recursive call has its own try block. An exception in a child, such as a
            // missing variableComponent, a non-numeric age or a missing code attribute, empties
            // only that child, and the parent's loop then skips it.
            logger.fatal("ERROR parsing queryXML");
            querySQL = "";
        }
        
        return querySQL;
    }
    
    private boolean isAgeCategory(String category)
    {
    	boolean result = false;
    	
    	result = category.equals(CONST_AGE_FIELD_KEY);
    	
    	return result;
    }
    
    private boolean isEventYearCategory(String category)
    {
    	boolean result = false;

    	// Prefix match, unlike the exact test used for Age, Race and Document Type.
    	result = category.startsWith(CONST_EVENT_YEAR_KEY);

    	return result;
    }
    
    private boolean isGenderCategory(String category)
    {
    	boolean result = false;

    	// Sex and Gender both map to the gender field, and only this test ignores case.
    	if ((category.equalsIgnoreCase(CONST_SEX_FIELD_KEY)) ||
    			(category.equalsIgnoreCase(CONST_GENDER_FIELD_KEY)))
    	{
    		result = true;
    	}
    	
    	return result;
    }
    
    private boolean isRaceCategory(String category)
    {
    	boolean result = false;
    	
    	result = category.equals(CONST_RACE_FIELD_KEY);
    	
    	return result;
    }
    
    private boolean isDocumentTypeCategory(String category)
    {
    	boolean result = false;
    	
    	result = category.equals(CONST_DOCUMENT_TYPE_FIELD_KEY);
    	
    	return result;
    }
    
    protected String parseEq(Element element)
    {
        String querySQL = "";
        // JDOM getChild returns null when the child is absent, so a leaf without variableComponent
        // throws on getText. transformElementRecursively catches that and the leaf yields "".
        Element variableComponentElement = element.getChild("variableComponent");
        String category = variableComponentElement.getText();

        // Fixed fields are tested first. Free-form concept or text searches apply only when no
        // category key matches.
        if (isAgeCategory(category))
        {
            querySQL += processAgeCategory(element);
        }
        else if (isEventYearCategory(category))
        {
            querySQL += processEventYearCategory(element);
        }
        else if (isGenderCategory(category))
        {
            querySQL += processGenderCategory(element);
        }
        else if (isRaceCategory(category))
        {
            querySQL += processRaceCategory(element);
        }
        else if (isDocumentTypeCategory(category))
        {
            querySQL += processDocumentTypeCategory(element);
        }
        else
        {
            // A ccode child takes precedence over ctext. If neither exists, the leaf contributes
            // "".
            Element ccodeElement = element.getChild("ccode");
          
            if (ccodeElement != null)
            {
                querySQL += processConceptCodeCategory(ccodeElement);
            }
            else
            {
                Element ctextElement = element.getChild("ctext");
                
                if (ctextElement != null)
                {
                    querySQL += processTextCategory(ctextElement);
                }
            }
        }

        return querySQL;
    }
    
    protected String parseNEq(Element element)
    {
        String querySQL = "";
        Element variableComponentElement = element.getChild("variableComponent");
        String category = variableComponentElement.getText();

        // Mirrors parseEq but prefixes each clause with "NOT ". Document Type is tested before
        // Race here, and the order does not matter because the keys are distinct.
        if (isAgeCategory(category))
        {
            querySQL += "NOT " + processAgeCategory(element);
        }
        else if (isEventYearCategory(category))
        {
            // Event-year inequality is built by CaTIES_FormatUtils.formatNotEqualsYear instead of
            // taking a NOT prefix.
            querySQL += processNotEqualEventYearCategory(element);
        }
        else if (isGenderCategory(category))
        {
            querySQL += "NOT " + processGenderCategory(element);
        }
        else if (isDocumentTypeCategory(category) || category.equals("DocumentType"))
        {
            querySQL += "NOT " + processDocumentTypeCategory(element);
        }        
        else if (isRaceCategory(category))
        {
            querySQL += "NOT " + processRaceCategory(element);
        }
        else
        {
            Element ccodeElement = element.getChild("ccode");
          
            if (ccodeElement != null)
            {               
                querySQL += "NOT " + processConceptCodeCategory(ccodeElement);
            }
            else
            {
                Element ctextElement = element.getChild("ctext");
                
                if (ctextElement != null)
                {                
                    querySQL += "NOT " + processTextCategory(ctextElement);
                }
            }
        }       

        // A clause that only excludes matches nothing on its own, so it excludes from every document.
        if (querySQL.startsWith("NOT "))
            querySQL = "( *:* " + querySQL + " )";
        return querySQL;
    }
    
    private String processNotEqualEventYearCategory(Element element)
    {
        String querySQL = "";
        Element cmElement = element.getChild("cm");
        
        if (cmElement != null)
        {
            String collectionYear = cmElement.getText();
            
            querySQL += CaTIES_FormatUtils.formatNotEqualsYear("eventYear", collectionYear);
        }
        
        return querySQL;
    }
    
    private String processAgeCategory(Element element)
    {
        String querySQL = "";
        Element cmElement = element.getChild("cm");
        
        if (cmElement != null)
        {
            String ageAsString = cmElement.getText();
            // new Integer throws NumberFormatException on blank or non-numeric text. That
            // exception is caught upstream and this clause is dropped.
            Integer ageAsInteger = new Integer(ageAsString);
            
            // Formatted with the "000" pattern, matching the three-digit literal bounds used by
            // the range methods below.
            ageAsString = CaTIES_FormatUtils.formatIntegerAsDigitString(ageAsInteger, "000");
            // The clause is padded with spaces. In parseNEq it becomes "NOT  patientAgeAtEvent:(
            // ... ) ", which still starts with "NOT " and so gets the *:* wrapper.
            querySQL += " patientAgeAtEvent:( " + ageAsString + " ) ";
        }
        
        return querySQL; 
    }

    private String processTextCategory(Element ctextElement)
    {
        String querySQL = "";
        // The text is escaped and then quoted as one phrase. With no sectionType attribute, ctext
        // "lung mass" yields documentText:( "lung mass" ).
        String text = escapeSpecialLuceneCharacters(ctextElement.getText());      
    	String sectionPrefix = deriveSectionPrefix(ctextElement);
           
        querySQL += (sectionPrefix + ":( \"" + text + "\" )");
        
        return querySQL; 
    }
    
    private String processConceptCodeCategory(Element ccodeElement)
    {
        String querySQL = "";
        // getAttribute returns null when "code" is missing. The resulting exception is caught in
        // transformElementRecursively and the leaf is dropped.
        String code = ccodeElement.getAttribute("code").getValue();
        
        // Escaping must come before expansion. The expansion inserts an unescaped `" || "` between
        // two variants, and escaping afterwards would backslash those quotes. For example, code
        // "AC9123" becomes documentText:( "AC9123" || "ACL123" ).
        code = explodeSpecialCodeOptions(escapeSpecialLuceneCharacters(code));
    	String sectionPrefix = deriveSectionPrefix(ccodeElement);
        
        querySQL += (sectionPrefix + ":( \"" + code + "\" )");

        return querySQL; 
    }
    
    private String deriveSectionPrefix(Element sectionHoldingElement)
    {
    	String sectionPrefix = "";
    	// Without a sectionType attribute the search targets the whole-document field. Otherwise
    	// the field name comes from the CaTIES_SectionNameMangler singleton.
    	String sectionType = sectionHoldingElement.getAttributeValue("sectionType");
        
    	if (sectionType == null)
    	{
    		sectionPrefix = "documentText";
    	}
    	else
    	{
    		sectionPrefix = CaTIES_SectionNameMangler.getInstance().getDocumentTextFieldNameFromSectionName(sectionType);
    	}
    	
    	return sectionPrefix;
    }
    
    private String processDocumentTypeCategory(Element element)
    {
        String querySQL = "";
        Element ctextElement = element.getChild("ctext");
        
        if (ctextElement != null)
        {
            // Returns "" when there is no ctext child. The same shape is used for race and gender
            // below, each with its own field name.
            querySQL += "documentType:( \"" + escapeSpecialLuceneCharacters(ctextElement.getText()) + "\" )";
        }
        
        return querySQL;
    }
    
    private String processRaceCategory(Element element)
    {
        String querySQL = "";
        Element ctextElement = element.getChild("ctext");
        
        if (ctextElement != null)
        {
            querySQL += "race:( \"" + escapeSpecialLuceneCharacters(ctextElement.getText()) + "\" )";
        }
        
        return querySQL;
    }
    
    private String processGenderCategory(Element element)
    {
		String querySQL = "";
        Element ctextElement = element.getChild("ctext");
        
        if (ctextElement != null)
        {
            querySQL += "gender:( \"" + escapeSpecialLuceneCharacters(ctextElement.getText()) + "\" )";
        }
        
        return querySQL;
    }

    private String processEventYearCategory(Element element)
    {
        String querySQL = "";
        Element cmElement = element.getChild("cm");
        
        if (cmElement != null)
        {
            String collectionYear = cmElement.getText();
            querySQL += CaTIES_FormatUtils.formatEqualsYear("eventYear", collectionYear);
        }
        
        return querySQL;
    }
    
    /**
     * Expands an AC9/ACL or NC9/NCL prefixed code into an OR of both prefix variants.
     */
    private String explodeSpecialCodeOptions(String code)
    {
    	String querySQL = "";
    	
    	if (code.startsWith("AC9") ||
    			code.startsWith("ACL"))
    	{
    		// substring(3) keeps everything after the three-character prefix. "ACL55" gives
    		// codePart "55" and the result AC955" || "ACL55, and the caller's surrounding quotes
    		// turn this into two phrases.
    		String codePart = code.substring(3, code.length());
    		querySQL += "AC9" + codePart + "\" || \"" + "ACL" + codePart;
    	}
    	else if (code.startsWith("NC9") ||
    			code.startsWith("NCL"))
    	{
    		String codePart = code.substring(3, code.length());
    		querySQL += "NC9" + codePart + "\" || \"" + "NCL" + codePart;
    	}
    	else
    	{
    		// Any other code passes through unchanged as one phrase.
    		querySQL += code;
    	}
    	
    	return querySQL;
    }
    
    protected String parseLessThan(Element element)
    {
        String querySQL = "";
        Element variableComponentElement = element.getChild("variableComponent");
        String category = variableComponentElement.getText();

        if (category.equals(CONST_AGE_FIELD_KEY))
        {
            Element cmElement = element.getChild("cm");
            
            if (cmElement != null)
            {
                String ageAsString = cmElement.getText();
                Integer ageAsInteger = new Integer(ageAsString);
                // Strict less-than is expressed as an inclusive bracket range ending one below the
                // value, so a cm of 30 gives an upper bound built from 29.
                ageAsInteger = new Integer(ageAsInteger.intValue() - 1);
                
                ageAsString = CaTIES_FormatUtils.formatIntegerAsDigitString(ageAsInteger, "000");
                querySQL += " patientAgeAtEvent:[ 00 TO " + ageAsString + "] ";
            }
        }
        else if (category.startsWith(CONST_EVENT_YEAR_KEY))
        {
            Element cmElement = element.getChild("cm");
            
            if (cmElement != null)
            {
                String collectionYear = cmElement.getText();
                querySQL += CaTIES_FormatUtils.formatLessThanYear("eventYear", collectionYear);
            }
        }
        else
        {
        	// Categories other than Age and Event Year produce no clause. The empty string lets an
        	// enclosing and/or skip it.
        	logger.fatal("Less than element doesn't make sense for component " + category);
        }

        return querySQL;
    }
    
    protected String parseLessThanOrEqualTo(Element element)
    {
        String querySQL = "";
        Element variableComponentElement = element.getChild("variableComponent");
        String category = variableComponentElement.getText();

        if (category.equals(CONST_AGE_FIELD_KEY))
        {
            Element cmElement = element.getChild("cm");
            
            if (cmElement != null)
            {
                String ageAsString = cmElement.getText();
                Integer ageAsInteger = new Integer(ageAsString);
                
                ageAsString = CaTIES_FormatUtils.formatIntegerAsDigitString(ageAsInteger, "000");
                // Inclusive at the given age, so a cm of 30 covers 000 through the formatted 30.
                querySQL += " patientAgeAtEvent:[ 000 TO " + ageAsString + "] ";
            }
        }
        else if (category.startsWith(CONST_EVENT_YEAR_KEY))
        {
            Element cmElement = element.getChild("cm");
            
            if (cmElement != null)
            {
                String collectionYear = cmElement.getText();
                querySQL += CaTIES_FormatUtils.formatLessOrEqualToYear("eventYear", collectionYear);
            }
        }
        else
        {
        	logger.fatal("LTE element doesn't make sense for component " + category);
        }

        return querySQL;
    }
    
    protected String parseGreaterThan(Element element)
    {
        String querySQL = "";
        Element variableComponentElement = element.getChild("variableComponent");
        String category = variableComponentElement.getText();

        if (category.equals(CONST_AGE_FIELD_KEY))
        {
            Element cmElement = element.getChild("cm");
            
            if (cmElement != null)
            {
                String ageAsString = cmElement.getText();
                Integer ageAsInteger = new Integer(ageAsString);
                // Strict greater-than becomes an inclusive range starting one above the value. A
                // cm of 30 gives a lower bound built from 31, and the upper bound is the literal
                // 090.
                ageAsInteger = new Integer(ageAsInteger.intValue() + 1);
                
                ageAsString = CaTIES_FormatUtils.formatIntegerAsDigitString(ageAsInteger, "000");
                querySQL += " patientAgeAtEvent:[" + ageAsString + " TO 090 ] ";
            }
        }
        else if (category.startsWith(CONST_EVENT_YEAR_KEY))
        {
            Element cmElement = element.getChild("cm");
            
            if (cmElement != null)
            {
                String collectionYear = cmElement.getText();
                querySQL += CaTIES_FormatUtils.formatGreaterThanYear("eventYear", collectionYear);
            }
        }
        else
        {    
        	logger.fatal("Greater than element doesn't make sense for component " + category);
        }

        return querySQL;
    }
    
    protected String parseGreaterThanOrEqualTo(Element element)
    {
        String querySQL = "";
        Element variableComponentElement = element.getChild("variableComponent");
        String category = variableComponentElement.getText();

        if (category.equals(CONST_AGE_FIELD_KEY))
        {
            Element cmElement = element.getChild("cm");
            
            if (cmElement != null)
            {
                String ageAsString = cmElement.getText();
                Integer ageAsInteger = new Integer(ageAsString);
                
                ageAsString = CaTIES_FormatUtils.formatIntegerAsDigitString(ageAsInteger, "000");
                // Inclusive lower bound at the given age, with the same literal upper bound as
                // parseGreaterThan.
                querySQL += " patientAgeAtEvent:[" + ageAsString + " TO 090 ] ";
            }
        }
        else if (category.startsWith(CONST_EVENT_YEAR_KEY))
        {
            Element cmElement = element.getChild("cm");
            
            if (cmElement != null)
            {
                String collectionYear = cmElement.getText();
                querySQL += CaTIES_FormatUtils.formatGreaterThanOrEqualToYear("eventYear", collectionYear);
            }
        }
        else
        {    
        	logger.fatal("GTE element doesn't make sense for component " + category);
        }

        return querySQL;
    }
    
    protected String truncate(String srcString, String truncationString)
    {
        // Removes exactly one trailing copy of truncationString, so "a && " becomes "a" while "a
        // && && " keeps one separator. A null srcString is returned as null.
        return (((srcString != null) && (srcString.endsWith(truncationString))) ? (srcString.substring(0, srcString.length() - (truncationString.length()))) : srcString);
    }

	public String getLuceneQueryAsString() {
		return luceneQueryAsString;
	}

	/**
	 * Overwrites the value computed by the constructor; nothing re-derives it from the XML.
	 */
	public void setLuceneQueryAsString(String luceneQueryAsString) {
		this.luceneQueryAsString = luceneQueryAsString;
	}
}
