// Stands in for caCORE EVS's MetaThesaurusConceptSearchCriteria: a search of the concepts that carry
// a UMLS CUI, by a word of their names.
package gov.nih.nci.EVS.search;

public class MetaThesaurusConceptSearchCriteria {
    public int limit = Integer.MAX_VALUE;
    public String searchTerm;

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }
}
