// Stands in for caCORE EVS's DescLogicConcept: concepts of a description-logic vocabulary (the NCI
// Thesaurus) and their parent/child links, from the stand-in's terminology file (see Concept).
package gov.nih.nci.EVS.bean;

import gov.nih.nci.EVS.search.DescLogicConceptSearchCriteria;

import java.util.ArrayList;
import java.util.List;

public class DescLogicConcept extends Concept {
    static DescLogicConcept of(String[] row) {
        if (row == null)
            return null;
        DescLogicConcept concept = new DescLogicConcept();
        concept.row = row;
        return concept;
    }

    public Concept[] search(DescLogicConceptSearchCriteria criteria) {
        String term = criteria.searchTerm.toLowerCase();
        boolean prefix = term.endsWith("*");
        term = prefix ? term.substring(0, term.length() - 1) : term;
        List<Concept> found = new ArrayList<Concept>();
        for (String[] row : terminology)
            if (found.size() < criteria.limit && row[0].equals(criteria.vocabularyName)
                    && (prefix ? row[2].toLowerCase().startsWith(term) : row[2].equalsIgnoreCase(term)))
                found.add(of(row));
        return found.toArray(new Concept[found.size()]);
    }

    public DescLogicConcept getConceptByName(DescLogicConceptSearchCriteria criteria) {
        return of(find(criteria.vocabularyName, 2, criteria.searchTerm));
    }

    public Property[] getPropertiesByConceptName(String vocabulary, String conceptName) {
        DescLogicConcept concept = of(find(vocabulary, 2, conceptName));
        List<Property> properties = new ArrayList<Property>();
        properties.add(new Property("Preferred_Name", concept.getName()));
        properties.add(new Property("code", concept.getConceptCode()));
        if (concept.getConceptUniqueIdentifier() != null)
            properties.add(new Property("UMLS_CUI", concept.getConceptUniqueIdentifier().getCUI()));
        for (SemanticType type : concept.getSemanticTypes())
            properties.add(new Property("Semantic_Type", type.toString()));
        for (Definition definition : concept.getDefinitions())
            properties.add(new Property("DEFINITION", definition.getDefinition()));
        return properties.toArray(new Property[properties.size()]);
    }

    public boolean isRetired(String vocabulary, String code) {
        return Boolean.parseBoolean(find(vocabulary, 1, code)[8]);
    }

    public boolean isSubConcept(String vocabulary, String childName, String rootName) {
        String root = find(vocabulary, 2, rootName)[1];
        return History.ancestors(vocabulary, find(vocabulary, 2, childName)[1]).contains(root);
    }

    /**
     * The inverse and direct flags are ignored here, so only the immediate children (rows that
     * list this code among their parents) come back even when direct is false, which in EVS asks
     * for all descendants.
     */
    public String[] getSubConcepts(String vocabulary, String conceptName, Boolean inverse, Boolean direct) {
        String code = find(vocabulary, 2, conceptName)[1];
        List<String> names = new ArrayList<String>();
        for (String[] row : terminology)
            if (row[0].equals(vocabulary) && list(row[3]).contains(code))
                names.add(row[2]);
        return names.toArray(new String[names.size()]);
    }

    /**
     * In the same way, only the immediate parents come back here, whatever direct says.
     */
    public String[] getSuperConcepts(String vocabulary, String conceptName, Boolean inverse, Boolean direct) {
        List<String> names = new ArrayList<String>();
        for (String code : list(find(vocabulary, 2, conceptName)[3]))
            names.add(find(vocabulary, 1, code)[2]);
        return names.toArray(new String[names.size()]);
    }
}
