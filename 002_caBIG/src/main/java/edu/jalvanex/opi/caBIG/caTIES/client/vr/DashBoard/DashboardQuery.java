package edu.jalvanex.opi.caBIG.caTIES.client.vr.DashBoard;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.dialogs.EnumeratedConstraintPanel;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.dialogs.NumericConstraintPanel;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.EnumeratedConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.FieldConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.NumericConstraint;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The query as keyword rows, joined by AND, with the patient's age, sex and race below them when the
 * query asks for them. advancedQuery is set while the graph holds a query the rows cannot show.
 */
public class DashboardQuery extends JPanel {

	private static final long serialVersionUID = 1L;

	public boolean advancedQuery;

	private List fields = new ArrayList();

	private final List<QueryRow> rows = new ArrayList<QueryRow>();

	private final JPanel rowPanel = new JPanel();

	private final JPanel patientPanel = new JPanel();

	private NumericConstraint age;

	private EnumeratedConstraint gender, race;

	public DashboardQuery(List constraintFields) {
		super(new BorderLayout());
		initGUI(constraintFields);
	}

	/**
	 * Lays the dashboard out again with one empty row; the fields are handed to its rows.
	 */
	public void initGUI(List constraintFields) {
		fields = constraintFields;
		removeAll();
		rowPanel.setLayout(new BoxLayout(rowPanel, BoxLayout.Y_AXIS));
		patientPanel.setLayout(new BoxLayout(patientPanel, BoxLayout.X_AXIS));
		JPanel content = new JPanel(new BorderLayout());
		content.add(rowPanel, BorderLayout.NORTH);
		content.add(patientPanel, BorderLayout.CENTER);
		add(new JScrollPane(content), BorderLayout.CENTER);
		clearDashboard();
		addQueryRow();
	}

	/**
	 * No rows, no age, sex or race.
	 */
	public void clearDashboard() {
		rows.clear();
		age = null;
		gender = race = null;
		syncPerformed();
	}

	public void addQueryRow() {
		rows.add(new QueryRow(fields, this));
		syncPerformed();
	}

	public void deleteQueryRow(QueryRow row) {
		rows.remove(row);
		syncPerformed();
	}

	public List getQueryRows() {
		return rows;
	}

	/**
	 * Shows the rows, numbered, and an editor for each of age, sex and race the query asks for.
	 */
	public void syncPerformed() {
		rowPanel.removeAll();
		for (int i = 0; i < rows.size(); i++) {
			rows.get(i).setRowNo(i + 1);
			rows.get(i).rowChanged();
			rowPanel.add(rows.get(i));
		}
		patientPanel.removeAll();
		if (age != null)
			addPatientField(age, new NumericConstraintPanel(age));
		if (gender != null)
			addPatientField(gender, new EnumeratedConstraintPanel(gender));
		if (race != null)
			addPatientField(race, new EnumeratedConstraintPanel(race));
		patientPanel.add(Box.createHorizontalGlue());
		revalidate();
		repaint();
	}

	private void addPatientField(FieldConstraint c, JComponent editor) {
		editor.setBorder(BorderFactory.createTitledBorder(c.getDisplayName()));
		patientPanel.add(editor);
	}

	public NumericConstraint getAgeConstraint() {
		return age;
	}

	public void setAgeConstraint(NumericConstraint c) {
		age = c;
	}

	public EnumeratedConstraint getGenderConstraint() {
		return gender;
	}

	public void setGenderConstraint(EnumeratedConstraint c) {
		gender = c;
	}

	public EnumeratedConstraint getRaceConstraint() {
		return race;
	}

	public void setRaceConstraint(EnumeratedConstraint c) {
		race = c;
	}
}
