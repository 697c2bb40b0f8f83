// Stand-in for cjwizard (org.ciscavate.cjwizard, not served by Maven Central): the factory a
// WizardContainer asks for each next page.
package org.ciscavate.cjwizard;

import java.util.List;

public interface PageFactory {

	/** The page to show after the pages on the path (an empty path asks for the first page). */
	WizardPage createPage(List<WizardPage> path, WizardSettings settings);
}
