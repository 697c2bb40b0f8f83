/*
 * Offers static lookups of a text against two remote back ends. searchMMTX serializes the string
 * to an HTTP servlet through sendObject, reads back one serialized object, and turns each
 * Candidate of the returned Phrase into a CandidateUserObject. searchRMI queries the MetaThesaurus
 * bean API and wraps each Concept in a ConceptUserObject. The static limit is shared by every
 * caller and read only by searchRMI, so setLimit affects all later searchRMI calls. Both searches
 * return an empty array rather than null on empty input or failure.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.ncimetasearch;

import gov.nih.nci.EVS.bean.Concept;
import gov.nih.nci.EVS.bean.MetaThesaurusConcept;
import gov.nih.nci.EVS.search.MetaThesaurusConceptSearchCriteria;
import gov.nih.nlm.nls.nlp.textfeatures.Candidate;
import gov.nih.nlm.nls.nlp.textfeatures.Phrase;

import java.io.EOFException;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.Vector;

import org.apache.log4j.Logger;

public class NCIMetaSearchEngine {
    
	/* logger */
	private static Logger logger = 
		Logger.getLogger(NCIMetaSearchEngine.class);

    // The MMTx servlet's address; the setting mmtx.service.url points it elsewhere.
    private static final String serverURLStr = System.getProperty("mmtx.service.url", "http://mmtx-server.example:82/IPViewer/servlet/MMTxService");

    public static void setLimit(int limit){
        NCIMetaSearchEngine.limit = limit;
    }

    /**
     * Defaults to 10; being static, one value serves every caller of searchRMI.
     */
    static int limit = 10;
        
    /**
     * Writes the serialized object as the request body and returns the single object deserialized
     * from the reply. The request is fully written and closed before the reply stream is opened.
     * Returns null when the connection or the write fails, and also when reading fails; an
     * EOFException, as from an empty reply, is swallowed without a stack trace.
     */
    public static Object sendObject(Object obj) {
        ObjectOutputStream objOut = null;
        ObjectInputStream objIn = null;
        java.io.InputStream in = null;
        URLConnection conn = null;
        Object inObject = null;
        URL mmtxService = null;
        try {
            mmtxService = new URL(serverURLStr);
            conn = mmtxService.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            objOut = new java.io.ObjectOutputStream(conn.getOutputStream());
            objOut.writeObject(obj);
            objOut.flush();
            objOut.close();
        }catch(IOException ex){
            ex.printStackTrace();
            return null;
        }
        try {
            // Overrides class resolution so the reply deserializes only classes whose names pass
            // isResponseClass; any other class, or any other proxy interface, aborts the read with
            // InvalidClassException, which the catch below turns into a null result.
            objIn = new java.io.ObjectInputStream(in = conn.getInputStream()) {
                protected Class resolveClass(ObjectStreamClass desc)
                        throws IOException, ClassNotFoundException {
                    if (!isResponseClass(desc.getName()))
                        throw new InvalidClassException(desc.getName(), "unexpected class in response");
                    return super.resolveClass(desc);
                }

                protected Class resolveProxyClass(String[] interfaces)
                        throws IOException, ClassNotFoundException {
                    for (int i = 0; i < interfaces.length; i++) {
                        if (!isResponseClass(interfaces[i]))
                            throw new InvalidClassException(interfaces[i], "unexpected class in response");
                    }
                    return super.resolveProxyClass(interfaces);
                }
            };
            inObject = objIn.readObject();
            objIn.close();
        }catch(Exception ex){
            if (!(ex instanceof EOFException))
                ex.printStackTrace();
        }finally{
            if (in != null) {
                try {
                    in.close();
                }catch(IOException ex){
                }
            }
        }
        return inObject;
    }

    /**
     * Accepts names in the gov.nih.nlm.nls., java.lang., java.util. and java.math. packages. Array
     * names are first stripped of their leading '[' characters: a primitive array such as "[[I"
     * passes outright, and "[Ljava.lang.String;" is reduced to "java.lang.String" by dropping the
     * L and the trailing semicolon before the prefix test.
     */
    private static boolean isResponseClass(String name) {
        int dims = 0;
        while (dims < name.length() && name.charAt(dims) == '[')
            dims++;
        if (dims > 0) {
            String element = name.substring(dims);
            if (!element.startsWith("L"))
                return true;
            name = element.substring(1, element.length() - 1);
        }
        return name.startsWith("gov.nih.nlm.nls.")
                || name.startsWith("java.lang.")
                || name.startsWith("java.util.")
                || name.startsWith("java.math.");
    }
    
    public static Object[] searchMMTX(String str) {
        if(str == null || str.length() == 0) {
            return new Object[0];
        }                
        
        // A reply of any type other than Phrase, or null from a failed exchange, is logged and
        // yields an empty array.
        Object o = sendObject(str);
        if(o == null || !(o instanceof Phrase)) {
            logger.fatal("SearchMMTx:no results returned");
            return new Object[0];
        }
        
        Phrase results = (Phrase)o;
        Vector v = results.getCandidateList();
        CandidateUserObject[] cuo = new CandidateUserObject[v.size()];
        int i = 0;
        Iterator it = v.iterator();
        while(it.hasNext()) {
            cuo[i] = new CandidateUserObject((Candidate)it.next());
            i++;
        }
        return cuo;
    }
    
    public static Object[] searchRMI(String str) {
        if(str == null || str.length() == 0) {
            return new Object[0];
        }

        MetaThesaurusConceptSearchCriteria mtsc = new MetaThesaurusConceptSearchCriteria();
        MetaThesaurusConcept mtc = new MetaThesaurusConcept();
        mtsc.setSearchTerm(str);
        mtsc.setLimit(limit);
        try {
            
            Concept[] concepts = mtc.search(mtsc);
            ConceptUserObject[] cuo = new ConceptUserObject[concepts.length];
            for(int i = 0; i < concepts.length; i++) {
                cuo[i] = new ConceptUserObject(concepts[i]);                
            }
            return cuo;
        }catch(Exception e) {
            logger.fatal("SearchRMI:Exception thrown:" + e.getMessage());
            return new Object[0];
        }
    }
}
