/*
 * Runs concept searches through an engine created once for each dialog and lets the user pick
 * among the results. Enter in the text field, the Search button and setSearchText all go through
 * actionPerformed, which replaces the list with the engine's results. OK records OK_OPTION and
 * Cancel records nothing; both only hide the dialog. The caller can therefore read getStatus and
 * getSelectedConcepts afterwards and show the same dialog again. The dialog is built non-modal,
 * because the two-argument JDialog constructor is used.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.dialogs;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.ncimetasearch.NCIMetaSearchEngineFactory;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.ncimetasearch.NCIMetaSearchEngineInterface;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Arrays;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * Finds the concepts a phrase names, through the meta search engine of the EvsMMTx grid service,
 * and lets the user pick some of them. OK_OPTION is the status when the user chose OK.
 */
public class ConceptSearchDialog extends JDialog implements ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Built while the field initializers run, before the constructor body, with the implementation
	 * chosen by the factory's GRID_SERVICE constant.
	 */
	private final NCIMetaSearchEngineInterface engine = new NCIMetaSearchEngineFactory()
			.newNCIMetaSearchEngine(NCIMetaSearchEngineFactory.GRID_SERVICE);

	private final JTextField searchField = new JTextField(25);

	private final DefaultListModel concepts = new DefaultListModel();

	private final JList conceptList = new JList(concepts);

	/**
	 * Starts as CANCEL_OPTION, so closing the window or pressing Cancel reads as a cancel; only
	 * the OK button changes it.
	 */
	private int status = JOptionPane.CANCEL_OPTION;

	public ConceptSearchDialog(Frame frame, SearchTermConstraintPanel panel) {
		super(frame, "Concept Search");
		JButton search = new JButton("Search");
		JButton ok = new JButton("OK");
		JButton cancel = new JButton("Cancel");
		searchField.addActionListener(this);
		search.addActionListener(this);
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				status = JOptionPane.OK_OPTION;
				// Hidden, not disposed, so the list selection and status are still readable once
				// the dialog closes.
				setVisible(false);
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		JPanel top = new JPanel();
		top.add(searchField);
		top.add(search);
		JPanel buttons = new JPanel();
		buttons.add(ok);
		buttons.add(cancel);
		JScrollPane scroll = new JScrollPane(conceptList);
		scroll.setPreferredSize(new Dimension(350, 200));
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(scroll, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(frame);
	}

	/**
	 * Searches the concepts of the text; the first one found is selected.
	 */
	public void setSearchText(String text) {
		// Reset so that an OK from an earlier use does not carry over to this search.
		status = JOptionPane.CANCEL_OPTION;
		searchField.setText(text);
		// A null event works because actionPerformed never reads its argument.
		actionPerformed(null);
	}

	public void actionPerformed(ActionEvent e) {
		// Old results are cleared first, and the field text is trimmed before the search, so "
		// lung " is searched as "lung".
		concepts.clear();
		for (Object concept : engine.search(searchField.getText().trim()))
			concepts.addElement(concept);
		// With at least one result, the first is preselected, so pressing OK without touching the
		// list returns that one concept.
		if (!concepts.isEmpty())
			conceptList.setSelectedIndex(0);
	}

	public int getStatus() {
		return status;
	}

	public List<Object> getSelectedConcepts() {
		// Values come in list order; with nothing selected the list is empty.
		return Arrays.asList(conceptList.getSelectedValues());
	}
}
