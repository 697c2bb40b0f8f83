package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.searchablejtree;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.KeyStroke;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * Panel pairing a JTree with a search bar; matching nodes are flagged through SearchableObject,
 * expanded into view and collected in tree order for up/down key navigation.
 */
public class JTreeSearchComponent extends JPanel{

	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// CONSTRUCTORS
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	
	/** 
	 * Class constructor taking the JTree on which
	 * this searchable tree component is based.
	 *
	 * @param tree The JTree on which this searchable tree component is based.
	 */
	public JTreeSearchComponent(JTree tree) {	    
	 
		treeView = tree;
		// The renderer is installed before buildGUI wraps the tree in its scroll pane and rebinds
		// its arrow keys.
		init();
		buildGUI();
	}
	
	/** Constructs a searchable empty tree.
	 */
	public JTreeSearchComponent() {
	 
		treeView = new JTree();
		init();
		buildGUI();
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// ACCESSORS/MUTATORS
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	
	/**
	 * Allows changing the tree component backing the searches.
	 *
	 * @param t The tree to be searched.
	 */
	public void setSearchTree(JTree t) {
		
		Container view = treeView.getParent();
		treeView = t;
		// The highlighting renderer is installed, the tree takes the old one's place in the scroll
		// pane and its arrow keys are rebound.
		init();
		if (view instanceof JViewport) ((JViewport)view).setView(treeView);
		bindArrowKeys();
	}
	
	/**
	 * Binds the search arrow-key actions on the current tree.
	 */
	private void bindArrowKeys() {
		
		KeyStroke downKey = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
		KeyStroke upKey = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);

		// The stock arrow actions are captured before the keys are remapped, so the new actions
		// can fall back to them when there are no matches.
		olddAction = treeView.getActionMap().get(treeView.getInputMap().get(downKey));
		olduAction = treeView.getActionMap().get(treeView.getInputMap().get(upKey));
		treeView.getInputMap().put(downKey, "DownKeyAction");
		treeView.getInputMap().put(upKey, "UpKeyAction");
		treeView.getActionMap().put("DownKeyAction", new DownKeyAction());
		treeView.getActionMap().put("UpKeyAction", new UpKeyAction());
	}
	
	/**
	 * Returns the tree component backing the searches.
	 */
	public JTree getSearchTree() {
		
		return treeView;
	}
	
	/**
	 * Private method to 
	 * set the Tree the searches will be performed on.
	 *
	 */
	private void init() {
		
		treeView.setCellRenderer(cellRenderer);
	}
	
	/**
	 * Sets the foreground color used to render search match cells.
	 */
	public void setSearchMatchForeground(Color c) {

		cellRenderer.setSearchMatchForeground(c);
	}
	
	/**
	 * Sets the background color used to render search match cells.
	 */
	public void setSearchMatchBackground(Color c) {
		
		cellRenderer.setSearchMatchBackground(c);
	}
	
	/**
	 * Returns the text to be searched.
	 *
	 * @return The text to be searched.
	 */
	public String getSearchText() {

		return searchField.getText();
	}
	
	/**
	 * Sets the text to search for, thereby triggering a search.
	 *
	 * @param s The text to be searched.
	 */
	public void setSearchText(String s) {
		
		searchField.setText(s);
		searchTree();
	}
	
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	// PRIVATE METHODS
	//////////////////////////////////////////////////////////////////////////////////////////////////////
	
