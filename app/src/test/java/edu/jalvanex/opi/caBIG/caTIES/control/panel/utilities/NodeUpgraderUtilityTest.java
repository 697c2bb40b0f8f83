/*
 * Creates six node databases with the installer's utility, drops one table from one of them over
 * JDBC, runs the updater panel and checks on the same statement that the table exists again.
 */
package edu.jalvanex.opi.caBIG.caTIES.control.panel.utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_InstallerDatabaseUtils;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_InstallerDatabaseUtils.DB_TYPE;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.Test;

/**
 * Job: the Database Updater tab brings the schema of the node's databases up to date.
 */
public class NodeUpgraderUtilityTest {

	@Test
	public void restoresATableMissingFromANodeDatabase() throws Exception {
		ControlPanelFixture fx = new ControlPanelFixture().openDatabases();
		try {
			// The first three databases get the public schema, the next three the private one.
			for (String db : new String[] { "TIES_CTRM", "TIES_CTRM_TEST", "TIES_PUBLIC_TEST" })
				CaTIES_InstallerDatabaseUtils.createDatabase(fx.conf, DB_TYPE.PUBLIC, db, false);
			for (String db : new String[] { "TIES_PRIVATE_TEST", "TIES_CTRM_HUB", "TIES_CTRM_HUB_TEST" })
				CaTIES_InstallerDatabaseUtils.createDatabase(fx.conf, DB_TYPE.PRIVATE, db, false);
			try (Connection c = DriverManager.getConnection("jdbc:mysql://127.0.0.1:3306/TIES_CTRM_HUB_TEST", "caties", "caties");
					Statement st = c.createStatement()) {
				// IF EXISTS lets the drop run whether or not the table was made; the assertion
				// below confirms that it is gone before the updater runs.
				st.execute("DROP TABLE IF EXISTS DOCUMENT_ATTR_VALUE");
				assertFalse(st.executeQuery("SHOW TABLES LIKE 'DOCUMENT_ATTR_VALUE'").next());

				UtilityPanel panel = ControlPanelFixture.load(new UtilityPanel(new NodeUpgraderUtility(fx.conf)));
				assertEquals("Finished", ControlPanelFixture.run(panel));
				// The SHOW TABLES query runs on the same connection after the panel finishes, so
				// it sees the table the updater restored.
				assertTrue(st.executeQuery("SHOW TABLES LIKE 'DOCUMENT_ATTR_VALUE'").next());
			}
		} finally {
			fx.close();
		}
	}
}
