package edu.jalvanex.opi.caBIG.caTIES.creole;

import gate.Annotation;
import gate.Factory;
import gate.FeatureMap;
import gate.creole.AbstractLanguageAnalyser;
import gate.creole.ExecutionException;
import gate.util.InvalidOffsetException;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Cuts a report into its sections. Each SectionHeader the section chunker found opens a Section
 * annotation that runs to the next header (or the end of the text, trailing space left out) and
 * is named after its header.
 */
public class CaTIES_SectionizerPR extends AbstractLanguageAnalyser {

	private static final Logger logger = Logger.getLogger(CaTIES_SectionizerPR.class);

	private Boolean debugging = Boolean.FALSE;

	public void execute() throws ExecutionException {
		String text = document.getContent().toString();
		List<Annotation> headers = document.getAnnotations().get("SectionHeader").inDocumentOrder();
		try {
			for (int i = 0; i < headers.size(); i++) {
				Annotation header = headers.get(i);
				int end = i + 1 < headers.size() ? headers.get(i + 1).getStartNode().getOffset().intValue()
						: text.length();
				while (end > 0 && Character.isWhitespace(text.charAt(end - 1)))
					end--;
				FeatureMap features = Factory.newFeatureMap();
				features.put("name", header.getFeatures().get("name"));
				document.getAnnotations().add(header.getStartNode().getOffset(), Long.valueOf(end), "Section",
						features);
				if (Boolean.TRUE.equals(debugging))
					logger.debug("Section " + features.get("name") + " ends at " + end);
			}
		} catch (InvalidOffsetException x) {
			throw new ExecutionException(x);
		}
	}

	public void setDebugging(Boolean debugging) {
		this.debugging = debugging;
	}

	public Boolean getDebugging() {
		return debugging;
	}
}
