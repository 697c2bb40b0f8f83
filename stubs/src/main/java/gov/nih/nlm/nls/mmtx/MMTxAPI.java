// Stand-in for MMTx's API (the NLM's MetaMap Transfer, not served by any registry): maps text to the concepts
// of a small terminology file, terminology.txt beside this class (CUI|TUI|semantic type|name|synonyms...).
package gov.nih.nlm.nls.mmtx;

import gov.nih.nlm.nls.nlp.textfeatures.Candidate;
import gov.nih.nlm.nls.nlp.textfeatures.Phrase;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MMTxAPI {
    private static final Pattern WORD = Pattern.compile("[A-Za-z0-9]+");

    /** Each term (a concept's name or synonym) as its lower-case words, with the concept's fields. */
    private final List<String[]> terms = new ArrayList<String[]>();
    private final List<String[]> concepts = new ArrayList<String[]>();

    public MMTxAPI() throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(
            MMTxAPI.class.getResourceAsStream("terminology.txt"), "UTF-8"));
        for (String line; (line = in.readLine()) != null;) {
            if (line.startsWith("#") || line.trim().length() == 0) {
                continue;
            }
            String[] fields = line.split("\\|");
            for (int i = 3; i < fields.length; i++) {
                terms.add(words(fields[i]).toArray(new String[0]));
                concepts.add(fields);
            }
        }
        in.close();
    }

    /**
     * The phrases of a sentence that name concepts: from each word on, the longest run of words that is a
     * term. Its candidates are the concepts with that term, scored 1000.
     */
    public Vector processSentence(String sentence) {
        List<int[]> spans = new ArrayList<int[]>();
        List<String> words = new ArrayList<String>();
        for (Matcher m = WORD.matcher(sentence); m.find();) {
            spans.add(new int[] { m.start(), m.end() });
            words.add(m.group().toLowerCase());
        }
        Vector phrases = new Vector();
        for (int w = 0; w < words.size();) {
            int longest = 0;
            for (String[] term : terms) {
                if (term.length > longest && w + term.length <= words.size()
                    && words.subList(w, w + term.length).equals(Arrays.asList(term))) {
                    longest = term.length;
                }
            }
            if (longest == 0) {
                w++;
                continue;
            }
            Vector candidates = new Vector();
            for (int t = 0; t < terms.size(); t++) {
                if (Arrays.asList(terms.get(t)).equals(words.subList(w, w + longest))) {
                    add(candidates, concepts.get(t), 1000);
                }
            }
            phrases.add(new Phrase(spans.get(w)[0], spans.get(w + longest - 1)[1], candidates));
            w += longest;
        }
        return phrases;
    }

    /**
     * The candidates of a whole phrase: every concept with a term sharing a word with it, scored by the
     * share of words in common (1000 for the same words), best first.
     */
    public Phrase processPhrase(String text) {
        List<String> words = words(text);
        Vector candidates = new Vector();
        for (int t = 0; t < terms.size(); t++) {
            List<String> term = Arrays.asList(terms.get(t));
            int common = 0;
            for (String word : words) {
                common += term.contains(word) ? 1 : 0;
            }
            if (common > 0) {
                add(candidates, concepts.get(t), 1000 * common / Math.max(words.size(), term.size()));
            }
        }
        Collections.sort(candidates, new Comparator() {
            public int compare(Object a, Object b) {
                return ((Candidate) b).getScore() - ((Candidate) a).getScore();
            }
        });
        return new Phrase(0, text.length(), candidates);
    }

    /** Adds the concept, or raises its score when it is there already. */
    private static void add(Vector candidates, String[] concept, int score) {
        for (int i = 0; i < candidates.size(); i++) {
            Candidate c = (Candidate) candidates.get(i);
            if (c.getCUI().equals(concept[0])) {
                if (c.getScore() < score) {
                    candidates.set(i, new Candidate(concept[0], concept[3], concept[1], concept[2], score));
                }
                return;
            }
        }
        candidates.add(new Candidate(concept[0], concept[3], concept[1], concept[2], score));
    }

    private static List<String> words(String text) {
        List<String> words = new ArrayList<String>();
        for (Matcher m = WORD.matcher(text); m.find();) {
            words.add(m.group().toLowerCase());
        }
        return words;
    }
}
