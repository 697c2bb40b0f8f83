package edu.jalvanex.opi.caBIG.caTIES.control.panel.configuration;

/**
 * The terminology (Noble Coder resources) the coder and the index pipelines use.
 */
public class TerminologyConfigurable extends Configurable {

	public TerminologyConfigurable() {
		super("Terminology", new String[] { "TiesPipeController", "IndexPipeController" },
				"caties.coder.resource.path", "Terminology Path");
	}
}
