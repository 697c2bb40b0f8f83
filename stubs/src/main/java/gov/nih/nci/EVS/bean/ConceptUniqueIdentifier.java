// Stands in for caCORE EVS's ConceptUniqueIdentifier: a concept's UMLS CUI.
package gov.nih.nci.EVS.bean;

public class ConceptUniqueIdentifier {
    private final String cui;

    ConceptUniqueIdentifier(String cui) {
        this.cui = cui;
    }

    public boolean isUMLS() {
        return true;
    }

    public String getCUI() {
        return cui;
    }

    public String getType() {
        return "UMLS_CUI";
    }
}
