// Stands in for caCORE EVS's Concept. The stand-in answers from the terminology file
// gov/nih/nci/EVS/terminology.txt, one concept a line:
// vocabulary|code|name|parent codes|CUI|semantic types|sources (abbreviation=description)|definition
// (source abbreviation:text)|retired|edit actions, lists separated by ",".
package gov.nih.nci.EVS.bean;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Concept {
    /** The file's rows; the caCORE 3.0 stand-in (ApplicationService) answers from them too. */
    public static final List<String[]> terminology = new ArrayList<String[]>();
    static {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                Concept.class.getResourceAsStream("/gov/nih/nci/EVS/terminology.txt"), "UTF-8"))) {
            for (String line; (line = reader.readLine()) != null;)
                if (!line.startsWith("#") && line.trim().length() > 0)
                    terminology.add(line.split("\\|", -1));
        } catch (Exception x) {
            throw new ExceptionInInitializerError(x);
        }
    }

    String[] row = new String[10];

    static List<String> list(String value) {
        return value == null || value.length() == 0 ? new ArrayList<String>() : Arrays.asList(value.split(","));
    }

    static String[] find(String vocabulary, int field, String value) {
        for (String[] row : terminology)
            if (row[0].equals(vocabulary) && row[field].equalsIgnoreCase(value))
                return row;
        return null;
    }

    public String getName() {
        return row[2];
    }

    public String getConceptCode() {
        return row[1];
    }

    public Source[] getSources() {
        List<Source> sources = new ArrayList<Source>();
        for (String source : list(row[6]))
            sources.add(new Source(source.split("=")[0], source.split("=")[1]));
        return sources.toArray(new Source[sources.size()]);
    }

    public ConceptUniqueIdentifier getConceptUniqueIdentifier() {
        return row[4] == null || row[4].length() == 0 ? null : new ConceptUniqueIdentifier(row[4]);
    }

    public SemanticType[] getSemanticTypes() {
        List<SemanticType> types = new ArrayList<SemanticType>();
        for (String type : list(row[5]))
            types.add(new SemanticType(type));
        return types.toArray(new SemanticType[types.size()]);
    }

    public Definition[] getDefinitions() {
        if (row[7] == null || row[7].length() == 0)
            return new Definition[0];
        String abbreviation = row[7].substring(0, row[7].indexOf(':'));
        for (Source source : getSources())
            if (source.getAbbreviation().equals(abbreviation))
                return new Definition[] {new Definition(row[7].substring(abbreviation.length() + 1), source)};
        return new Definition[] {new Definition(row[7].substring(abbreviation.length() + 1), null)};
    }
}
