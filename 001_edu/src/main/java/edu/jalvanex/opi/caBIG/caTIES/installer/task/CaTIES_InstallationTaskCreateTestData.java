/*
 * Prepares the test databases of a node and fills them from the installed SQL files. It creates
 * the databases, sets up their tables, then runs data/public_test.sql against TIES_PUBLIC_TEST and
 * data/private_test.sql against TIES_PRIVATE_TEST, each with its own side's credentials.
 */
package edu.jalvanex.opi.caBIG.caTIES.installer.task;

import edu.jalvanex.opi.caBIG.caTIES.control.panel.configuration.ConfigurationUtils;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_InstallerDatabaseUtils;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Makes the node's databases and their tables, then loads the test data of the installation
 * (data/public_test.sql, data/private_test.sql) into TIES_PUBLIC_TEST and TIES_PRIVATE_TEST.
 */
public class CaTIES_InstallationTaskCreateTestData extends CaTIES_InstallationTask {

	private static final Logger logger = Logger.getLogger(CaTIES_InstallationTaskCreateTestData.class);
	private final CaTIES_ConfigurationProperties configuration;

	public CaTIES_InstallationTaskCreateTestData(CaTIES_ConfigurationProperties configuration) {
		this.configuration = configuration;
	}

	public void execute() throws Exception {
		// The databases and their tables must exist before load inserts rows, so these two calls
		// come first.
		CaTIES_InstallerDatabaseUtils.createDatabases(configuration);
		CaTIES_InstallerDatabaseUtils.touchDatabases(configuration);
		load("public_test.sql", configuration.getCompletePublicDatabaseUrl(true), configuration.getPublicDatabaseUserName(),
				configuration.getPublicDatabasePassword());
		load("private_test.sql", configuration.getCompletePrivateDatabaseUrl(true), configuration.getPrivateDatabaseUserName(),
				configuration.getPrivateDatabasePassword());
	}

	/** Runs the file's statements, each ended by ';' at the end of a line. */
	private void load(String fileName, String url, String user, String password) throws Exception {
		File f = new File(ConfigurationUtils.osDependentSlashJoiner.join(configuration.getInstallationDirectoryPath(), "data", fileName));
		// A missing file is skipped without error, which leaves that test database with its tables
		// but no data.
		if (!f.exists())
			return;
		logger.info("Loading " + f + " into " + url);
		// Loads the driver the configuration names, or derives from the public URL, before
		// DriverManager is asked for a connection.
		Class.forName(configuration.getDatabaseDriver());
		try (Connection conn = DriverManager.getConnection(url, user, password); Statement stmt = conn.createStatement()) {
			StringBuilder sql = new StringBuilder();
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				// Only whole lines starting with "--" are dropped; a comment after SQL on the same
				// line stays in the statement.
				if (line.trim().startsWith("--"))
					continue;
				sql.append(line).append('\n');
				if (line.trim().endsWith(";")) {
					// The statement is cut at its last ';' because JDBC takes a single statement
					// without the terminator. Earlier lines of a multi-line statement are kept
					// with their newlines.
					stmt.execute(sql.substring(0, sql.lastIndexOf(";")));
					sql.setLength(0);
				}
			}
		}
	}
}
