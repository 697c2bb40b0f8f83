// Stands in for caCORE 3.0's EVSQueryImpl: records the question (see EVSQuery) for the stand-in's
// ApplicationService to answer.
package gov.nih.nci.evs.query;

public class EVSQueryImpl implements EVSQuery {
    /** "search", "parents" or "children". */
    public String operation;
    public String term;
    public int limit = Integer.MAX_VALUE;

    public void searchMetaThesaurus(String searchTerm, int limit, String source, boolean cui, boolean shortResponse, boolean score) {
        operation = "search";
        term = searchTerm;
        this.limit = limit;
    }

    public void getParent(String cui, String vocabularyAbbreviation) {
        operation = "parents";
        term = cui;
    }

    public void getChildren(String cui, String vocabularyAbbreviation) {
        operation = "children";
        term = cui;
    }
}
