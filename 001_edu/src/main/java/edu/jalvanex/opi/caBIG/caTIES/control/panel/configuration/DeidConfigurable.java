/*
 * Passes Configurable a tab name, the DeidPipeController pipeline and three key–label pairs for
 * de-identification.
 */
package edu.jalvanex.opi.caBIG.caTIES.control.panel.configuration;

/**
 * The settings of the de-identification pipeline.
 */
public class DeidConfigurable extends Configurable {

	public DeidConfigurable() {
		super("De-identification", new String[] { "DeidPipeController" },
				"caties.deid.home", "DeID Home",
				"caties.deid.classname", "DeID Class",
				"caties.deid.sleepsize", "Sleep Size");
	}
}
