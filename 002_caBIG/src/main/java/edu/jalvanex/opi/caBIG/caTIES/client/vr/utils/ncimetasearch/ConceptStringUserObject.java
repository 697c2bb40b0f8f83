package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.ncimetasearch;

/**
 * A concept a search engine found for a phrase: its cui, concept name (cn), semantic type (tui, sty) and
 * rank, and whether the text names it negated. Shown by its name.
 */
public class ConceptStringUserObject implements caTIES_EVSConcept {
    public String cui;
    public String cn;
    public String tui;
    public String sty;
    public int rank;
    public boolean negated;

    public ConceptStringUserObject() {
    }

    public ConceptStringUserObject(String cn, String cui) {
        this.cn = cn;
        this.cui = cui;
    }

    public String getCUI() {
        return cui;
    }

    public boolean isNegated() {
        return negated;
    }

    public String toString() {
        return cn;
    }
}
