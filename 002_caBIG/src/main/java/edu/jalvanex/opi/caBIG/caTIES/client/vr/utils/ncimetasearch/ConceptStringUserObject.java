package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.ncimetasearch;

/**
 * A concept a search engine found for a phrase: its cui, concept name (cn), semantic type (tui, sty) and
 * rank. Shown by its name.
 */
public class ConceptStringUserObject {
    public String cui;
    public String cn;
    public String tui;
    public String sty;
    public int rank;

    public String toString() {
        return cn;
    }
}
