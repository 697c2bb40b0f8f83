/*
 * Puts a non-editable, padded text area inside a collapsible pane titled Report Text and fills it
 * with the document's text when the document has both data and text.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.query.views;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.utils.FilterFlowAesthetics;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.JCollapsibleTitledPane;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_DocumentImpl;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;

/**
 * A report's de-identified text, read only.
 */
public class CaTIES_ReportTextSubView extends JCollapsibleTitledPane {

	private static final long serialVersionUID = 1L;

	public CaTIES_ReportTextSubView(CaTIES_DocumentImpl document) {
		super("Report Text", new JTextArea());
		JTextArea text = (JTextArea) getChildComponent();
		text.setEditable(false);
		text.setBackground(FilterFlowAesthetics.readOnlyBackgroundColor);
		text.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		// A missing data object or missing text leaves the area empty; the document and its obj
		// must not be null.
		if (document.obj.getDocumentData() != null && document.obj.getDocumentData().getDocumentText() != null)
			text.setText(document.obj.getDocumentData().getDocumentText());
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.darkGray));
	}
}
