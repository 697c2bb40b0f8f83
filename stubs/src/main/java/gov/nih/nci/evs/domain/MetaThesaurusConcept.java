// Stands in for caCORE 3.0's EVS domain MetaThesaurusConcept: a concept of the stand-in's
// terminology file (see gov.nih.nci.system.applicationservice.ApplicationService), by its CUI and name.
package gov.nih.nci.evs.domain;

public class MetaThesaurusConcept {
    private final String cui;
    private final String name;

    public MetaThesaurusConcept(String cui, String name) {
        this.cui = cui;
        this.name = name;
    }

    public String getCui() {
        return cui;
    }

    public String getName() {
        return name;
    }
}
