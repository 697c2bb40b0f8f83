package edu.jalvanex.opi.caBIG.caTIES.installer.ui.pages;

import java.awt.GridLayout;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.ciscavate.cjwizard.WizardPage;
import org.ciscavate.cjwizard.WizardSettings;

/**
 * Chooses a new installation, an update of the installation found at the chosen location, or the
 * installation of pipelines only (installer.update, installer.pipelines.install).
 */
public class UpdateOrInstallPage extends WizardPage {

	private final JRadioButton install = new JRadioButton("Install a new TIES node");
	private final JRadioButton update = new JRadioButton("Update the existing TIES node");
	private final JRadioButton pipelines = new JRadioButton("Install pipelines only");

	public UpdateOrInstallPage(String title, String description) {
		super(title, description);
		JPanel p = new JPanel(new GridLayout(3, 1));
		ButtonGroup group = new ButtonGroup();
		for (JRadioButton b : new JRadioButton[] { install, update, pipelines }) {
			group.add(b);
			p.add(b);
		}
		install.setSelected(true);
		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(p);
	}

	/** An update is offered only where an installation exists; it is then the proposed choice. */
	@Override
	public void rendering(List<WizardPage> path, WizardSettings settings) {
		super.rendering(path, settings);
		boolean existing = Boolean.TRUE.equals(settings.get("installer.existing.install"));
		update.setEnabled(existing);
		if (existing && !Boolean.TRUE.equals(settings.get("installer.pipelines.install")))
			update.setSelected(true);
		else if (update.isSelected())
			install.setSelected(true);
	}

	@Override
	public void updateSettings(WizardSettings settings) {
		super.updateSettings(settings);
		settings.put("installer.update", Boolean.valueOf(update.isSelected()));
		settings.put("installer.pipelines.install", Boolean.valueOf(pipelines.isSelected()));
	}
}
