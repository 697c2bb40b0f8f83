// Stands in for caCORE EVS's DescLogicConceptSearchCriteria: a search of one vocabulary; a term
// ending in "*" matches names by prefix.
package gov.nih.nci.EVS.search;

public class DescLogicConceptSearchCriteria {
    public int limit = Integer.MAX_VALUE;
    public String searchTerm;
    public String vocabularyName;

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setSearchTerm(String searchTerm) {
        this.searchTerm = searchTerm;
    }

    public void setVocabularyName(String vocabularyName) {
        this.vocabularyName = vocabularyName;
    }
}
