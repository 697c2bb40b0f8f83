// Stands in for caCORE EVS's Property: a named value of a concept.
package gov.nih.nci.EVS.bean;

public class Property {
    private final String name;
    private final String value;

    Property(String name, String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }
}
