/*
 * Shows one study as a vertical stack. First comes its information subview, editable only when the
 * current organization owns the study. Then comes one subview per organization link of the study.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.admin.views;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.admin.views.dpo.CaTIES_DistributionProtocolOrganizationSubView;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_EntityView;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DistributionProtocolImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DistributionProtocolOrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_MiddleTierImpl;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * A study: its information (editable by its owner), then the access of each organization to it.
 */
public class CaTIES_DistributionProtocolView extends JPanel implements CaTIES_EntityView {

	private static final long serialVersionUID = 1L;

	private final DistributionProtocolImpl study;

	public CaTIES_DistributionProtocolView(DistributionProtocolImpl study) {
		this.study = study;
		setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
		reload();
	}

	/**
	 * Rebuilds every subview from the study's current state. revalidate() and repaint() are needed
	 * because the children are replaced after the panel may already be on screen; without them the
	 * old layout would stay visible.
	 */
	public void reload() {
		removeAll();
		add(new CaTIES_DistributionProtocolInformationSubView(study, CaTIES_MiddleTierImpl.currentOrgIsProtocolOwner(study)));
		for (DistributionProtocolOrganizationImpl dpo : study.getDistributionProtocolOrganizationCollection())
			add(new CaTIES_DistributionProtocolOrganizationSubView(dpo, true));
		revalidate();
		repaint();
	}
}
