package edu.jalvanex.opi.caBIG.caTIES.creole;

import gate.Annotation;
import gate.AnnotationSet;
import gate.creole.AbstractLanguageAnalyser;
import gate.creole.ExecutionException;

import org.apache.log4j.Logger;

/**
 * Tags each Concept with its context: feature negation is "Negated" when a NegEx trigger of the
 * same chunk points at it (a "pre" trigger before it, a "post" trigger after it), else
 * "Affirmed".
 */
public class ContextFeatureTagger extends AbstractLanguageAnalyser {

	private static final Logger logger = Logger.getLogger(ContextFeatureTagger.class);

	private Boolean debugging = Boolean.FALSE;

	public void execute() throws ExecutionException {
		AnnotationSet annotations = document.getAnnotations();
		for (Annotation chunk : annotations.get("CodeableChunk")) {
			AnnotationSet inChunk = annotations.getContained(chunk.getStartNode().getOffset(), chunk.getEndNode()
					.getOffset());
			for (Annotation concept : inChunk.get("Concept")) {
				String negation = "Affirmed";
				for (Annotation trigger : inChunk.get("NegationTrigger")) {
					Object direction = trigger.getFeatures().get("direction");
					if ("pre".equals(direction) && trigger.getEndNode().getOffset() <= concept.getStartNode().getOffset()
							|| "post".equals(direction)
							&& trigger.getStartNode().getOffset() >= concept.getEndNode().getOffset())
						negation = "Negated";
				}
				concept.getFeatures().put("negation", negation);
				if (Boolean.TRUE.equals(debugging))
					logger.debug(concept.getFeatures().get("term") + " " + negation);
			}
		}
	}

	public void setDebugging(Boolean debugging) {
		this.debugging = debugging;
	}

	public Boolean getDebugging() {
		return debugging;
	}
}
