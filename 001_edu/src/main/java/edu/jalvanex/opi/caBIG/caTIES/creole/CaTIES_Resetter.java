package edu.jalvanex.opi.caBIG.caTIES.creole;

import gate.GateConstants;
import gate.creole.AbstractLanguageAnalyser;
import gate.creole.ExecutionException;

import java.util.HashSet;

/**
 * Takes off a document every annotation a former run of the pipeline left on it: it empties the
 * default annotation set and drops the named ones. The original markups stay.
 */
public class CaTIES_Resetter extends AbstractLanguageAnalyser {

	public void execute() throws ExecutionException {
		if (document == null)
			throw new ExecutionException("No document to reset");
		document.getAnnotations().clear();
		for (String name : new HashSet<String>(document.getAnnotationSetNames()))
			if (!GateConstants.ORIGINAL_MARKUPS_ANNOT_SET_NAME.equals(name))
				document.removeAnnotationSet(name);
	}
}
