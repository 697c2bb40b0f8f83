// Stands in for caCORE 3.0's ApplicationService, the client of the caCORE server: it answers EVS
// queries here, from the EVS stand-in's terminology (gov.nih.nci.EVS.bean.Concept: vocabulary|code|name|
// parent codes|CUI|...), with the concepts that have a CUI.
package gov.nih.nci.system.applicationservice;

import gov.nih.nci.EVS.bean.Concept;
import gov.nih.nci.evs.domain.MetaThesaurusConcept;
import gov.nih.nci.evs.query.EVSQuery;
import gov.nih.nci.evs.query.EVSQueryImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ApplicationService {
    private final List<String[]> concepts = new ArrayList<String[]>();

    private ApplicationService() {
        for (String[] c : Concept.terminology)
            if (c[4].length() > 0)
                concepts.add(c);
    }

    /** The service at the URL; the stand-in answers here whatever the URL. */
    public static ApplicationService getRemoteInstance(String url) {
        return new ApplicationService();
    }

    /**
     * The concepts whose name holds the search term (any case), or the parents or children of the concept
     * with the CUI.
     */
    public List evsSearch(EVSQuery query) throws Exception {
        EVSQueryImpl q = (EVSQueryImpl) query;
        String[] concept = null;
        for (String[] c : concepts)
            concept = c[4].equals(q.term) ? c : concept;
        List<MetaThesaurusConcept> found = new ArrayList<MetaThesaurusConcept>();
        for (String[] c : concepts) {
            boolean match = q.operation.equals("search") ? c[2].toLowerCase().contains(q.term.toLowerCase())
                    : concept != null && (q.operation.equals("parents") ? Arrays.asList(concept[3].split(",")).contains(c[1])
                            : Arrays.asList(c[3].split(",")).contains(concept[1]));
            if (match && found.size() < q.limit)
                found.add(new MetaThesaurusConcept(c[4], c[2]));
        }
        return found;
    }
}
