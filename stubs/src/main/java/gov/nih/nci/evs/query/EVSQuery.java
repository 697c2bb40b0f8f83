// Stands in for caCORE 3.0's EVSQuery: the one EVS question an ApplicationService.evsSearch answers.
package gov.nih.nci.evs.query;

public interface EVSQuery {
    void searchMetaThesaurus(String searchTerm, int limit, String source, boolean cui, boolean shortResponse, boolean score);

    void getParent(String cui, String vocabularyAbbreviation);

    void getChildren(String cui, String vocabularyAbbreviation);
}
