// Stand-in for cjwizard (org.ciscavate.cjwizard, not served by Maven Central): told when a wizard
// changes page, finishes or is cancelled.
package org.ciscavate.cjwizard;

import java.util.List;

public interface WizardListener {

	void onPageChanged(WizardPage newPage, List<WizardPage> path);

	void onFinished(List<WizardPage> path, WizardSettings settings);

	void onCanceled(List<WizardPage> path, WizardSettings settings);
}
