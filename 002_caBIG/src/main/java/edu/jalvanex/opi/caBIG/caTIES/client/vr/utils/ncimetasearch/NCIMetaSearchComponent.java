/*
 * A Swing panel that puts a search field and a Search button above a scrolling tree and fills that
 * tree with MetaThesaurus results. Clicking the button or pressing Enter in the field runs the
 * same handler. The handler sends the trimmed text to one engine and puts every concept returned
 * under a root node. It then replaces the tree's whole model with that new root.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.ncimetasearch;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

/**
 * Searches the NCI MetaThesaurus for a phrase and shows the concepts found in the tree, each
 * under the phrase.
 */
public class NCIMetaSearchComponent extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;

	private final JTree tree;

	private final JTextField searchField = new JTextField(20);

	/**
	 * Built once for each panel from the factory's MetaThesaurus service constant, so every search
	 * in this panel goes through this engine.
	 */
	private final NCIMetaSearchEngineInterface engine = new NCIMetaSearchEngineFactory()
			.newNCIMetaSearchEngine(NCIMetaSearchEngineFactory.NCIMETATHESAURUS_SERVICE);

	public NCIMetaSearchComponent(JTree tree) {
		super(new BorderLayout());
		this.tree = tree;
		JButton search = new JButton("Search");
		search.addActionListener(this);
		searchField.addActionListener(this);
		JPanel top = new JPanel(new BorderLayout());
		top.add(searchField, BorderLayout.CENTER);
		top.add(search, BorderLayout.EAST);
		add(top, BorderLayout.NORTH);
		// A Swing component has only one parent, so the tree passed in is taken into this scroll
		// pane and leaves any container it was in before.
		add(new JScrollPane(tree), BorderLayout.CENTER);
	}

	public void actionPerformed(ActionEvent e) {
		// The root shows the text as typed, but the search gets it trimmed: "  lung " shows as "
		// lung " and searches for "lung".
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(searchField.getText());
		// The search runs inside the action event, on the Swing event thread, so the panel cannot
		// respond until the engine returns.
		for (Object concept : engine.search(searchField.getText().trim()))
			root.add(new DefaultMutableTreeNode(concept));
		// A new model replaces the old one, so the earlier results are dropped; an empty result
		// leaves only the root.
		tree.setModel(new DefaultTreeModel(root));
	}
}
