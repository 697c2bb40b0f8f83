/*
 * Shows a list of search terms as a column of buttons, each with a type icon, and removes a term
 * when the icon side of its button is clicked. The panel works on the list object it is given,
 * adding through addSearchTerms and removing through the button action, and notifies
 * ChangeListeners after each change. A mouse listener swaps in a red minus icon on hover. A motion
 * listener tracks whether the pointer is over the icon side, and a click only deletes when it is.
 * reload rebuilds every button from the list and runs after each change.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.dialogs;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Aesthetics;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.ncimetasearch.ConceptStringUserObject;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

public class SearchTermListPanel extends JPanel {
	Logger logger = Logger.getLogger(this.getClass());
	private List<Object> searchTerms;

	/**
	 * Cleared and refilled on each reload. The shared listeners use it to find the term behind a
	 * button.
	 */
	private HashMap<JButton, Object> searchTermButtonMap = new HashMap<JButton, Object>();
	/**
	 * Pointer state shared by every button, set by the motion listener and reset when the pointer
	 * leaves a button.
	 */
	boolean mouseOnDelete;
	JButton lastButton;

	private MouseMotionAdapter mml = new MouseMotionAdapter() {
		public void mouseMoved(MouseEvent e) {
			JButton b = (JButton)e.getComponent();
			boolean on = false;
			// The icon sits on whichever side the text is not. For example, with text on the LEFT,
			// a width of 120 and a 16-pixel icon, only x greater than 104 counts as the delete
			// zone.
			if (b.getHorizontalTextPosition() == SwingConstants.LEFT) {
				on = e.getX() > b.getWidth() - b.getIcon().getIconWidth();
			} else {
				on = e.getX() < b.getIcon().getIconWidth();
			}

			// Skips the cursor and tooltip updates unless the zone or the button has changed.
			if (on == mouseOnDelete && b == lastButton) {
				return;
			}

			lastButton = b;
			mouseOnDelete = on;
			if (mouseOnDelete) {
				b.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
				b.setToolTipText("Remove " + b.getText());
			} else {
				b.setCursor(Cursor.getDefaultCursor());
				b.setToolTipText(null);
			}
		}

	};

	private MouseListener ml = new MouseAdapter() {
		public void mouseEntered(MouseEvent e) {
			JButton b = (JButton)e.getComponent();
			// The red minus icon shows as soon as the pointer enters, but deletion still requires
			// the pointer to be in the icon zone.
			b.setIcon(CaTIES_Aesthetics.ICON_RED_MINUS);
			b.setDisabledIcon(CaTIES_Aesthetics.ICON_RED_MINUS);
		}

		public void mouseExited(MouseEvent e) {
			JButton b = (JButton) e.getComponent();
			mouseOnDelete = false;
			lastButton = null;
			// Restores the icon by the term's type, matching doButtonUI, including the
			// negated-concept variant.
			Object searchTerm = searchTermButtonMap.get(b);
			if (searchTerm instanceof String) {
				b.setIcon(CaTIES_Aesthetics.ICON_TEXT_SEARCHTERM);
				b.setDisabledIcon(CaTIES_Aesthetics.ICON_TEXT_SEARCHTERM);
			} else if (searchTerm instanceof ConceptStringUserObject) {
				ConceptStringUserObject c = (ConceptStringUserObject)searchTerm;
				if (c.isNegated()) {
					b.setIcon(CaTIES_Aesthetics.ICON_NEGATED_CONCEPT_SEARCHTERM);
					b.setDisabledIcon(CaTIES_Aesthetics.ICON_NEGATED_CONCEPT_SEARCHTERM);
				} else {
					b.setIcon(CaTIES_Aesthetics.ICON_CONCEPT_SEARCHTERM);
					b.setDisabledIcon(CaTIES_Aesthetics.ICON_CONCEPT_SEARCHTERM);
				}
			}
		}
	};

	ActionListener delAction = new ActionListener() {
		public void actionPerformed(ActionEvent e) {
			// Clicks on the text part of a button do nothing.
			if (mouseOnDelete == false) {return;}

			Object searchTerm = searchTermButtonMap.get(e.getSource());
			searchTerms.remove(searchTerm);
			fireChangeEvent();
			// Rebuilding is deferred so the clicked button is not removed from the panel while its
			// own action event is still being dispatched.
			SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					reload();
					revalidate();
					repaint();
				}
			});
		}
	};

	/**
	 * containerPanel is a field initialiser, so it already exists when setSearchTermList calls
	 * reload here.
	 */
	public SearchTermListPanel(List<Object> searchTerms) {
		setSearchTermList(searchTerms);
		setLayout(new BorderLayout());
		containerPanel.setOpaque(false);
		add(containerPanel, BorderLayout.NORTH);
		this.setOpaque(false);
	}

	public SearchTermListPanel() {
		this(new ArrayList<Object>());
	}

	JButton addButton = null;
	private JPanel containerPanel = new JPanel();

	protected void reload() {
		searchTermButtonMap.clear();
		containerPanel.removeAll();
		containerPanel.setLayout(new GridBagLayout());
		GridBagConstraints gc = new GridBagConstraints();
		gc.weightx = 1.0;
		gc.anchor = GridBagConstraints.NORTHWEST;
		// Only the first row gets a 5-pixel top gap. Later rows use a top inset of 0.
		gc.insets = new Insets(5,5,0,8);
		int i=0;
		for (Object searchTerm : searchTerms) {
			JButton b = new JButton(searchTerm.toString());
			searchTermButtonMap.put(b, searchTerm);
			doButtonUI(b, searchTerm);
			b.addActionListener(delAction);
			b.addMouseListener(ml);
			b.addMouseMotionListener(mml);
			containerPanel.add(b, gc);
			i++;
			// Each term goes on the next grid row. For example, three terms fill rows 0, 1 and 2.
			gc.gridy = i;
			gc.insets = new Insets(0,5,0,8);
		}
		containerPanel.revalidate();
		containerPanel.repaint();
	}

	private void doButtonUI(JButton b, Object searchTerm) {
		b.setOpaque(false);
		b.setBorder(CaTIES_Aesthetics.contentInnerBorder);
		b.setFont(CaTIES_Aesthetics.FONT_TEXTBOX);

		b.setVerticalTextPosition(SwingConstants.CENTER);

		if (searchTerm instanceof String) {
			b.setIcon(CaTIES_Aesthetics.ICON_TEXT_SEARCHTERM);
		} else if (searchTerm instanceof ConceptStringUserObject) {
			ConceptStringUserObject c = (ConceptStringUserObject)searchTerm;
			if (c.isNegated()) {
				b.setIcon(CaTIES_Aesthetics.ICON_NEGATED_CONCEPT_SEARCHTERM);
			} else {
				b.setIcon(CaTIES_Aesthetics.ICON_CONCEPT_SEARCHTERM);
			}
		}
	}

	private Vector listeners = new Vector();

	public void addChangeListener(ChangeListener listener){
		// A listener that is already registered is not added a second time.
		if(listeners.contains(listener))
			return;
		listeners.addElement(listener);
	}


	public void removeChangeListener(ChangeListener listener){
		listeners.removeElement(listener);
	}

	private void fireChangeEvent() {
		// Iterates over a copy so a listener may add or remove listeners while events are being
		// fired.
		Vector vtemp=(Vector)listeners.clone();
		for (int x = 0; x < vtemp.size(); x++) {
			ChangeListener target = (ChangeListener) vtemp.elementAt(x);
			target.stateChanged(new ChangeEvent(this));
		}

	}

	/**
	 * Returns the live list, not a copy, so callers see later adds and removes.
	 */
	public List<Object> getSearchTerms() {
		return searchTerms;
	}


	public void setSearchTermList(List<Object> searchTerms) {
		this.searchTerms = searchTerms;
		reload();
	}

	/**
	 * Uses equals to compare each new term with the current ones. Terms within the argument are
	 * not compared with each other. For example, current [a, b] plus [b, c] gives [a, b, c].
	 */
	public void addSearchTerms(List<Object> terms) {
		List<Object> newTerms = new ArrayList<Object>();
		for (Object o : terms) {
			boolean found = false;
			for (Object st : searchTerms) {
				if (o.equals(st)) {
					found = true;
					break;
				}
			}
			if (!found) {
				newTerms.add(o);
			}
		}

		// The rebuild and the change event happen only when at least one term is actually new.
		if (newTerms.size() > 0) {
			searchTerms.addAll(newTerms);
			reload();
			fireChangeEvent();
		}
	}


}
