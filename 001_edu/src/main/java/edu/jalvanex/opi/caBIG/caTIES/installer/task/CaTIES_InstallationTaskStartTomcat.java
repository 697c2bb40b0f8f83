/*
 * Configures and starts the node's public and private Tomcat servers, the public one first. For
 * each, the task rewrites the HTTP connector port in conf/server.xml to the spoke organization's
 * port. It then runs a start command, with its output drained into the log, and fails the task on
 * a non-zero exit code. On Windows the start is done in two steps: the server is installed as a
 * service, then the service is started.
 */
package edu.jalvanex.opi.caBIG.caTIES.installer.task;

import edu.jalvanex.opi.caBIG.caTIES.control.panel.configuration.ConfigurationUtils;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

import org.apache.commons.lang.SystemUtils;
import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * Sets the HTTP port of the public and the private Tomcat (conf/server.xml) to the ports of the
 * registered organization, then starts each: as a Windows service there, else by its
 * bin/startup.sh.
 */
public class CaTIES_InstallationTaskStartTomcat extends CaTIES_InstallationTask {

	private static final Logger logger = Logger.getLogger(CaTIES_InstallationTaskStartTomcat.class);
	private final CaTIES_ConfigurationProperties configuration;

	public CaTIES_InstallationTaskStartTomcat(CaTIES_ConfigurationProperties configuration) {
		this.configuration = configuration;
	}

	public void execute() throws IOException, JDOMException, InterruptedException {
		// The ports come from the spoke organization as strings and are written into the XML
		// unchanged. A failure on the public server stops the task before the private server is
		// started.
		start("tomcatPub", configuration.getSpokeOrg().getPublicHTTPPort());
		start("tomcatPvt", configuration.getSpokeOrg().getPrivateHTTPPort());
	}

	private void start(String tomcat, String port) throws IOException, JDOMException, InterruptedException {
		String home = ConfigurationUtils.osDependentSlashJoiner.join(configuration.getInstallationDirectoryPath(), tomcat);
		File serverXml = new File(ConfigurationUtils.osDependentSlashJoiner.join(home, "conf", "server.xml"));
		Document doc = new SAXBuilder().build(serverXml);
		// Only Connector elements under the root's Service child are changed.
		for (Object o : doc.getRootElement().getChild("Service").getChildren("Connector")) {
			Element connector = (Element) o;
			// A connector with no protocol attribute counts as HTTP/1.1, so it gets the new port
			// too. A connector whose protocol starts otherwise, such as AJP/1.3, keeps its port.
			if (connector.getAttributeValue("protocol", "HTTP/1.1").startsWith("HTTP"))
				connector.setAttribute("port", port);
		}
		// The whole document is written back over server.xml before the server starts, so Tomcat
		// reads the new port.
		Writer out = new FileWriter(serverXml);
		try {
			new XMLOutputter().output(doc, out);
		} finally {
			out.close();
		}
		// On Windows the service is named "TIES-" plus the directory name, and the same name is
		// used by the net start below.
		String[] command = SystemUtils.IS_OS_WINDOWS
				? new String[] { "cmd", "/c", ConfigurationUtils.osDependentSlashJoiner.join(home, "bin", "service.bat"), "install", "TIES-" + tomcat }
				: new String[] { "sh", ConfigurationUtils.osDependentSlashJoiner.join(home, "bin", "startup.sh") };
		logger.info("Starting " + tomcat + " on port " + port);
		Process ps = Runtime.getRuntime().exec(command, null, new File(home));
		// Both streams are drained on their own threads so that the child process cannot stall on
		// a full output pipe while waitFor blocks.
		new CaTIES_StreamGobbler(ps.getInputStream(), logger).start();
		new CaTIES_StreamGobbler(ps.getErrorStream(), logger).start();
		if (ps.waitFor() != 0)
			throw new IOException("Could not start " + tomcat);
		// Installing the service does not run it, so Windows needs this second command.
		if (SystemUtils.IS_OS_WINDOWS) {
			Process svc = Runtime.getRuntime().exec(new String[] { "net", "start", "TIES-" + tomcat }, null, new File(home));
			new CaTIES_StreamGobbler(svc.getInputStream(), logger).start();
			new CaTIES_StreamGobbler(svc.getErrorStream(), logger).start();
			if (svc.waitFor() != 0)
				throw new IOException("Could not start " + tomcat);
		}
	}
}
