// Stand-in for cjwizard (org.ciscavate.cjwizard, not served by Maven Central): one page of a
// wizard. Its named components (getName() is the key) are stored in the settings when the wizard
// leaves the page and put back when the page is shown again.
package org.ciscavate.cjwizard;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public abstract class WizardPage extends JPanel {

	private final String title;
	private WizardContainer container;

	public WizardPage(String title, String description) {
		this.title = title;
	}

	public String getTitle() {
		return title;
	}

	void setContainer(WizardContainer container) {
		this.container = container;
	}

	private boolean isShown() {
		return container != null && container.getCurrentPage() == this;
	}

	/** Applies while the page is shown; the container starts each page with Next on, Finish off. */
	protected void setNextEnabled(boolean enabled) {
		if (isShown())
			container.setNextEnabled(enabled);
	}

	protected void setFinishEnabled(boolean enabled) {
		if (isShown())
			container.setFinishEnabled(enabled);
	}

	/** Stores the value of each named component under its name. */
	public void updateSettings(WizardSettings settings) {
		for (Component c : namedComponents(this, new ArrayList<Component>())) {
			if (c instanceof JTextComponent)
				settings.put(c.getName(), ((JTextComponent) c).getText());
			else if (c instanceof AbstractButton)
				settings.put(c.getName(), Boolean.valueOf(((AbstractButton) c).isSelected()));
			else if (c instanceof JComboBox)
				settings.put(c.getName(), ((JComboBox) c).getSelectedItem());
			else if (c instanceof JList)
				settings.put(c.getName(), ((JList) c).getSelectedValue());
		}
	}

	/** Called when the page is shown: named components take the values the settings hold. */
	public void rendering(List<WizardPage> path, WizardSettings settings) {
		for (Component c : namedComponents(this, new ArrayList<Component>())) {
			if (!settings.containsKey(c.getName()))
				continue;
			Object v = settings.get(c.getName());
			if (c instanceof JTextComponent) {
				String text = v == null ? "" : v.toString();
				if (!text.equals(((JTextComponent) c).getText()))
					((JTextComponent) c).setText(text);
			} else if (c instanceof AbstractButton && v instanceof Boolean) {
				((AbstractButton) c).setSelected((Boolean) v);
			} else if (c instanceof JComboBox) {
				((JComboBox) c).setSelectedItem(v);
			} else if (c instanceof JList) {
				((JList) c).setSelectedValue(v, true);
			}
		}
	}

	/** Named value components below the container; a value component's own parts are not searched. */
	private static List<Component> namedComponents(Container parent, List<Component> found) {
		for (Component c : parent.getComponents()) {
			boolean holdsValue = c instanceof JTextComponent || c instanceof AbstractButton
					|| c instanceof JComboBox || c instanceof JList;
			if (holdsValue && c.getName() != null)
				found.add(c);
			else if (!holdsValue && c instanceof Container)
				namedComponents((Container) c, found);
		}
		return found;
	}
}
