/*
 * Sends text to a grid-hosted EvsMMTx mapping service as an XML request and turns the XML reply
 * into ranked ConceptStringUserObject results. Each search rebuilds the factory from the handle
 * taken from the mmtxservice.handle system property, creates a fresh service instance, sends the
 * request through processMessage, parses the Concept annotations and then destroys the instance.
 * The handle lives in a static field that each constructor overwrites, so the property must be set
 * before construction. Results are de-duplicated by cui and ordered by descending rank; a failure
 * yields an empty array.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.ncimetasearch;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_JDomUtils;
import edu.jalvanex.opi.caBIG.caTIES.services.caTIES_EvsMMTx.EvsMMTxPortType;
import edu.jalvanex.opi.caBIG.caTIES.services.caTIES_EvsMMTx.service.EvsMMTxServiceGridLocator;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import javax.xml.rpc.Stub;

import org.apache.log4j.Logger;
import org.globus.ogsa.impl.security.Constants;
import org.globus.ogsa.impl.security.authorization.NoAuthorization;
import org.globus.ogsa.utils.GridServiceFactory;
import org.gridforum.ogsi.Factory;
import org.gridforum.ogsi.LocatorType;
import org.gridforum.ogsi.OGSIServiceGridLocator;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

public class NCIMetaSearchEngineGridService implements NCIMetaSearchEngineInterface {

    /* logger */
    private static Logger logger = Logger.getLogger(NCIMetaSearchEngineGridService.class);
    /**
     * Sent as the Limit attribute of every request; defaults to 10.
     */
    private int limit = 10;
    private OGSIServiceGridLocator gridLocator = null;
    private URL handle = null;
    private Factory factory = null;
    private GridServiceFactory gridFactory = null;
    private SAXBuilder saxBuilder = null;
    /**
     * Static, so all instances share whichever handle the most recently constructed instance read.
     */
    private static String caTIEsServiceHandleAsString = null;

    /**
     * Sets the handle property only when it is unset, forces secure mode, then runs three phrase
     * lookups and one single-word lookup, logging each result at debug level.
     */
    public static void main(String[] args){
        System.setProperty("mmtxservice.handle", System.getProperty("mmtxservice.handle", "http://evs-mmtx.example/ogsa/services/caTIES/secure/EvsMMTx"));
        System.setProperty("secure.connection", "true");

        NCIMetaSearchEngineGridService searchEngine = new NCIMetaSearchEngineGridService();

        testPhrase(searchEngine, "obstructive sleep apnea");
        testPhrase(searchEngine, "radical prostatectomy");
        testPhrase(searchEngine, "perineural invasion");

        Object[] r = searchEngine.search("adenocarcinoma");
        for(int i = 0; i < r.length; i++) {
            logger.debug(r[i]);
        }
    }

    public static void testPhrase(NCIMetaSearchEngineGridService searchEngine, String phrase){
        Object[] response = searchEngine.search(phrase);
        logger.debug("Candidates for " + phrase + "\n\n");
        for (int idx = 0;idx < response.length;idx++) {
            // The cast holds because search fills its array only with ConceptStringUserObject
            // values or leaves it empty.
            logger.debug((ConceptStringUserObject) response[idx]);
        }
    }

    public NCIMetaSearchEngineGridService() {
        saxBuilder = new SAXBuilder();
        // do not resolve external entities in service responses
        saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
        saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        // Read at construction only; a later change to the property takes effect once another
        // instance is built.
        caTIEsServiceHandleAsString = (String) (System.getProperties().get("mmtxservice.handle"));
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    /**
     * Always sends a single-sentence request; the steps run as build request, obtain service,
     * send, parse, destroy.
     */
    public Object[] search(String phrase) {

        Object[] response = new Object[0];
        try {
            //build search request
            String requestXML = buildSentenceSearchRequest(limit, phrase);

            initializeGridServiceFactory();
            //create a UMLS mapping service
            LocatorType locator = gridFactory.createService();
            EvsMMTxServiceGridLocator evsMMTxServiceLocator = new EvsMMTxServiceGridLocator();
            EvsMMTxPortType evsMMTxService = evsMMTxServiceLocator.getEvsMMTxPort(locator);

            logger.debug(requestXML);


            // Encryption and the no-authorization setting are applied only when secure.connection
            // equals the exact string "true"; otherwise the stub keeps its defaults.
            if ("true".equals(System.getProperty("secure.connection"))) {
                ((Stub) evsMMTxService)._setProperty(
                        "org.globus.security.secConv.msg.type",
                        Constants.ENCRYPTION);
                ((Stub) evsMMTxService)._setProperty(
                        "org.globus.ogsa.security.authorization",
                        NoAuthorization.getInstance());
            }

            //send search request
            String responseXML = evsMMTxService.processMessage(requestXML);
            logger.debug(responseXML);

            //build search response
            response = buildSearchResponse(phrase, responseXML);

            //destroy search service
            evsMMTxService.destroy();
        } catch (Exception x) {
            x.printStackTrace();
            // Any failure in building, creating, sending or parsing ends here with an empty array.
            response = new Object[0];
        }
        return response;
    }

    /**
     * search()
     * @param phrase String array
     * @param type int
     * @return Object[]
     */
    public Object[] search(String[] phrase, int type) {
        // TYPE_SENTENCE sends only phrase[0] as one sentence, TYPE_SENTENCE_BLOCK sends every
        // element, and any other type sends phrase[0] as a phrase request. Results are built with
        // phrase[0] in every case, so an empty array reaches the inner catch and returns an empty
        // result. The outer catch also absorbs Errors, returning whatever response held at that
        // point.
        Object[] response = new Object[0];
        try {
            try {
                String requestXML;
                if(type == TYPE_SENTENCE)
                    requestXML = buildSentenceSearchRequest(limit, phrase[0]);
                else if (type == TYPE_SENTENCE_BLOCK)
                    requestXML = buildSentenceBlockSearchRequest(limit, phrase);
                else
                    // default fall back
                    requestXML = buildPhraseSearchRequest(limit, phrase[0]);

                initializeGridServiceFactory();
                //create a UMLS mapping service
                LocatorType locator = gridFactory.createService();
                EvsMMTxServiceGridLocator evsMMTxServiceLocator = new EvsMMTxServiceGridLocator();
                EvsMMTxPortType evsMMTxService = evsMMTxServiceLocator.getEvsMMTxPort(locator);

                logger.debug(requestXML);


                if ("true".equals(System.getProperty("secure.connection"))) {
                    ((Stub) evsMMTxService)._setProperty(
                            "org.globus.security.secConv.msg.type",
                            Constants.ENCRYPTION);
                    ((Stub) evsMMTxService)._setProperty(
                            "org.globus.ogsa.security.authorization",
                            NoAuthorization.
                            getInstance());
                }

                //send search request
                String responseXML = evsMMTxService.processMessage(requestXML);

                //build search response
                response = buildSearchResponse(phrase[0], responseXML);


                //destroy search service
                evsMMTxService.destroy();
            } catch (Exception x) {
                x.printStackTrace();
                response = new Object[0];
            }
        } catch (Throwable e) {
        }
        return response;
    }

    /**
     * Rebuilds the locator, handle URL, factory port and GridServiceFactory on every call. A
     * failure is only printed: gridFactory keeps its previous value, null before the first
     * success, so the caller's createService then throws into its own catch.
     */
    private void initializeGridServiceFactory() {
        try {
            gridLocator = new OGSIServiceGridLocator();
            handle = new URL(caTIEsServiceHandleAsString);
            factory = gridLocator.getFactoryPort(handle);
            gridFactory = new GridServiceFactory(factory);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Builds a PhraseRequest root with a Limit attribute and one Phrase child holding the text;
     * for limit 10 the root carries Limit="10". Returns an empty string if serialization fails.
     */
    private String buildPhraseSearchRequest(int limit, String phrase) {
        String requestXML = "";
        Document doc = null;
        Element phraseElement = null;
        Element rootElement = null;

        try {
            doc = new Document(new Element("PhraseRequest"));
            doc.getRootElement().setAttribute("Limit",
                                              new StringBuffer(String.valueOf(limit)).
                                              toString());
            rootElement = doc.getRootElement();
            phraseElement = new Element("Phrase");
            phraseElement.addContent(phrase);
            rootElement.addContent(phraseElement);
            requestXML = CaTIES_JDomUtils.convertDocumentToString(doc, null);

        } catch (Exception x) {
            x.printStackTrace();
            requestXML = "";
        } catch (Throwable e) {
        }
        return requestXML;
    }

    /**
     * Same shape as the phrase request but rooted at SentenceRequest, with a SentenceStartOffset
     * of 0 added before the Sentence element, so it precedes the sentence in the output.
     */
    private String buildSentenceSearchRequest(int limit, String phrase) {
        String requestXML = "";
        Document doc = null;
        Element sentenceStartOffsetElement = null;
        Element sentenceElement = null;

        try {
            doc = new Document(new Element("SentenceRequest"));
            doc.getRootElement().setAttribute("Limit",
                                              new StringBuffer(String.valueOf(limit)).
                                              toString());
            sentenceStartOffsetElement = new Element("SentenceStartOffset");
            sentenceStartOffsetElement.addContent("0");
            sentenceElement = new Element("Sentence");
            sentenceElement.addContent(phrase);

            doc.getRootElement().addContent(sentenceStartOffsetElement);
            doc.getRootElement().addContent(sentenceElement);
            requestXML = CaTIES_JDomUtils.convertDocumentToString(doc, null);
        } catch (Exception x) {
            x.printStackTrace();
            requestXML = "";
        } catch (Throwable e) {
        }
        return requestXML;
    }

    /**
     * Concatenates one serialized SentenceRequest per element, each followed by a newline, between
     * literal SentenceRequestBlock tags; an empty array yields just the opening and closing tags.
     */
    private String buildSentenceBlockSearchRequest(int limit, String[] sentences) {
        String requestXML = "";

        try {
            requestXML = "<SentenceRequestBlock>\n";
            for (int i = 0; i < sentences.length; i++) {
                requestXML += buildSentenceSearchRequest(limit, sentences[i]) +
                        "\n";
            }
            requestXML += "</SentenceRequestBlock>\n";
        } catch (Exception x) {
            x.printStackTrace();
            requestXML = "";
        } catch (Throwable e) {
        }
        return requestXML;
    }

    /**
     * Selects every Annotation element with AnnotationType='Concept' at any depth, copies its cui,
     * cn, tui, sty and rank attributes, and passes the objects through two TreeSets: the first
     * keeps one object per cui, the second orders them by rank.
     */
    private Object[] buildSearchResponse(String phrase, String responseXML) {
        Object[] response = new Object[0];
        try {
            Document doc = saxBuilder.build(new
                                            ByteArrayInputStream(responseXML.getBytes()));
            String expression = "//Annotation[@AnnotationType='Concept']";
            XPath xpath = XPath.newInstance(expression);
            List results = xpath.selectNodes(doc);

            //build result set and eliminate duplicates
            TreeSet uniqueResults = new TreeSet(uniqueComparator);
            Iterator iterator = results.iterator();
            while (iterator.hasNext()) {
                Element conceptElement = (Element) iterator.next();
                ConceptStringUserObject conceptObject = new
                        ConceptStringUserObject();
                conceptObject.cui = getAttributeAsString(conceptElement, "cui");
                conceptObject.cn = getAttributeAsString(conceptElement, "cn");
                conceptObject.tui = getAttributeAsString(conceptElement, "tui");
                conceptObject.sty = getAttributeAsString(conceptElement, "sty");
                conceptObject.rank = getAttributeAsInteger(conceptElement,
                        "rank");
                uniqueResults.add(conceptObject);
            }
            if (uniqueResults.size() > 0) {
                //sort results by ranking
                TreeSet rankedUniqueResults = new TreeSet(rankedComparator);
                rankedUniqueResults.addAll(uniqueResults);
                response = new Object[rankedUniqueResults.size()];
                int responseIndex = 0;
                Iterator iterator1 = rankedUniqueResults.iterator();
                while (iterator1.hasNext()) {
                    response[responseIndex++] = iterator1.next();
                }
                return response;
            } else {
                return response;
            }
        } catch (Exception x) {
            x.printStackTrace();
            response = new Object[0];
        }
        return response;
    }

    /**
     * A missing attribute reads as the empty string, so uniqueComparator can call compareTo on cui
     * without a null.
     */
    private String getAttributeAsString(Element element, String attributeName) {
        return (element.getAttribute(attributeName) != null) ?
                element.getAttribute(attributeName).getValue() : "";
    }

    /**
     * Returns -1 when the attribute is missing, since getAttribute then gives null and the
     * dereference throws, or when its value is not an integer.
     */
    private int getAttributeAsInteger(Element element, String attributeName) {
        int result = -1;

        try {
            result = element.getAttribute(attributeName).getIntValue();
        } catch (Exception x) {
            result = -1;
        } catch (Throwable e) {
        }
        return result;
    }

    /**
     * Orders by cui alone, so two concepts with the same cui count as one; concepts lacking a cui
     * share the empty-string key and collapse into one.
     */
    private Comparator uniqueComparator = new Comparator() {
        public int compare(Object o1, Object o2) {
            return ( (ConceptStringUserObject) o1).cui.compareTo( ( (
                    ConceptStringUserObject) o2).cui);
        }

        public boolean equals(Object o) {
            return false;
        }
    };

    // never reports equality so that concepts of equal rank are all kept
    private Comparator rankedComparator = new Comparator() {
        // Subtracting o1's rank from o2's puts higher ranks first: with o1 at rank 3 and o2 at
        // rank 7 the result is 4, placing o1 after o2.
        public int compare(Object o1, Object o2) {
            int result = ( (ConceptStringUserObject) o2).rank -
                         ( (ConceptStringUserObject) o1).rank;
            return (result == 0) ? -1 : result;
        }

        public boolean equals(Object o) {
            return false;
        }
    };


    /**
     * Values for the type argument of search(String[], int); any value other than 1 or 2,
     * TYPE_PHRASE included, selects the phrase request.
     */
    public static final int TYPE_PHRASE = 0;
    public static final int TYPE_SENTENCE = 1;
    public static final int TYPE_SENTENCE_BLOCK = 2;
}
