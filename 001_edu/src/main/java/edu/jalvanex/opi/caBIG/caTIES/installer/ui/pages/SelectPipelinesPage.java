/*
 * Shows six check boxes, one per pipeline, in a single column; the page adds no listeners, and
 * each box's name is the settings key under which its ticked state is kept.
 */
package edu.jalvanex.opi.caBIG.caTIES.installer.ui.pages;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

import org.ciscavate.cjwizard.WizardPage;

/**
 * Chooses the pipelines to install; each box is stored under its name as a Boolean.
 */
public class SelectPipelinesPage extends WizardPage {

	public SelectPipelinesPage(String title, String description) {
		super(title, description);
		JPanel p = new JPanel(new GridLayout(6, 1));
		// Each pair is key then label; the grid has six rows, so a seventh pair would make the
		// layout add a column.
		String[][] boxes = { { "installer.hl7.install", "HL7 Importer" },
				{ "installer.delim.install", "Delimited File Importer" }, { "installer.deid.install", "De-identifier" },
				{ "installer.ties.install", "Coder (JMS)" }, { "installer.index.install", "Indexer (JMS)" },
				{ "installer.bridge.install", "JMS Coder and Indexer Bridges" } };
		for (String[] box : boxes) {
			JCheckBox b = new JCheckBox(box[1]);
			b.setName(box[0]);
			p.add(b);
		}
		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(p);
	}
}
