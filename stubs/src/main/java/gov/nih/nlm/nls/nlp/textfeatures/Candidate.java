// Stand-in for the MMTx type of this name (the NLM's MetaMap Transfer, not served by any registry).
package gov.nih.nlm.nls.nlp.textfeatures;

/** A concept that a phrase may map to, with a score up to 1000. */
public class Candidate implements java.io.Serializable {
    private final String cui, concept, tui, semanticType;
    private final int score;

    public Candidate(String cui, String concept, String tui, String semanticType, int score) {
        this.cui = cui;
        this.concept = concept;
        this.tui = tui;
        this.semanticType = semanticType;
        this.score = score;
    }

    public String getCUI() { return cui; }

    public String getConcept() { return concept; }

    public String getTUI() { return tui; }

    public String getSemanticType() { return semanticType; }

    public int getScore() { return score; }
}
