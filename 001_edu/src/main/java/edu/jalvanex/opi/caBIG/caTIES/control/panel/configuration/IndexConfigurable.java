/*
 * Passes Configurable a tab name, the IndexPipeController pipeline and two key–label pairs: index
 * location and sleep size.
 */
package edu.jalvanex.opi.caBIG.caTIES.control.panel.configuration;

/**
 * The settings of the index pipeline.
 */
public class IndexConfigurable extends Configurable {

	public IndexConfigurable() {
		super("Index", new String[] { "IndexPipeController" },
				"caties.lucene.index", "Index Location",
				"caties.indexer.sleepsize", "Sleep Size");
	}
}
