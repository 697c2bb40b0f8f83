package edu.jalvanex.opi.caBIG.caTIES.control.panel.configuration;

/**
 * The settings of the coding pipeline (GATE and the coder).
 */
public class CoderConfigurable extends Configurable {

	public CoderConfigurable() {
		super("Coder", new String[] { "TiesPipeController" },
				"caties.gate.home", "GATE Home",
				"caties.coder.sleepsize", "Sleep Size");
	}
}
