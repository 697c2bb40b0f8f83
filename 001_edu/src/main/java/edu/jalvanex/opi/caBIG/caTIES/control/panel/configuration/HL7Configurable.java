package edu.jalvanex.opi.caBIG.caTIES.control.panel.configuration;

/**
 * The settings of the HL7 import pipeline.
 */
public class HL7Configurable extends Configurable {

	public HL7Configurable() {
		super("HL7 Import", new String[] { "HL7ImportPipeController" },
				"caties.hl7importer.directory.home", "HL7 Directory",
				"caties.hl7importer.sleepsize", "Sleep Size");
	}
}
