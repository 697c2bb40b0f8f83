/*
 * Builds a read-only table with one row per node database and fills it by connecting to each one
 * in turn. refresh clears the table and calls addRow three times with URLs and credentials taken
 * from the shared configuration. addRow connects, counts the tables and, when a document table is
 * named and tables exist, counts documents per APPLICATION_STATUS. Any failure turns that row's
 * state into the error message instead of stopping the refresh. willAppear calls refresh, so the
 * work runs on whatever thread shows the tab.
 */
package edu.jalvanex.opi.caBIG.caTIES.control.panel.configuration;

import edu.jalvanex.opi.caBIG.caTIES.control.panel.IControlPanel;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;

/**
 * The state of the node's databases: whether each answers, how many tables it has and, for the
 * public and private databases, how many documents are in each status. Refreshed each time the tab
 * is shown.
 */
public class DatabaseDashboardPanel extends JPanel implements IControlPanel {

	private final CaTIES_ConfigurationProperties conf;
	/**
	 * Starts with zero rows; each refresh rebuilds it.
	 */
	private final DefaultTableModel model = new DefaultTableModel(new String[] { "Database", "URL", "State", "Documents" }, 0);

	public DatabaseDashboardPanel(CaTIES_ConfigurationProperties conf) {
		super(new BorderLayout());
		this.conf = conf;
	}

	public String getControlName() {
		return "Databases";
	}

	public void loadUI() {
		JTable table = new JTable(model);
		// Disabled so cells cannot be edited; the table only displays results.
		table.setEnabled(false);
		add(new JScrollPane(table), BorderLayout.CENTER);
		JButton refreshButton = new JButton("Refresh");
		refreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				refresh();
			}
		});
		JPanel actionPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		actionPanel.add(refreshButton);
		add(actionPanel, BorderLayout.SOUTH);
	}

	public void refresh() {
		// Clearing first makes each refresh replace the rows instead of appending three more.
		model.setRowCount(0);
		// The CTRM database is reached with the public credentials and has no document table, so
		// its Documents cell stays empty.
		addRow("TIES_CTRM", conf.getCompleteCTRMDatabaseUrl(false), conf.getPublicDatabaseUserName(),
				conf.getPublicDatabasePassword(), null);
		addRow("TIES_PUBLIC", conf.getCompletePublicDatabaseUrl(false), conf.getPublicDatabaseUserName(),
				conf.getPublicDatabasePassword(), "DOCUMENT");
		addRow("TIES_PRIVATE", conf.getCompletePrivateDatabaseUrl(false), conf.getPrivateDatabaseUserName(),
				conf.getPrivateDatabasePassword(), "IDENT_DOCUMENT");
	}

	/**
	 * The Documents cell joins per-status counts, for example a table with statuses A and B gives
	 * "A: 3, B: 5".
	 */
	private void addRow(String name, String url, String user, String password, String documentTable) {
		String state;
		StringBuilder documents = new StringBuilder();
		try {
			// The driver is loaded by name for every row; if that fails, the row still appears
			// with the failure as its state.
			Class.forName(conf.getDatabaseDriver());
			Connection connection = DriverManager.getConnection(url, user, password);
			try {
				int tables = 0;
				ResultSet rs = connection.getMetaData().getTables(connection.getCatalog(), null, "%", new String[] { "TABLE" });
				while (rs.next()) {
					tables++;
				}
				state = "Available, " + tables + " tables";
				// The tables > 0 check skips the status query on an empty database, where it would
				// fail.
				if (documentTable != null && tables > 0) {
					Statement st = connection.createStatement();
					rs = st.executeQuery("SELECT APPLICATION_STATUS, COUNT(*) FROM " + documentTable + " GROUP BY APPLICATION_STATUS");
					while (rs.next()) {
						documents.append(documents.length() == 0 ? "" : ", ").append(rs.getString(1)).append(": ").append(rs.getLong(2));
					}
					st.close();
				}
			} finally {
				// Closed in finally so the connection is released even when the query throws; the
				// exception still reaches the catch below.
				connection.close();
			}
		} catch (Exception e) {
			// If the query fails partway, documents may already hold some counts and they are
			// still shown.
			state = "Not available: " + e.getMessage();
		}
		model.addRow(new Object[] { name, url, state, documents.toString() });
	}

	public void willAppear() {
		refresh();
	}

	public void willDisappear() {
	}
}