	/** 
	 * Private method to build GUI.
	 */
	private void buildGUI() {
		
		setLayout(new BorderLayout());
	    
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setPreferredSize(new Dimension(310, 500));
		
		JScrollPane s = new JScrollPane(treeView);
		mainPanel.add(s, BorderLayout.CENTER);
		
		JPanel searchPanel = new JPanel(new BorderLayout());
		searchPanel.setBorder(new CompoundBorder(new EtchedBorder(EtchedBorder.LOWERED), new EmptyBorder(3,3,3,3)));

		JLabel searchLabel = new JLabel("Search");
		
		searchField = new JTextField();
		searchField.setPreferredSize(new Dimension(200,20));

		searchButton = new JButton("Search");
		searchButton.setPreferredSize(new Dimension(75,20));
		searchButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				searchTree();
			}
		});
		
		searchPanel.add(searchLabel, BorderLayout.WEST);
		searchPanel.add(searchField, BorderLayout.CENTER);
		searchPanel.add(searchButton, BorderLayout.EAST);
		
		JPanel searchOptionsPanel = new JPanel();
		searchOptionsPanel.setLayout(new FlowLayout());
		
		JPanel scopePanel = new JPanel();
		scopePanel.setBorder(new TitledBorder("Scope"));
		allButton = new JRadioButton("All");
		allButton.setSelected(true);
		allButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (allButton.isSelected()) {
					treeView.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
				}
			}
		});
		
		pathButton = new JRadioButton("Selected Branches");
		pathButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				if (pathButton.isSelected()) {
					treeView.getSelectionModel().setSelectionMode(TreeSelectionModel.DISCONTIGUOUS_TREE_SELECTION);
				}
			}
		});
		
		ButtonGroup bg = new ButtonGroup();
		bg.add(allButton);
		bg.add(pathButton);

		scopePanel.setLayout(new GridLayout(2,1));
		scopePanel.add(allButton);
		scopePanel.add(pathButton);
		
		JPanel optionPanel = new JPanel();
		optionPanel.setBorder(new TitledBorder("Options"));
		caseButton = new JCheckBox("Case sensitive");
		wholeButton = new JCheckBox("Whole word only");
		regexButton = new JCheckBox("Regular Expression");
		optionPanel.setLayout(new GridLayout(2,1));
		optionPanel.add(caseButton);
		optionPanel.add(wholeButton);
		optionPanel.add(regexButton);
		
		searchOptionsPanel.add(scopePanel);
		searchOptionsPanel.add(optionPanel);
		
		countLabel = new JLabel("");
		mainPanel.add(countLabel,BorderLayout.NORTH);
		
		searchPanel.add(searchOptionsPanel, BorderLayout.SOUTH);
		
		add(searchPanel, BorderLayout.NORTH);
		add(mainPanel, BorderLayout.CENTER);
		
