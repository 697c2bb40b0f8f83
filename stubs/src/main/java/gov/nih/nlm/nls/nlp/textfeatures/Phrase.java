// Stand-in for the MMTx type of this name (the NLM's MetaMap Transfer, not served by any registry).
package gov.nih.nlm.nls.nlp.textfeatures;

import java.util.Vector;

/** A phrase of a text, by its offsets, with its candidate concepts, best first. */
public class Phrase implements java.io.Serializable {
    private final int startPos, endPos;
    private final Vector candidateList;

    public Phrase(int startPos, int endPos, Vector candidateList) {
        this.startPos = startPos;
        this.endPos = endPos;
        this.candidateList = candidateList;
    }

    public int getStartPos() { return startPos; }

    public int getEndPos() { return endPos; }

    public Vector getCandidateList() { return candidateList; }
}
