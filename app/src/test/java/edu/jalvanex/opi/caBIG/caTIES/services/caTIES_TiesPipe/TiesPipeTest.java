/*
 * Builds a TiesPipe over the GATE home on the test classpath, runs one sample pathology report
 * through processMessage, and parses the returned GATE document XML with JDOM. features rebuilds
 * the document text from TextWithNodes. For one annotation type, in start order, it reads either a
 * named feature or the covered text, so the assertions compare plain lists.
 */
package edu.jalvanex.opi.caBIG.caTIES.services.caTIES_TiesPipe;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.xpath.XPath;
import org.junit.Test;

public class TiesPipeTest {

	/**
	 * The report holds one history section and a final diagnosis with the negated phrase "No
	 * evidence of metastasis in the lymph node". It ends with a Gleason score line, and its
	 * accession line is also expected as a synoptic line below.
	 */
	public static final String REPORT = "<Report name=\"Report_007\"><Body><![CDATA[Accession: S07-1234\n"
			+ "CLINICAL HISTORY:\nElevated PSA.\n\nFINAL DIAGNOSIS:\n"
			+ "Prostate, radical retropubic prostatectomy: adenocarcinoma. No evidence of metastasis in the lymph node.\n"
			+ "Gleason score: 3 + 4 = 7\n]]></Body></Report>";

	/** The TiesPipe service as its provider sets it up, over the GATE home shipped with the program. */
	public static TiesPipe deployedTiesPipe() throws Exception {
		String home = new File(TiesPipeTest.class.getResource("/gate-home/gate.xml").toURI()).getParent();
		// File.toURI ends the URI of an existing directory with a slash, so the relative resource
		// paths below can be appended directly.
		String resources = new File(home, "plugins/CaTIES/resources").toURI().toString();
		TiesPipe tiesPipe = new TiesPipe();
		tiesPipe.setGateHome(home);
		tiesPipe.setCreoleUrlName(new File(home, "plugins/CaTIES").toURI().toString());
		tiesPipe.setCaseInsensitiveGazetteerUrlName(resources + "gazetteer/caseInsensitive/lists.def");
		tiesPipe.setCaseSensitiveGazetteerUrlName(resources + "gazetteer/caseSensitive/lists.def");
		tiesPipe.setSectionChunkerUrlName(resources + "jape/SectionChunker.jape");
		tiesPipe.setNegExUrlName(resources + "jape/NegEx.jape");
		tiesPipe.setConceptFilterUrlName(resources + "jape/ConceptFilter.jape");
		tiesPipe.setConceptCategorizerUrlName(resources + "jape/ConceptCategorizer.jape");
		return tiesPipe;
	}

	@Test
	public void annotatesSectionsConceptsWithNegationAndSynopticLines() throws Exception {
		String xml = deployedTiesPipe().processMessage(REPORT);
		Element document = new SAXBuilder().build(new StringReader(xml)).getRootElement();

		assertEquals("[CLINICAL HISTORY, FINAL DIAGNOSIS]", features(document, "Section", "name").toString());
		assertEquals("[Prostate, radical retropubic prostatectomy, adenocarcinoma, Gleason score]", features(document,
				"Concept", "term").toString());
		assertEquals("[C0033572, C0194825, C0001418, C0475368]", features(document, "Concept", "cui").toString());
		assertEquals("[metastasis, lymph node]", features(document, "NegatedConcept", "term").toString());
		assertEquals("[Negated, Negated]", features(document, "NegatedConcept", "negation").toString());
		// With an empty name no feature matches here, so the covered text itself is listed.
		assertEquals("[metastasis]", features(document, "NegatedDiagnosis", "").toString());
		assertEquals("[Accession, Prostate, radical retropubic prostatectomy, Gleason score]", features(document,
				"Synoptic", "name").toString());
		assertEquals("[Prostate]", features(document, "Organ", "").toString());
	}

	/** One feature of each annotation of the type, in document order; no name: the annotated text. */
	static List<String> features(Element document, String type, String name) throws Exception {
		List<String> values = new ArrayList<String>();
		// Only the Text children are joined, skipping the Node markers between them; StartNode and
		// EndNode are then used as character offsets into this string.
		StringBuilder text = new StringBuilder();
		for (Object content : document.getChild("TextWithNodes").getContent())
			if (content instanceof org.jdom.Text)
				text.append(((org.jdom.Text) content).getText());
		// The type sits inside a single-quoted XPath literal, so it must not contain an
		// apostrophe.
		List<?> annotations = XPath.selectNodes(document, "//Annotation[@Type='" + type + "']");
		// Collections.sort is stable, so annotations with the same StartNode keep their XPath
		// order.
		java.util.Collections.sort(annotations, new java.util.Comparator<Object>() {
			public int compare(Object a, Object b) {
				return Integer.parseInt(((Element) a).getAttributeValue("StartNode"))
						- Integer.parseInt(((Element) b).getAttributeValue("StartNode"));
			}
		});
		for (Object annotation : annotations) {
			Element element = (Element) annotation;
			String value = text.substring(Integer.parseInt(element.getAttributeValue("StartNode")), Integer
					.parseInt(element.getAttributeValue("EndNode")));
			// If several features share the name, the last one wins; if none does, the covered
			// text stays.
			for (Object feature : element.getChildren("Feature"))
				if (((Element) feature).getChildText("Name").equals(name))
					value = ((Element) feature).getChildText("Value");
			values.add(value);
		}
		return values;
	}
}
