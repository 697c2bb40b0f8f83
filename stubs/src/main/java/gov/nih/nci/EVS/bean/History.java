// Stands in for caCORE EVS's History: ancestors and descendants by the parent links of the stand-in's
// terminology file (see Concept), and each concept's recorded edit actions. The file keeps no dated
// versions, so the baseline and compare dates select nothing.
package gov.nih.nci.EVS.bean;

import java.util.ArrayList;
import java.util.List;

public class History {
    static List<String> ancestors(String vocabulary, String code) {
        List<String> ancestors = new ArrayList<String>();
        for (String parent : Concept.list(Concept.find(vocabulary, 1, code)[3])) {
            ancestors.add(parent);
            ancestors.addAll(ancestors(vocabulary, parent));
        }
        return ancestors;
    }

    public String[] getAncestors(String vocabulary, String code, boolean atBaseline, String baseline, String compare) {
        List<String> ancestors = ancestors(vocabulary, code);
        return ancestors.toArray(new String[ancestors.size()]);
    }

    public String[] getDescendants(String vocabulary, String code, boolean atBaseline, String baseline, String compare) {
        List<String> descendants = new ArrayList<String>();
        for (String[] row : Concept.terminology)
            if (row[0].equals(vocabulary) && ancestors(vocabulary, row[1]).contains(code))
                descendants.add(row[1]);
        return descendants.toArray(new String[descendants.size()]);
    }

    public String[] getConceptEditAction(String vocabulary, String code) {
        List<String> actions = Concept.list(Concept.find(vocabulary, 1, code)[9]);
        return actions.toArray(new String[actions.size()]);
    }
}
