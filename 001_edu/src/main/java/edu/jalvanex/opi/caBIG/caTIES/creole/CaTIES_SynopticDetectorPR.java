package edu.jalvanex.opi.caBIG.caTIES.creole;

import gate.Factory;
import gate.FeatureMap;
import gate.creole.AbstractLanguageAnalyser;
import gate.creole.ExecutionException;
import gate.util.InvalidOffsetException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Finds the synoptic lines of a report, those of the form "name: value" (such as "Gleason score:
 * 3 + 4 = 7"), and marks each with a Synoptic annotation carrying its name and value. A line that
 * starts with a section header is a heading, not a synoptic line.
 */
public class CaTIES_SynopticDetectorPR extends AbstractLanguageAnalyser {

	private static final Logger logger = Logger.getLogger(CaTIES_SynopticDetectorPR.class);

	private static final Pattern SYNOPTIC_LINE = Pattern
			.compile("(?m)^[ \\t]*([A-Za-z][^:\\n]*?)[ \\t]*:[ \\t]*(\\S[^\\n]*?)[ \\t]*$");

	private Boolean debugging = Boolean.FALSE;

	public void execute() throws ExecutionException {
		Matcher line = SYNOPTIC_LINE.matcher(document.getContent().toString());
		try {
			while (line.find()) {
				if (!document.getAnnotations().get("SectionHeader", Long.valueOf(line.start(1)),
						Long.valueOf(line.start(1) + 1)).isEmpty())
					continue;
				FeatureMap features = Factory.newFeatureMap();
				features.put("name", line.group(1));
				features.put("value", line.group(2));
				document.getAnnotations().add(Long.valueOf(line.start(1)), Long.valueOf(line.end(2)), "Synoptic",
						features);
				if (Boolean.TRUE.equals(debugging))
					logger.debug("Synoptic " + features);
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
