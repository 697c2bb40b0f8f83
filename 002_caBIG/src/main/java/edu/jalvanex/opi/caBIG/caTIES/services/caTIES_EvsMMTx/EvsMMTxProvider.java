/*
 * An OGSA operation provider that serves processMessage with one MMTxAPI instance created in the
 * constructor and shared by every call. Of the grid callbacks, only initialize, which keeps the
 * service base, and postCreate, which registers annotated service data with that base, do
 * anything; postCreate therefore relies on initialize having run first. processMessage parses the
 * request, picks a path by the root element's name, and collects every Annotation into one
 * AnnotationSet. It then returns that set serialized as a string.
 */
package edu.jalvanex.opi.caBIG.caTIES.services.caTIES_EvsMMTx;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_JDomUtils;

import gov.nih.nlm.nls.mmtx.MMTxAPI;
import gov.nih.nlm.nls.nlp.textfeatures.Candidate;
import gov.nih.nlm.nls.nlp.textfeatures.Phrase;

import java.io.StringReader;
import java.rmi.RemoteException;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.xml.namespace.QName;

import org.globus.ogsa.GridContext;
import org.globus.ogsa.GridServiceBase;
import org.globus.ogsa.GridServiceCallback;
import org.globus.ogsa.GridServiceException;
import org.globus.ogsa.OperationProvider;
import org.globus.ogsa.impl.core.service.ServiceDataAnnotation;
import org.gridforum.ogsi.FaultType;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;

/**
 * Plugs MMTx into the OGSA grid service. processMessage maps the text of a SentenceRequest, a
 * SentenceRequestBlock of them or a PhraseRequest to concepts, and answers one Concept Annotation per
 * candidate: at most Limit candidates for each phrase, with the phrase's offsets (a sentence's counted
 * from its SentenceStartOffset).
 */
public class EvsMMTxProvider implements OperationProvider, GridServiceCallback {

    /**
     * The one operation this provider exposes, under the EvsMMTx namespace.
     */
    public static QName[] operations = {
        new QName("http://opi.jalvanex.edu/caBIG/caTIES/services/caTIES_EvsMMTx", "processMessage")
    };

    private GridServiceBase base;
    private MMTxAPI mmtx;

    /**
     * A failure to build MMTxAPI makes the constructor throw RemoteException with only the
     * message, so the provider cannot exist without MMTx.
     */
    public EvsMMTxProvider() throws RemoteException {
        try {
            mmtx = new MMTxAPI();
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }

    public QName[] getOperations() {
        return operations;
    }

    public void initialize(GridServiceBase base) throws GridServiceException {
        this.base = base;
    }

    public void preCreate(GridServiceBase base) throws GridServiceException {
    }

    /**
     * Uses the base saved by initialize; if postCreate ran without it, base would be null and this
     * call would throw NullPointerException.
     */
    public void postCreate(GridContext context) throws GridServiceException {
        ServiceDataAnnotation.setupServiceData(this, base.getServiceDataSet());
    }

    public void activate(GridContext context) throws GridServiceException {
    }

    public void deactivate(GridContext context) throws GridServiceException {
    }

    public void preDestroy(GridContext context) throws GridServiceException {
    }

    public String processMessage(String value) throws RemoteException, FaultType {
        try {
            // A new SAXBuilder is made for each call. Malformed XML throws here and reaches the
            // catch below.
            Element request = new SAXBuilder().build(new StringReader(value)).getRootElement();
            Element annotations = new Element("AnnotationSet");
            if (request.getName().equals("PhraseRequest")) {
                // A PhraseRequest uses a start of 0, so StartNode and EndNode are MMTx's phrase
                // positions as given.
                annotate(annotations, request, 0, mmtx.processPhrase(request.getChildText("Phrase")));
            } else {
                // The XPath "//SentenceRequest" searches the whole document, so nested
                // SentenceRequests are found at any depth. Any root other than PhraseRequest or
                // SentenceRequestBlock is treated as a single SentenceRequest and needs Sentence
                // and SentenceStartOffset children.
                List sentences = request.getName().equals("SentenceRequestBlock")
                    ? XPath.newInstance("//SentenceRequest").selectNodes(request) : java.util.Collections.singletonList(request);
                for (Iterator i = sentences.iterator(); i.hasNext();) {
                    Element sentence = (Element) i.next();
                    // A missing or non-numeric SentenceStartOffset makes Long.parseLong throw
                    // NumberFormatException, which fails the whole request.
                    long start = Long.parseLong(sentence.getChildTextTrim("SentenceStartOffset"));
                    Vector phrases = mmtx.processSentence(sentence.getChildText("Sentence"));
                    for (Iterator p = phrases.iterator(); p.hasNext();) {
                        // The sentence element is passed on, so a block's sentences each use their
                        // own Limit attribute, not the block's.
                        annotate(annotations, sentence, start, (Phrase) p.next());
                    }
                }
            }
            // Requests with no phrases or no candidates still return an AnnotationSet, just an
            // empty one.
            return CaTIES_JDomUtils.convertDocumentToString(new Document(annotations), null);
        } catch (Exception x) {
            // Every failure becomes a RemoteException whose message holds the full request text,
            // with the cause kept.
            throw new RemoteException("Cannot map " + value, x);
        }
    }

    /** One Annotation for each of the phrase's first Limit candidates (all of them without a Limit). */
    private void annotate(Element annotations, Element request, long start, Phrase phrase) {
        // Limit is read from the request element each time; "2" with five candidates gives two
        // annotations, and "0" gives none.
        String limit = request.getAttributeValue("Limit");
        Vector candidates = phrase.getCandidateList();
        // Limit is parsed on every pass, so a non-numeric Limit throws NumberFormatException on
        // the first check and the request fails.
        for (int i = 0; i < candidates.size() && (limit == null || i < Integer.parseInt(limit)); i++) {
            Candidate candidate = (Candidate) candidates.get(i);
            Element annotation = new Element("Annotation");
            annotation.setAttribute("AnnotationType", "Concept");
            // Offsets are shifted by the sentence start: with a start of 120 and phrase positions
            // 4 and 11, StartNode is 124 and EndNode is 131.
            annotation.setAttribute("StartNode", String.valueOf(start + phrase.getStartPos()));
            annotation.setAttribute("EndNode", String.valueOf(start + phrase.getEndPos()));
            annotation.setAttribute("cui", candidate.getCUI());
            annotation.setAttribute("cn", candidate.getConcept());
            annotation.setAttribute("tui", candidate.getTUI());
            annotation.setAttribute("sty", candidate.getSemanticType());
            // rank holds the candidate's score as written by String.valueOf.
            annotation.setAttribute("rank", String.valueOf(candidate.getScore()));
            annotations.addContent(annotation);
        }
    }
}
