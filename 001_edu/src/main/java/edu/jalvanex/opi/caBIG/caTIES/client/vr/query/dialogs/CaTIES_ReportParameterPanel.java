/*
 * A vertical panel of check boxes that chooses which parts of a report to export, each export
 * method returning its box's state. Order Information and Report Text start selected. The
 * annotations box is never added to the panel and starts cleared, so it keeps that value unless
 * code elsewhere changes it.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.query.dialogs;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class CaTIES_ReportParameterPanel extends JPanel {

	JCheckBox synoptics = new JCheckBox("Order Information");
	JCheckBox report = new JCheckBox("Report Text");
	JCheckBox annotations =  new JCheckBox("Color Annotations");
	
	protected CaTIES_ReportParameterPanel() {
		
		this.initGUI();
	}

	private void initGUI() {
		this.setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		this.add(synoptics);
		this.add(report);
		synoptics.setSelected(true);
		report.setSelected(true);
		annotations.setSelected(false);
	}

	public boolean exportReportSynoptics() {
		return synoptics.isSelected();
	}

	public boolean exportReportText() {
		return report.isSelected();
	}

	public boolean exportReportAnnotations() {
		return annotations.isSelected();
	}
	
}
