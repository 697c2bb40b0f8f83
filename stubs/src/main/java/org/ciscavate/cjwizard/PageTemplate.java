// Stand-in for cjwizard (org.ciscavate.cjwizard, not served by Maven Central): the panel that
// frames the page being shown.
package org.ciscavate.cjwizard;

import javax.swing.JPanel;

public abstract class PageTemplate extends JPanel {

	public abstract void setPage(WizardPage page);
}
