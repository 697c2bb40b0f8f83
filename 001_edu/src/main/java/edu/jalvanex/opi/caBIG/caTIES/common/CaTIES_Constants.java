package edu.jalvanex.opi.caBIG.caTIES.common;

public class CaTIES_Constants {

	/** The OGSA-DAI configuration folder inside a node's Tomcat (tomcatPub, tomcatPvt). */
	public static final String DIR_DAI = "webapps/wsrf/WEB-INF/etc/dai";

	/** The pipeline folders under <installation>/pipelines. */
	public static final String[] SERVICE_DIRS = { "JMSCoderConsumer", "JMSCoderProducer", "JMSIndexerConsumer",
			"JMSIndexerProducer", "HL7ImportPipeController", "DelimitedFileImporter", "DeidPipeController",
			"TiesPipeController", "JMSTiesPipeController", "IndexPipeController", "JMSIndexPipeController" };
}
