/*
 * Searches the NCI MetaThesaurus through a remote ApplicationService and wraps each
 * MetaThesaurusConcept found in a MetaThesaurusConceptUserObject. getParentTreeNodes builds a
 * Swing tree fragment for a concept: one node per parent in the NCI04 vocabulary, each filled with
 * that parent's children. Every call obtains a remote service instance and issues one or more
 * EVSQuery searches through evsSearch.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.ncimetasearch;

import gov.nih.nci.evs.domain.MetaThesaurusConcept;
import gov.nih.nci.evs.query.EVSQuery;
import gov.nih.nci.evs.query.EVSQueryImpl;
import gov.nih.nci.system.applicationservice.ApplicationService;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.apache.log4j.Logger;

/**
 * NCIMetaSearchEngineMetaThesaurusService
 * Searches the NCI MetaThesaurus (searches all NCI and sources )
 * @todo change to another Factory...
 */
public class NCIMetaSearchEngineMetaThesaurusService implements NCIMetaSearchEngineInterface{
    /* logger */
    private static Logger logger = Logger.getLogger(NCIMetaSearchEngineMetaThesaurusService.class);
    /**
     * Passed as the result limit of each MetaThesaurus query; defaults to 10.
     */
    private int limit=10;
    public NCIMetaSearchEngineMetaThesaurusService() {
    }
    public void setLimit(int limit){
        this.limit = limit;
    }
    public Object[] search(String phrase){
        if(phrase == null || phrase.length() == 0)
            return new Object[0];

                ApplicationService evsService = ApplicationService.getRemoteInstance("http://cabio.nci.nih.gov/cacore30/server/HTTPServer");
                EVSQuery query = new EVSQueryImpl();
                // Only the phrase and the limit vary between calls; the remaining arguments are
                // fixed.
                query.searchMetaThesaurus(phrase,limit, "*", false, false, true);

                List concepts = null;
                try{
                            concepts = evsService.evsSearch(query);
                 }
                 catch(Exception ex){
                           ex.printStackTrace();
                 }
                 // concepts stays null when evsSearch threw; the exception has then been printed
                 // and an empty array is returned.
                 if(concepts != null){
                    MetaThesaurusConceptUserObject[] cuo = new MetaThesaurusConceptUserObject[concepts.size()];

                    for(int i = 0; i < concepts.size(); i++) {
                        cuo[i] = new MetaThesaurusConceptUserObject((MetaThesaurusConcept)concepts.get(i));
                    }
                    return cuo;
                    }
                    else
                        return new Object[0];
                }

    /**
     * Issues one parent query plus one child query per parent, so a concept with three parents
     * costs four remote searches. Each returned node holds a parent and has that parent's children
     * as its child nodes. If a search throws, the returned list holds the parents already
     * completed plus the one being filled when the failure hit.
     */
    public List getParentTreeNodes(String cui) {
                ApplicationService evsService = ApplicationService.getRemoteInstance("http://cabio.nci.nih.gov/cacore30/server/HTTPServer");
                String vocabName = "NCI_Thesaurus";
                String vocabAbbr = "NCI04";
                EVSQuery query = new EVSQueryImpl();
                query.getParent(cui, vocabAbbr);
                List parents = new ArrayList();
                List result=null;
                try{
                    result = evsService.evsSearch(query);
                    if(result != null) {
                        logger.debug(new StringBuffer(String.valueOf(result.size())).toString());
                        for(int i = 0; i < result.size(); i++) {
                            MetaThesaurusConcept parent = (MetaThesaurusConcept)result.get(i);
                            DefaultMutableTreeNode pnode = new DefaultMutableTreeNode(new MetaThesaurusConceptUserObject(parent));
                            parents.add(pnode);

                            query = new EVSQueryImpl();
                            query.getChildren(parent.getCui(), vocabAbbr);
                            List result2 = evsService.evsSearch(query);

                            for(int j = 0; j < result2.size(); j++)
                                pnode.add(new DefaultMutableTreeNode(new MetaThesaurusConceptUserObject((MetaThesaurusConcept) result2.get(j))));
                        }
                        return parents;
                    }
                }
                        catch(Exception ex){
                                   ex.printStackTrace();

                           }
                        return parents;
            }

    /**
     * Runs the adenocarcinoma search twice, then for each hit fetches its parent tree and logs how
     * many parents came back.
     */
    public static void main(String[] args) {
        NCIMetaSearchEngineMetaThesaurusService s = new NCIMetaSearchEngineMetaThesaurusService();
        s.search("adenocarcinoma");

        Object[] r = s.search("adenocarcinoma");
        new JTree();
        for(int i = 0; i < r.length; i++) {
            logger.debug(r[i]);
            List parents = s.getParentTreeNodes(((caTIES_EVSConcept)r[i]).getCUI());
            logger.debug(new StringBuffer(String.valueOf(parents.size())).toString());
        }
    }
}
