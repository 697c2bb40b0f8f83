/*
 * Passes Configurable a tab name, the DelimitedFileImporter pipeline and seven key–label pairs:
 * directory, descriptor file, delimiter, qualifier, date format, pretty headers and sleep size.
 */
package edu.jalvanex.opi.caBIG.caTIES.control.panel.configuration;

/**
 * The settings of the delimited file import pipeline.
 */
public class DelimitedConfigurable extends Configurable {

	public DelimitedConfigurable() {
		super("Delimited Import", new String[] { "DelimitedFileImporter" },
				"caties.delimimporter.directory.home", "Directory",
				"caties.delimimporter.delimited.file.descriptor", "Descriptor File",
				"caties.delimimporter.delimiter", "Delimiter",
				"caties.delimimporter.qualifier", "Qualifier",
				"caties.delimimporter.date.format", "Date Format",
				"caties.delimimporter.pretty.headers", "Pretty Headers",
				"caties.delimimporter.sleepsize", "Sleep Size");
	}
}
