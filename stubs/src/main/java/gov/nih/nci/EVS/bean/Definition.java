// Stands in for caCORE EVS's Definition: a concept's definition and its source.
package gov.nih.nci.EVS.bean;

public class Definition {
    private final String definition;
    private final Source source;

    Definition(String definition, Source source) {
        this.definition = definition;
        this.source = source;
    }

    public String getDefinition() {
        return definition;
    }

    public Source getSource() {
        return source;
    }
}
