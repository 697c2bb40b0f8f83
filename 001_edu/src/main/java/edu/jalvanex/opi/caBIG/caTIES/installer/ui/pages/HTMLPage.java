/*
 * Shows an HTML document read-only in a scrolling editor pane; if the URL cannot be loaded, the
 * failure is logged and the page stays blank.
 */
package edu.jalvanex.opi.caBIG.caTIES.installer.ui.pages;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;
import org.ciscavate.cjwizard.WizardPage;

/**
 * A wizard page that shows an HTML document.
 */
public class HTMLPage extends WizardPage {

	private static final Logger logger = Logger.getLogger(HTMLPage.class);

	public HTMLPage(String title, String description, URL page) {
		super(title, description);
		setLayout(new BorderLayout());
		JEditorPane pane = new JEditorPane();
		pane.setEditable(false);
		try {
			pane.setPage(page);
		} catch (IOException e) {
			logger.error("Could not show " + page + ": " + e.getMessage());
		}
		add(new JScrollPane(pane), BorderLayout.CENTER);
	}
}
