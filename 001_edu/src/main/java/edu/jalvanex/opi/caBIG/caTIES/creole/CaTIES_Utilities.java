package edu.jalvanex.opi.caBIG.caTIES.creole;

import gate.Annotation;
import gate.AnnotationSet;
import gate.FeatureMap;

import java.util.Map;

/**
 * Helpers over the pipeline's annotations.
 */
public class CaTIES_Utilities {

	/**
	 * Gives each annotation of the first set the features of the annotations of the second set that
	 * lie within its span; a feature it already has keeps its value.
	 */
	public static void sweepUnderLyingFeatures(AnnotationSet annotations, AnnotationSet underLyingAnnotations) {
		for (Annotation annotation : annotations)
			for (Annotation underLying : underLyingAnnotations)
				if (underLying.withinSpanOf(annotation))
					for (Map.Entry<Object, Object> feature : underLying.getFeatures().entrySet())
						if (!annotation.getFeatures().containsKey(feature.getKey()))
							annotation.getFeatures().put(feature.getKey(), feature.getValue());
	}

	/**
	 * Takes off the document each annotation of the set, of the subsumed type and features, that
	 * overlaps by at least minimumOverlap characters an annotation of the document of the subsuming
	 * type and features.
	 */
	public static void subsume(String subsumingType, FeatureMap subsumingFeatures, String subsumedType,
			FeatureMap subsumedFeatures, int minimumOverlap, AnnotationSet annotations) {
		AnnotationSet documentAnnotations = annotations.getDocument().getAnnotations();
		for (Annotation subsuming : documentAnnotations.get(subsumingType, subsumingFeatures))
			for (Annotation subsumed : annotations.get(subsumedType, subsumedFeatures))
				if (Math.min(subsuming.getEndNode().getOffset(), subsumed.getEndNode().getOffset())
						- Math.max(subsuming.getStartNode().getOffset(), subsumed.getStartNode().getOffset()) >= minimumOverlap)
					documentAnnotations.remove(subsumed);
	}
}
