// Stands in for caCORE EVS's SemanticType: a UMLS semantic type, shown by its name.
package gov.nih.nci.EVS.bean;

public class SemanticType {
    private final String name;

    SemanticType(String name) {
        this.name = name;
    }

    public String toString() {
        return name;
    }
}
