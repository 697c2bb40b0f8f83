// Stands in for caCORE EVS's Source: a vocabulary source of a concept.
package gov.nih.nci.EVS.bean;

public class Source {
    private final String abbreviation;
    private final String description;

    Source(String abbreviation, String description) {
        this.abbreviation = abbreviation;
        this.description = description;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public String getDescription() {
        return description;
    }
}