//		now for some keyboard actions
		
		bindArrowKeys();
	}
	
	/**
	 * Method to trigger a search.
	 */
	private void searchTree() {
		
		searchField.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		// The parent's cursor is set only when the panel sits inside a container.
		if (getParent() != null) getParent().setCursor(new Cursor(Cursor.WAIT_CURSOR));
		
		found = false;
		// Results from the previous run are discarded before any node is revisited.
		searchResultPathList.removeAll(searchResultPathList);
		
		count = 0;
		
		String s = searchField.getText();
		
		try {
			
			// Whole-word wins over regex when both are ticked. With neither ticked, no pattern is
			// built and a plain substring test on s is used instead.
			if (caseButton.isSelected()) {
				
				if (wholeButton.isSelected()) {
				
					pattern = Pattern.compile(new StringBuffer("\\b").append(regexButton.isSelected() ? s : Pattern.quote(s)).append("\\b").toString());
				}
				else if (regexButton.isSelected()) {
					
					pattern = Pattern.compile(s);
				}	
			}
			else {
				
				if (wholeButton.isSelected()) {
					
					pattern = Pattern.compile(new StringBuffer("\\b").append(regexButton.isSelected() ? s : Pattern.quote(s)).append("\\b").toString(), Pattern.CASE_INSENSITIVE);
				}
				else if (regexButton.isSelected()) {
					
					pattern = Pattern.compile(s, Pattern.CASE_INSENSITIVE);
				}	
				
				// Folding the plain text to lower case matches the folding applied to each node's
				// text in searchAllNodes.
				s = searchField.getText().toUpperCase().toLowerCase();
			}
		}
		catch (PatternSyntaxException e) {

			// An invalid pattern shows its description in red and ends the search before any node
			// is visited.
			countLabel.setForeground(red);
			countLabel.setText(e.getDescription());
			if (getParent() != null) getParent().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			searchField.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
			return;
		}
		
		if (pathButton.isSelected()) {
				
			// Each selected node is searched with its subtree; with no selection nothing is
			// searched and the count is 0.
			TreePath[] paths = treeView.getSelectionPaths();
			for (int i = 0; i < treeView.getSelectionCount(); i++) {
				
				boolean nested = false;
				for (int j = 0; j < paths.length; j++) {
					if (j != i && paths[j].isDescendant(paths[i])) nested = true;
				}
				if (nested) continue;
				DefaultMutableTreeNode start = 
					(DefaultMutableTreeNode)paths[i].getLastPathComponent();
				searchAllNodes(start, s);
			}
		}
		else {
			
			// Collapsing first means that, after the search, only branches leading to matches stay
			// expanded.
			collapseAll(treeView);
			searchAllNodes((DefaultMutableTreeNode)treeView.getModel().getRoot(), s);
		}
		
		if (found) {

			oldSearch = searchField.getText().toUpperCase().toLowerCase();
			treeView.requestFocus();
			treeView.setSelectionPath((TreePath)searchResultPathList.get(0));
			treeView.scrollPathToVisible((TreePath)searchResultPathList.get(0));
		}
		else {
			
			searchField.requestFocus();
		}
		
		treeView.repaint();
		
		countLabel.setForeground(green);
		
		// Gives "0 matches", "1 match", "2 matches".
		if (count != 1) {
			countLabel.setText((new StringBuffer(String.valueOf(count))).append(" matches").toString());
		}
		else {
			countLabel.setText((new StringBuffer(String.valueOf(count))).append(" match").toString());
		}
		
		if (getParent() != null) getParent().setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
		searchField.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}
	
	/**
	 * Method to search the nodes of the tree.
	 */
	private void searchAllNodes(DefaultMutableTreeNode node, String s) {
		
		// Every node's user object must implement SearchableObject, or this cast throws.
		SearchableObject c = (SearchableObject)node.getUserObject();
		TreePath t = new TreePath(node.getPath());
		boolean thisnodematch = false;
		
		// The flag is cleared on every visited node so highlights from an earlier search do not
		// linger.
		c.setSearchMatch(false);
		
		String term = c.getSearchableText().toUpperCase().toLowerCase();
		
		if (caseButton.isSelected()) {
			
			term = c.getSearchableText();
		}
		
		// Case-insensitive whole-word patterns run on lowered text. Regex always runs on the raw
		// text and relies on the pattern's own case flag.
		if (wholeButton.isSelected()) {
			
			Matcher matcher = pattern.matcher(term);
			
			if (matcher.find()) thisnodematch = true;
		}
		else if (regexButton.isSelected()) {
			
			term = c.getSearchableText();
			Matcher matcher = pattern.matcher(term);
			
			if (matcher.find()) thisnodematch = true;
		}
		else if (term.indexOf(s) >= 0) thisnodematch = true;
		
		if (thisnodematch) {

			found = true;
			searchResultPathList.add(t);
			count++;
			c.setSearchMatch(true);
			// Expanding each match's ancestors keeps the result list in the same order as the
			// visible rows, which the arrow-key actions rely on.
			treeView.makeVisible(t);
		}
		
		if (node.getChildCount() >= 0) {
			
			// Preorder recursion adds matches in the order they appear top to bottom.
			for (Enumeration e = node.children(); e.hasMoreElements();) {
				
				DefaultMutableTreeNode n = (DefaultMutableTreeNode)e.nextElement();
				searchAllNodes(n, s);
			}		
		}
	}
	
	/**
	 * Method to collapse all branches.
	 */ 
	private void collapseAll(JTree tree) {
	    
		// Collapsing from the last row upward keeps the indices of rows not yet visited unchanged.
		int row = tree.getRowCount() - 1;
	
		while (row >= 0) {
				
			tree.collapseRow(row);
			row--;
		}
	}
	
	/**
	 * Inner class to handle enter key as search.
	 */
	private class EnterKeyAction extends AbstractAction {

		/**
		 * Focus moves to the search button only when there is text to search for.
		 */
		public void actionPerformed(ActionEvent event) {
			
			if ((searchField.getText() != null && searchField.getText().length() > 0)) searchButton.requestFocus();
			searchTree();
		}
	}
	
	/**
	 * Inner class moving the selection to the next search match on the down key.
	 */
	private class DownKeyAction extends AbstractAction {

		public void actionPerformed(ActionEvent e) {
			
			if (searchResultPathList.size() > 0) {
				
				int oldmode = treeView.getSelectionModel().getSelectionMode();
				// Single selection is forced so setSelectionPath replaces any multi-selection; the
				// previous mode is restored afterwards.
				treeView.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
				int index = 0;
				
				if (treeView.getSelectionCount() > 0) {
					
					index = searchResultPathList.indexOf(treeView.getSelectionPath());
					
					if (index < 0) {
						
						//selection isn't in path list, find next node according to selection
						int selrow = treeView.getSelectionRows()[0];
						TreePath lastPath = (TreePath)searchResultPathList.get(searchResultPathList.size() - 1);
						
						// The forward walk runs only when the last match lies at or below the
						// selected row, so it stops at a match. With matches on rows 2, 5 and 9
						// and row 6 selected, rows 7, 8 and 9 are tried and index becomes 2.
						if (treeView.getRowForPath(lastPath) >= selrow) {
							
							while (index < 0) {
								
								index = searchResultPathList.indexOf(treeView.getPathForRow(++selrow));
							}
						}
						else {
							
							//there isn't one, loop to first
							index = 0;
						}
					}
					else {
						
						//last match, loop round to top
						if (index == searchResultPathList.size() - 1) index = 0;
						else index++;
					}
				}
				
				treeView.setSelectionPath((TreePath)searchResultPathList.get(index));
				treeView.scrollPathToVisible((TreePath)searchResultPathList.get(index));
				treeView.getSelectionModel().setSelectionMode(oldmode);
			}
			else {
				
				// With no matches the key keeps its normal tree behaviour.
				olddAction.actionPerformed(e);
			}
		}
	}
	
	/**
	 * Inner class moving the selection to the previous search match on the up key.
	 */
	private class UpKeyAction extends AbstractAction {

		public void actionPerformed(ActionEvent e) {
			
			if (searchResultPathList.size() > 0) {
				
				int oldmode = treeView.getSelectionModel().getSelectionMode();
				treeView.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
				int index = 0;
				
				if (treeView.getSelectionCount() > 0) {
					
					index = searchResultPathList.indexOf(treeView.getSelectionPath());
					
					if (index < 0) {
						
						//selection isn't in path list, find previous node according to selection
						int selrow = treeView.getSelectionRows()[0];
						TreePath firstPath = (TreePath)searchResultPathList.get(0);
						
						// The backward walk runs only when the first match lies at or above the
						// selected row. With matches on rows 2, 5 and 9 and row 6 selected, row 5
						// is tried and index becomes 1.
						if (treeView.getRowForPath(firstPath) <= selrow) {
							
							while (index < 0 && selrow > 0) {
								
								index = searchResultPathList.indexOf(treeView.getPathForRow(--selrow));
							}
							if (index < 0) index = searchResultPathList.size() - 1;
						}
						else {
							
							//there isn't one, loop to last
							index = searchResultPathList.size() - 1;
						}
					}
					else {

						//first match, loop round to bottom
						if (index == 0) index = searchResultPathList.size() - 1;
						else index--;
					}
				}
				
				treeView.setSelectionPath((TreePath)searchResultPathList.get(index));
				treeView.scrollPathToVisible((TreePath)searchResultPathList.get(index));
				treeView.getSelectionModel().setSelectionMode(oldmode);
			}
			else {
				
				// With no matches the key keeps its normal tree behaviour.
				olduAction.actionPerformed(e);
			}
		}
	}
	
	/** The backing tree.
	 */
	private JTree treeView = new JTree();
	
	/** The pattern to search for.
	 */
	Pattern pattern;
	
	/** Count label to display results.
	 */
	JLabel countLabel;
	
	/** Search field.
	 */
	JTextField searchField = new JTextField();
	
	/** Search button.
	 */
	JButton searchButton;
	
	/** Whether to search the whole tree.
	 */
	JRadioButton allButton;
	
	/** Whether to search selected tree branches.
	 */
	JRadioButton pathButton;
	
	/** Whether the search is case sensitive.
	 */
	JCheckBox caseButton;
	
	/** Whether the search is on whole word only.
	 */
	JCheckBox wholeButton;
	
	/** Whether the search is a regular expression search.
	 */
	JCheckBox regexButton;
	
	/** Remembers the previous performed search.
	 */
	String oldSearch = "%$#";
	
	/** Remembers the number of matches found for the last search.
	 */
	int count = 0;
	
	/** Remembers whether or not any matches were found in the last search.
	 */
	boolean found = false;
	
	/** Green helper color for search result label.
	 */
	static final Color green = new Color(10, 160, 10);
	
	/** Red helper color for search result label.
	 */
	static final Color red = new Color(160, 10, 10);
	
	/** The tree cell renderer which will highlight matched cells.
	 */
	SearchableTreeCellRenderer cellRenderer = new SearchableTreeCellRenderer();
	
	/** The up key action displaced by the search keyboard handling.
	 */
	Action olduAction;
	
	/** The down key action displaced by the search keyboard handling.
	 */
	Action olddAction;
	
	/** A list of TreePaths to matched nodes.
	 */
	List searchResultPathList = new ArrayList();
}
