// Stand-in for cjwizard (org.ciscavate.cjwizard, not served by Maven Central): shows the page's
// title above the page.
package org.ciscavate.cjwizard.pagetemplates;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;

import org.ciscavate.cjwizard.PageTemplate;
import org.ciscavate.cjwizard.WizardPage;

public class DefaultPageTemplate extends PageTemplate {

	private final JLabel title = new JLabel();

	public DefaultPageTemplate() {
		super.setLayout(new BorderLayout());
		title.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		add(title, BorderLayout.NORTH);
	}

	public void setPage(WizardPage page) {
		removeAll();
		title.setText(page.getTitle());
		add(title, BorderLayout.NORTH);
		add(page, BorderLayout.CENTER);
		revalidate();
		repaint();
	}
}
