// Stands in for caCORE EVS's MetaThesaurusConcept: the concepts of the stand-in's terminology file
// (see Concept) that carry a UMLS CUI, searched by a word of their names.
package gov.nih.nci.EVS.bean;

import gov.nih.nci.EVS.search.MetaThesaurusConceptSearchCriteria;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MetaThesaurusConcept extends Concept {
    public Concept[] search(MetaThesaurusConceptSearchCriteria criteria) {
        List<Concept> found = new ArrayList<Concept>();
        for (String[] row : terminology)
            if (found.size() < criteria.limit && row[4].length() > 0
                    && Arrays.asList(row[2].toLowerCase().split(" ")).contains(criteria.searchTerm.toLowerCase())) {
                MetaThesaurusConcept concept = new MetaThesaurusConcept();
                concept.row = row;
                found.add(concept);
            }
        return found.toArray(new Concept[found.size()]);
    }
}
