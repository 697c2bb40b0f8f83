// Stand-in for cjwizard (org.ciscavate.cjwizard, not served by Maven Central): the wizard panel
// with Prev, Next, Finish and Cancel. The path holds the pages shown so far, the current one last.
package org.ciscavate.cjwizard;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JPanel;

public class WizardContainer extends JPanel {

	private final PageFactory factory;
	private final PageTemplate template;
	private final WizardSettings settings;
	private final List<WizardPage> path = new ArrayList<WizardPage>();
	private final List<WizardListener> listeners = new ArrayList<WizardListener>();
	private final JButton prevButton = new JButton("< Prev");
	private final JButton nextButton = new JButton("Next >");
	private final JButton finishButton = new JButton("Finish");
	private final JButton cancelButton = new JButton("Cancel");

	public WizardContainer(PageFactory factory, PageTemplate template, WizardSettings settings) {
		super(new BorderLayout());
		this.factory = factory;
		this.template = template;
		this.settings = settings;
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(prevButton);
		buttons.add(nextButton);
		buttons.add(finishButton);
		buttons.add(cancelButton);
		add(template, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		prevButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { prev(); }
		});
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { next(); }
		});
		finishButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { finish(); }
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { cancel(); }
		});
		show(factory.createPage(new ArrayList<WizardPage>(path), settings));
	}

	public WizardSettings getSettings() {
		return settings;
	}

	public List<WizardPage> getPath() {
		return path;
	}

	public WizardPage getCurrentPage() {
		return path.isEmpty() ? null : path.get(path.size() - 1);
	}

	public void addWizardListener(WizardListener listener) {
		listeners.add(listener);
	}

	public void setNextEnabled(boolean enabled) {
		nextButton.setEnabled(enabled);
	}

	public void setPrevEnabled(boolean enabled) {
		prevButton.setEnabled(enabled);
	}

	public void setFinishEnabled(boolean enabled) {
		finishButton.setEnabled(enabled);
	}

	public boolean isNextEnabled() {
		return nextButton.isEnabled();
	}

	public boolean isFinishEnabled() {
		return finishButton.isEnabled();
	}

	/** Stores the current page's values, then shows the page the factory makes next. */
	public void next() {
		if (!nextButton.isEnabled())
			return;
		getCurrentPage().updateSettings(settings);
		show(factory.createPage(new ArrayList<WizardPage>(path), settings));
	}

	public void prev() {
		if (!prevButton.isEnabled() || path.size() < 2)
			return;
		path.remove(path.size() - 1).setContainer(null);
		WizardPage page = path.remove(path.size() - 1);
		show(page);
	}

	public void finish() {
		if (!finishButton.isEnabled())
			return;
		for (WizardListener l : new ArrayList<WizardListener>(listeners))
			l.onFinished(path, settings);
	}

	public void cancel() {
		for (WizardListener l : new ArrayList<WizardListener>(listeners))
			l.onCanceled(path, settings);
	}

	private void show(WizardPage page) {
		path.add(page);
		page.setContainer(this);
		template.setPage(page);
		prevButton.setEnabled(path.size() > 1);
		nextButton.setEnabled(true);
		finishButton.setEnabled(false);
		page.rendering(path, settings);
		for (WizardListener l : new ArrayList<WizardListener>(listeners))
			l.onPageChanged(page, path);
	}
}
