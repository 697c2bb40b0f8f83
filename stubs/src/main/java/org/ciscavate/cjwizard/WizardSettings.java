// Stand-in for cjwizard (org.ciscavate.cjwizard, not served by Maven Central): the values the
// pages of a wizard collect, by key.
package org.ciscavate.cjwizard;

import java.util.Map;

public interface WizardSettings extends Map<String, Object> {
}
