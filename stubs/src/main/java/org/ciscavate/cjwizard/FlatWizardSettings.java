// Stand-in for cjwizard (org.ciscavate.cjwizard, not served by Maven Central): settings held in
// one map for the whole wizard.
package org.ciscavate.cjwizard;

import java.util.HashMap;

public class FlatWizardSettings extends HashMap<String, Object> implements WizardSettings {
}
