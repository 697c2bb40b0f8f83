/*
 * Builds one row of a dashboard keyword query as a Swing panel. The row has a Search As choice
 * between Text and Concept, a list of keywords to match, a list of keywords that must be absent, a
 * close button and an AND connector. Typed terms enter through AddAction and leave through
 * RemoveAction; both keep the visible list and its display-name map (cUserObj or ncUserObj) in
 * step and number entries as 1. "x" OR. getConstraint turns the two maps into TextConstraint
 * trees, and setConstraint or setExcludeConstraint load such trees back. Edits end in
 * fireConstraintChangeEvent, and the owning DashboardQuery is asked to add a row on AND and to
 * delete this row on close.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.DashBoard;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.ConstraintChangeListener;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.TextConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.actions.HoverBorderAction;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.ncimetasearch.ConceptStringUserObject;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.ncimetasearch.caTIES_EVSConcept;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.border.TitledBorder;
import javax.swing.tree.DefaultMutableTreeNode;

public class QueryRow extends JPanel {
	private List fields;

	private DashboardQuery parent;

	/**
	 * Points at this row so that the static nested actions, which hold a QueryRow owner, and the
	 * anonymous listeners can reach its fields as owner.self.
	 */
	private QueryRow self;

	public static final int CONNECTOR_NONE = 0;

	public static final int CONNECTOR_AND = 1;

	public static final int CONNECTOR_OR = 2;

	/**
	 * Connector joining this row to the next row: one of the three CONNECTOR_ constants, starting
	 * at CONNECTOR_NONE. ConnectorAction asks the parent for a new row only while it is still
	 * NONE.
	 */
	int nextConnector = CONNECTOR_NONE;

	// Components used in Query Row

	private JTextField searchTermBox;

	private JTextField nsearchTermBox;

	JList constraints;

	/**
	 * Maps each display name in the constraints list to the term behind it: the typed String, or
	 * the node user object set by loadConstraintTree. The LinkedHashMap from init keeps insertion
	 * order, which getConstraint and RemoveAction rely on to match list order.
	 */
	private HashMap cUserObj;

	JList nconstraints;

	/**
	 * Same mapping, for the negated list nconstraints.
	 */
	private HashMap ncUserObj;

	private JRadioButton andButton;

	private JRadioButton textButton;

	private JRadioButton conceptButton;

	private JPanel ntermPanel;

	JButton nremButton;

	JButton sremButton;

	private JPanel sCardPanel;

	private JPanel nCardPanel;

	private JButton naddButton;

	private JButton closeButton;

	private JPanel mainPanel;

	private JPanel stermPanel;

	/**
	 * Row number shown in the Row N border title. It stays 1 until setRowNo is called.
	 */
	private int rowno = 1;

	// Associated ConstraintChangeListeners
	private java.util.Vector changeListeners;

	/**
	 * Placeholder shown in a list that has no terms. Code tests for it with ==, so the list must
	 * hold this very constant.
	 */
	private static final String NO_TERMS_MSG = "no keywords added";

	/**
	 * dq is the query that owns the row. init creates the listener vector and the maps that
	 * initGUI's actions use, so it runs first.
	 */
	public QueryRow(List constraintFields, DashboardQuery dq) {
		super();
		self = this;
		fields = constraintFields;
		parent = dq;
		init();
		initGUI();
	}

	private void init() {

		changeListeners = new Vector();
		cUserObj = new LinkedHashMap();
		ncUserObj = new LinkedHashMap();
	}

	private void initGUI() {

		searchTermBox = new JTextField();
		JButton saddButton = new JButton("");
		sremButton = new JButton("");
		nsearchTermBox = new JTextField();
		naddButton = new JButton("");
		nremButton = new JButton("");
		constraints = new JList(new DefaultListModel());
		nconstraints = new JList(new DefaultListModel());
		((DefaultListModel) constraints.getModel()).addElement(NO_TERMS_MSG);
		((DefaultListModel) nconstraints.getModel()).addElement(NO_TERMS_MSG);
		// Both lists start with the placeholder and disabled, so no term can be selected until
		// AddAction replaces their models.
		constraints.setEnabled(false);
		nconstraints.setEnabled(false);
		andButton = new JRadioButton("AND");
		closeButton = new JButton("");

		// Enter in either text box runs an AddAction bound to that box, and Delete or Backspace in
		// either list runs the matching RemoveAction, so keys and buttons share one code path.
		KeyStroke enterKey = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
		searchTermBox.getInputMap(JComponent.WHEN_FOCUSED).put(enterKey, "ADD");
		searchTermBox.getActionMap().put("ADD", new AddAction(self, false));

		nsearchTermBox.getInputMap(JComponent.WHEN_FOCUSED).put(enterKey,
				"ADD");
		nsearchTermBox.getActionMap().put("ADD", new AddAction(self, true));

		KeyStroke delKey = KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0);
		KeyStroke bkspKey = KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0);
		constraints.getInputMap(JComponent.WHEN_FOCUSED).put(bkspKey, "REM");
		constraints.getInputMap(JComponent.WHEN_FOCUSED).put(delKey, "REM");
		constraints.getActionMap().put("REM", new RemoveAction(self, false));

		nconstraints.getInputMap(JComponent.WHEN_FOCUSED).put(bkspKey, "REM");
		nconstraints.getInputMap(JComponent.WHEN_FOCUSED).put(delKey, "REM");
		nconstraints.getActionMap().put("REM", new RemoveAction(self, true));

		// The boolean selects the negated side: true works on nsearchTermBox, nconstraints and
		// ncUserObj.
		saddButton.addActionListener(new AddAction(self, false));
		naddButton.addActionListener(new AddAction(self, true));
		sremButton.addActionListener(new RemoveAction(self, false));
		nremButton.addActionListener(new RemoveAction(self, true));
		andButton.addActionListener(new ConnectorAction(self, CONNECTOR_AND));

		textButton = new JRadioButton("Text");
		conceptButton = new JRadioButton("Concept");

		// Text and Concept are mutually exclusive, and the selection decides how getConstraint
		// builds tree nodes.
		final ButtonGroup bg = new ButtonGroup();
		bg.add(textButton);
		bg.add(conceptButton);

		final JPanel sasPanel = new JPanel(new GridLayout(2, 1));
		sasPanel.add(textButton);
		sasPanel.add(conceptButton);
		JScrollPane constraintsScroll = new JScrollPane(constraints);

		JScrollPane nconstraintsScroll = new JScrollPane(nconstraints);

		sCardPanel = new JPanel();
		sCardPanel.setLayout(new BoxLayout(sCardPanel, BoxLayout.X_AXIS));
		sCardPanel.add(saddButton, "Add");
		sCardPanel.add(Box.createHorizontalGlue());
		sCardPanel.add(sremButton, "Rem");

		nCardPanel = new JPanel();
		nCardPanel.setLayout(new BoxLayout(nCardPanel, BoxLayout.X_AXIS));
		nCardPanel.add(naddButton, "Add");
		nCardPanel.add(Box.createHorizontalGlue());
		nCardPanel.add(nremButton, "Rem");

		GridBagConstraints c = new GridBagConstraints();

		stermPanel = new JPanel(new GridBagLayout());
		ntermPanel = new JPanel(new GridBagLayout());

		// With default constraints the text box and the button strip fill row 0 side by side. The
		// scrolled list goes at gridy 1 and spans both columns beneath them.
		stermPanel.add(searchTermBox);
		ntermPanel.add(nsearchTermBox);

		stermPanel.add(sCardPanel);
		ntermPanel.add(nCardPanel);

		c.gridy = 1;
		c.gridwidth = 2;
		stermPanel.add(constraintsScroll, c);
		ntermPanel.add(nconstraintsScroll, c);
		// Special Case of Row 1
		if (rowno == 1) {
			// rowno is still 1 when the constructor reaches here, so the close button starts
			// disabled until setRowNo finds more than one row.
			closeButton.setEnabled(false);

		}
		mainPanel = new JPanel();
		mainPanel.setLayout(new BoxLayout(mainPanel, BoxLayout.X_AXIS));

		mainPanel.add(sasPanel);
		mainPanel.add(stermPanel);

		mainPanel.add(ntermPanel);

		JPanel connectorPanel = new JPanel();
		connectorPanel.setLayout(new BoxLayout(connectorPanel, BoxLayout.Y_AXIS));
		connectorPanel.add(closeButton);
		// The 75-pixel strut keeps the AND radio low, apart from the close button at the top.
		connectorPanel.add(Box.createVerticalStrut(75));
		connectorPanel.add(Box.createVerticalGlue());

		connectorPanel.add(andButton);
		add(mainPanel);
		add(connectorPanel);

		// Switching mode retitles both term panels and notifies listeners, because getConstraint
		// output changes with the mode even when the lists do not.
		textButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stermPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
						.createLineBorder(new Color(128, 128, 128)), "Text Keywords"));
				ntermPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
						.createLineBorder(new Color(128, 128, 128)),
						"Boolean NOT Text Keywords"));
				;
				fireConstraintChangeEvent();
			}
		});
		conceptButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stermPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
						.createLineBorder(new Color(128, 128, 128)), "Concept Keywords"));
				ntermPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
						.createLineBorder(new Color(128, 128, 128)),
						"Negated Concept Keywords"));
				fireConstraintChangeEvent();

			}
		});

		searchTermBox.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {

			}
		});

		nsearchTermBox.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {

			}
		});

		constraints.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Enables the remove button only when the click left a real term selected, not the
				// placeholder.
				if (constraints.getSelectedValue() != null
						&& constraints.getSelectedValue() != NO_TERMS_MSG) {
					sremButton.setEnabled(true);
				}
			}
		});

		nconstraints.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (nconstraints.getSelectedValue() != null
						&& nconstraints.getSelectedValue() != NO_TERMS_MSG) {
					nremButton.setEnabled(true);
				}
			}
		});

		closeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent event) {
				// The parent deletes the row first, and listeners are notified only after a
				// confirmed YES.
				int ret = JOptionPane.showConfirmDialog(self,
						"Do you want to delete this row?", "Confirm Row Delete",
						JOptionPane.YES_NO_OPTION);
				if (ret == JOptionPane.YES_OPTION) {
					parent.deleteQueryRow(self);
					fireConstraintChangeEvent();
				}
			}
		});

		ImageIcon addico = null;
		ImageIcon remico = null;
		ImageIcon closeico = null;

		// A missing image resource leaves its icon null, so that button shows no picture.
		URL addicourl = this.getClass().getResource("/images/add_att.gif");
		if (addicourl != null) {
			addico = new ImageIcon(addicourl);

		}

		URL remicourl = this.getClass().getResource("/images/remove.gif");
		if (remicourl != null) {
			remico = new ImageIcon(remicourl);

		}

		URL closeicourl = this.getClass().getResource("/images/close_view.gif");
		if (closeicourl != null) {
			closeico = new ImageIcon(closeicourl);

		}
		saddButton.setToolTipText("Add as search term");
		saddButton.setIcon(addico);
		saddButton.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		saddButton.setMargin(new Insets(2, 2, 2, 2));
		saddButton.setFocusPainted(false);
		saddButton.addMouseListener(new HoverBorderAction());

		naddButton
				.setToolTipText("Add as search term to be explicitly absent from matching reports");
		naddButton.setIcon(addico);
		naddButton.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		naddButton.setMargin(new Insets(2, 2, 2, 2));
		naddButton.setFocusPainted(false);
		naddButton.addMouseListener(new HoverBorderAction());

		sremButton.setToolTipText("Remove selected term");
		sremButton.setIcon(remico);
		sremButton.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		sremButton.setMargin(new Insets(2, 2, 2, 2));
		sremButton.setFocusPainted(false);
		sremButton.addMouseListener(new HoverBorderAction());
		sremButton.setEnabled(false);

		nremButton.setToolTipText("Remove selected term");
		nremButton.setIcon(remico);
		nremButton.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		nremButton.setMargin(new Insets(2, 2, 2, 2));
		nremButton.setFocusPainted(false);
		nremButton.addMouseListener(new HoverBorderAction());
		nremButton.setEnabled(false);

		closeButton.setToolTipText("Delete entire row");
		closeButton.setIcon(closeico);
		closeButton.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		closeButton.setMargin(new Insets(2, 2, 2, 2));
		closeButton.setFocusPainted(false);
		closeButton.addMouseListener(new HoverBorderAction());

		andButton
				.setToolTipText("Add another row and connect it to the current row with a logical AND");
		textButton
				.setToolTipText("Treat the keywords as text. Reports that contain the keywords will be returned.");
		conceptButton
				.setToolTipText("Treat the keywords as metathesaurus concepts. Reports that will contain the best matching concept for the keyword and its synonyms will be returned.");
		// setSelected fires no action listener, so the initial Concept titles are set directly
		// below instead.
		conceptButton.setSelected(true);

		searchTermBox
				.setToolTipText("Enter text and click '+' to add it as a keyword to be searched");
		searchTermBox.setPreferredSize(new Dimension(130, 20));
		nsearchTermBox
				.setToolTipText("Enter text and click '+' to add it as a keyword to be explicitly absent from matching reports.");
		nsearchTermBox.setPreferredSize(new Dimension(130, 20));

		constraintsScroll.setPreferredSize(new Dimension(170, 70));
		nconstraintsScroll.setPreferredSize(new Dimension(170, 70));

		sasPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createLineBorder(new Color(128, 128, 128)), "Search As"));
		stermPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createLineBorder(new Color(128, 128, 128)), "Concept Keywords"));
		ntermPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createLineBorder(new Color(128, 128, 128)),
				"Negated Concept Keywords"));

		mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), new StringBuffer("Row ").append(rowno)
				.toString(), 3, 5));

		andButton.setFont(andButton.getFont().deriveFont(Font.BOLD));

	}

	/**
	 * Appends the text of one search box as a new term in its list. For a list holding 1. "lung",
	 * adding tumor rewrites the last entry to 1. "lung" OR and appends 2. "tumor". The map entry
	 * is re-keyed so that display name and stored value stay paired.
	 */
	private static class AddAction extends AbstractAction {

		JList list;

		boolean exclude;

		final QueryRow owner;

		public AddAction(QueryRow row, boolean excludeBox) {
			super("ADD");
			owner = row;
			exclude = excludeBox;
		}

		public void actionPerformed(ActionEvent event) {
			JTextField searchTermBoxLocal;

			if (exclude) {
				searchTermBoxLocal = owner.self.nsearchTermBox;
			} else {
				searchTermBoxLocal = owner.self.searchTermBox;
			}

			// Blank or whitespace-only input adds nothing and fires no event. Non-blank text is
			// stored untrimmed.
			if (searchTermBoxLocal.getText().trim().length() == 0) {
				return;
			}

			// While the include list still shows the placeholder, both lists get fresh empty
			// models and are enabled, so the placeholder never becomes a term.
			if (owner.constraints.getModel().getSize() > 0
					&& owner.constraints.getModel().getElementAt(0) == NO_TERMS_MSG) {

				owner.constraints.setModel(new DefaultListModel());
				owner.nconstraints.setModel(new DefaultListModel());
				owner.constraints.setEnabled(true);
				owner.nconstraints.setEnabled(true);
			}

			DefaultListModel d;
			HashMap userObj;
			if (exclude) {
				d = (DefaultListModel) owner.self.nconstraints.getModel();
				userObj = owner.ncUserObj;
			} else {
				d = (DefaultListModel) owner.self.constraints.getModel();
				userObj = owner.cUserObj;
			}
			// The old last entry gains " OR" because the new term follows it. Its value moves to
			// the new key before the list element is replaced.
			if (d.getSize() > 0) {
				Object value = userObj.get(d.getElementAt(d.getSize() - 1));
				userObj.remove(d.getElementAt(d.getSize() - 1));
				String displayName = new StringBuffer().append(
						d.getElementAt(d.getSize() - 1)).append(" OR").toString();

				userObj.put(displayName, value);
				d.setElementAt(displayName, d.getSize() - 1);

			}

			// Numbering uses the list size after any placeholder was dropped, so the first real
			// term is number 1.
			String displayName = new StringBuffer(String.valueOf(
					d.getSize() + 1)).append(". \"").append(
					searchTermBoxLocal.getText()).append("\"").toString();

			d.addElement(displayName);
			userObj.put(displayName, searchTermBoxLocal.getText());
			// Clearing the box keeps hasNotAddedText false after a successful add.
			searchTermBoxLocal.setText("");

			owner.fireConstraintChangeEvent();
		}
	}

	/**
	 * Removes the selected terms from one list and renumbers the rest. When neither side has terms
	 * left, it restores the placeholder in both lists.
	 */
	private static class RemoveAction extends AbstractAction {
		JList list;

		boolean exclude;

		final QueryRow owner;

		public RemoveAction(QueryRow row, boolean excludeBox) {
			super("REMOVE");
			owner = row;
			exclude = excludeBox;
		}

		public void actionPerformed(ActionEvent event) {

			try {
				JList constr;
				HashMap userObj;
				DefaultListModel d;
				JButton remButton;
				if (exclude) {
					d = (DefaultListModel) owner.self.nconstraints.getModel();
					constr = owner.self.nconstraints;
					userObj = owner.ncUserObj;

					remButton = owner.nremButton;
				} else {
					d = (DefaultListModel) owner.self.constraints.getModel();
					constr = owner.self.constraints;
					userObj = owner.cUserObj;
					remButton = owner.sremButton;
				}
				// Copies the selection before the model is cleared, since removeAllElements
				// empties it.
				Object[] selectedValues = constr.getSelectedValues().clone();

				// Map keys are display names, so removing the selected strings drops their terms.
				// The list model is then rebuilt from what remains.
				if (d.getSize() > 0 & selectedValues.length > 0) {
					for (int i = 0; i < selectedValues.length; i++) {
						userObj.remove(selectedValues[i]);
					}
					d.removeAllElements();
					if (userObj.size() > 0) {
						// Renumber the remaining terms and rebuild their display names
						HashMap clone = (HashMap) userObj.clone();
						// Iterates a copy because the loop re-keys userObj. The new numbering
						// follows the order the terms were added in. Only the last entry lacks
						// " OR".
						Set keys = clone.keySet();
						int srno = 0;
						for (Iterator it = keys.iterator(); it.hasNext();) {
							Object key = it.next();
							Object value = clone.get(key);
							srno++;
							String displayName = new StringBuffer(String
									.valueOf(srno)).append(". \"").append(
									value.toString()).append("\"").toString();
							if (it.hasNext()) {
								displayName = new StringBuffer(String
										.valueOf(displayName)).append(" OR")
										.toString();
							}
							userObj.remove(key);
							userObj.put(displayName, value);
							d.addElement(displayName);
						}
					} else {
						// Emptying this side disables its remove button. The button stays enabled
						// while terms remain.
						remButton.setBorder(null);
						remButton.setEnabled(false);
					}
				}
				// Both lists get the placeholder back only when both maps are empty. Emptying one
				// side while the other still has terms leaves the emptied list blank.
				if (owner.ncUserObj.size() == 0 && owner.cUserObj.size() == 0) {
					((DefaultListModel) owner.constraints.getModel())
							.addElement(NO_TERMS_MSG);
					((DefaultListModel) owner.nconstraints.getModel())
							.addElement(NO_TERMS_MSG);
					owner.constraints.setEnabled(false);
					owner.nconstraints.setEnabled(false);
				}

				// An event fires even when nothing was selected.
				owner.fireConstraintChangeEvent();
			} finally {
			}
		}
	}

	/**
	 * Handles the AND radio. Selecting it while nextConnector is NONE asks the parent to add a
	 * row; later selections only store the type. Deselecting changes nothing here.
	 */
	private static class ConnectorAction extends AbstractAction {
		int type;

		final QueryRow owner;

		public ConnectorAction(QueryRow row, int type) {
			owner = row;
			this.type = type;
		}

		public void actionPerformed(ActionEvent e) {
			JRadioButton button = ((JRadioButton) e.getSource());
			if (button.isSelected()) {
				if (owner.self.nextConnector == CONNECTOR_NONE) {
					owner.parent.addQueryRow();
				}
				owner.self.nextConnector = type;
				owner.fireConstraintChangeEvent();
			}
		}
	}

	/**
	 * Sets the connector from outside and syncs the AND radio, with OR and NONE both leaving it
	 * unselected. setSelected fires no ActionListener, so, unlike a user click, this never adds a
	 * row.
	 */
	public void setConnector(int connector) {
		nextConnector = connector;

		if (andButton != null) {
			if (nextConnector == CONNECTOR_AND) {
				andButton.setSelected(true);
			} else if (nextConnector == CONNECTOR_OR) {
				andButton.setSelected(false);
			} else {
				andButton.setSelected(false);
			}
			fireConstraintChangeEvent();
		}
	}

	public int getConnector() {
		return nextConnector;
	}

	/**
	 * A listener that is already registered is ignored, so each one is notified once per event.
	 */
	void addConstraintChangeListener(ConstraintChangeListener ccl) {
		if (changeListeners.contains(ccl)) {
			return;
		}
		changeListeners.addElement(ccl);
	}

	void removeConstraintChangeListener(ConstraintChangeListener ccl) {
		if (changeListeners.contains(ccl)) {
			changeListeners.remove(ccl);
		}
	}

	/**
	 * Notifies a copy of the listener vector, so a listener that adds or removes listeners during
	 * constraintChanged does not disturb the loop. The event argument is always null.
	 */
	void fireConstraintChangeEvent() {
		// When a change occurs we should fire a ConstraintChange Event
		ConstraintChangeListener target = null;
		Vector vtemp = (Vector) changeListeners.clone();
		for (int x = 0; x < vtemp.size(); x++) {
			target = null;
			if (vtemp.elementAt(x) instanceof ConstraintChangeListener) {
				target = (ConstraintChangeListener) vtemp.elementAt(x);
				target.constraintChanged(null);
			}
		}
	}

	/**
	 * Loads the include list from c's tree. Whichever loaded tree with children comes last sets
	 * the Text or Concept mode.
	 */
	public void setConstraint(TextConstraint c) {
		TextConstraint constraint = c;
		HashMap userObj = cUserObj;
		JList l = constraints;

		loadConstraintTree(constraint, l, userObj);

	}

	/**
	 * Loads into nconstraints and ncUserObj. When the tree has children, its first term also
	 * resets the search mode.
	 */
	public void setExcludeConstraint(TextConstraint c) {
		TextConstraint constraint = c;
		HashMap userObj = ncUserObj;
		JList l = nconstraints;

		loadConstraintTree(constraint, l, userObj);

	}

	/**
	 * Replaces the list contents with the children of the constraint tree's root, numbered from 1,
	 * with " OR" on all but the last. userObj is cleared first.
	 */
	private void loadConstraintTree(TextConstraint c, JList cList, HashMap userObj) {
		// Expects c.getConstraint() to return a tree whose root and children are
		// DefaultMutableTreeNodes.
		JTree t = c.getConstraint();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) t.getModel()
				.getRoot();

		DefaultListModel d = (DefaultListModel) cList.getModel();

		d.removeAllElements();
		userObj.clear();

		// An empty root leaves the list empty, without the placeholder, and leaves the search mode
		// unchanged.
		if (root.getChildCount() > 0) {
			for (int i = 0; i < root.getChildCount(); i++) {
				Object child = ((DefaultMutableTreeNode) root.getChildAt(i))
						.getUserObject();

				// Children a, b and c give 1. "a" OR, 2. "b" OR and 3. "c".
				String displayName = new StringBuffer(String.valueOf(
						d.getSize() + 1)).append(". \"").append(
						child.toString()).append("\"").toString();
				if (i + 1 < root.getChildCount()) {
					displayName = new StringBuffer(String.valueOf(displayName))
							.append(" OR").toString();
				}
				userObj.put(displayName, child);
				d.addElement(displayName);
			}
			// The search mode comes from the first term. A concept object selects Concept,
			// anything else selects Text.
			if (userObj.values().toArray()[0] instanceof caTIES_EVSConcept) {
				// doClick(0) runs the mode listener, so the borders are retitled and a change
				// event fires.
				conceptButton.doClick(0);
			} else {
				textButton.doClick(0);
			}
		}

	}

	/**
	 * Returns {include, exclude} TextConstraints built from the two maps, with either slot null
	 * when its side has no terms. The exclude constraint is marked NOT.
	 */
	public Object[] getConstraint() {

		TextConstraint c = new TextConstraint("Search Term", "Search Term", true);
		TextConstraint n = new TextConstraint("Search Term", "Search Term", true);
		n.setNOT(true);

		// The include side counts as empty when its list is empty or shows the placeholder. The
		// exclude side below uses the map size instead.
		if (constraints.getModel().getSize() == 0
				|| constraints.getModel().getElementAt(0) == NO_TERMS_MSG) {
			c = null;
		} else {

			JTree t = c.getConstraint();
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) t.getModel()
					.getRoot();
			List values = new ArrayList();
			values.addAll(cUserObj.values());

			for (int i = 0; i < values.size(); i++) {
				String term = values.get(i).toString();
				// In Text mode each node holds the term's string. In Concept mode a typed String
				// becomes a ConceptStringUserObject whose second argument is "concept" plus the
				// term, so lung gives ("lung", "conceptlung"). Objects loaded from a tree are
				// reused as they are.
				if (textButton.isSelected()) {
					root.add(new DefaultMutableTreeNode(term));
				} else {
					if (values.get(i) instanceof String) {
						ConceptStringUserObject concept = new ConceptStringUserObject(
								term, new StringBuffer("concept").append(term)
										.toString());
						root.add(new DefaultMutableTreeNode(concept));
					} else {
						root.add(new DefaultMutableTreeNode(values.get(i)));
					}
				}
			}
		}
		// Builds the NOT tree the same way from ncUserObj, in insertion order.
		if (ncUserObj.size() == 0) {
			n = null;
		} else {
			JTree t = n.getConstraint();
			DefaultMutableTreeNode root = (DefaultMutableTreeNode) t.getModel()
					.getRoot();
			List values = new ArrayList();
			values.addAll(ncUserObj.values());

			for (int i = 0; i < values.size(); i++) {
				String term = values.get(i).toString();
				if (textButton.isSelected()) {
					root.add(new DefaultMutableTreeNode(term));

				} else {

					if (values.get(i) instanceof String) {
						ConceptStringUserObject concept = new ConceptStringUserObject(
								term, new StringBuffer("concept").append(term)
										.toString());
						root.add(new DefaultMutableTreeNode(concept));
					} else {
						root.add(new DefaultMutableTreeNode(values.get(i)));
					}
				}

			}

		}
		return new Object[] { c, n };
	}

	/**
	 * Updates the row title. It enables the close button only when the parent holds more than one
	 * row, so a lone row keeps it disabled.
	 */
	public void setRowNo(int row) {
		rowno = row;

		mainPanel.setBorder(BorderFactory.createTitledBorder(BorderFactory
				.createEtchedBorder(), new StringBuffer("Row ").append(rowno)
				.toString(), 3, 5));
		if (parent.getQueryRows().size() == 1) {

			closeButton.setEnabled(false);
		} else {
			closeButton.setEnabled(true);
		}

	}

	/**
	 * Brings the placeholder back in line with the list contents. If both lists are empty, it
	 * restores the placeholder in both and disables them. Otherwise a placeholder in the include
	 * list, or failing that in the exclude list, is replaced by an empty model, and both lists are
	 * enabled.
	 */
	public void rowChanged() {

		if (nconstraints.getModel().getSize() == 0
				&& constraints.getModel().getSize() == 0) {
			((DefaultListModel) constraints.getModel())
					.addElement(NO_TERMS_MSG);
			((DefaultListModel) nconstraints.getModel())
					.addElement(NO_TERMS_MSG);
			constraints.setEnabled(false);
			nconstraints.setEnabled(false);
		} else if (constraints.getModel().getSize() > 0
				&& nconstraints.getModel().getSize() > 0
				&& constraints.getModel().getElementAt(0) == NO_TERMS_MSG
				&& nconstraints.getModel().getElementAt(0) == NO_TERMS_MSG) {
			// Both lists already show the placeholder
		} else {
			if (constraints.getModel().getSize() > 0
					&& constraints.getModel().getElementAt(0) == NO_TERMS_MSG) {
				constraints.setModel(new DefaultListModel());
			} else if (nconstraints.getModel().getSize() > 0
					&& nconstraints.getModel().getElementAt(0) == NO_TERMS_MSG) {
				nconstraints.setModel(new DefaultListModel());
			}
			constraints.setEnabled(true);
			nconstraints.setEnabled(true);

		}
	}

	/**
	 * Greys the negated panel title and disables its text box and add button. It expects the
	 * TitledBorder set in initGUI, and the null check covers calls before initGUI has run.
	 */
	private void disableExclude() {
		if (ntermPanel != null) {
			TitledBorder t = (TitledBorder) ntermPanel.getBorder();
			t.setTitleColor(new Color(128, 128, 128));
			naddButton.setEnabled(false);
			nsearchTermBox.setEnabled(false);
			ntermPanel.repaint();

		}

	}

	/**
	 * Reverses disableExclude: the title turns black, and the add button and text box are enabled.
	 */
	private void enableExclude() {

		if (ntermPanel != null) {
			TitledBorder t = (TitledBorder) ntermPanel.getBorder();
			t.setTitleColor(Color.black);

			naddButton.setEnabled(true);
			nsearchTermBox.setEnabled(true);

			ntermPanel.repaint();

		}

	}

	/**
	 * True when either search box holds non-blank text that was never added as a term.
	 */
	public boolean hasNotAddedText() {
		if (searchTermBox.getText().trim().length() != 0
				|| nsearchTermBox.getText().trim().length() != 0) {
			return true;
		} else {
			return false;
		}

	}

}
