/*
 * Builds the editor for one search-term constraint: a mode toggle with an entry field, the list of
 * chosen terms, a NOT checkbox and a section-type picker. Construction runs in a fixed order.
 * initGUI creates every widget, loadConstraint copies the constraint's terms, NOT flag and section
 * selection into them, and only then are listeners attached, which write each later user edit
 * straight back into the constraint. Terms reach the list as plain strings in text mode, or as
 * concepts picked in a modal ConceptSearchDialog in concept mode. hasUnsavedText and doAdd let a
 * caller detect and commit text that was typed but not yet added.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.dialogs;

import edu.jalvanex.opi.caBIG.caTIES.client.config.SearchConfiguration;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.FilterFlowGraph;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.ConstraintChangeEvent;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.ConstraintChangeListener;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.EnumeratedConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.constraints.SearchTermConstraint;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Aesthetics;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Desktop;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.UIUtilities;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentTypeImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.SectionTypeImpl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.prompt.PromptSupport;

public class SearchTermConstraintPanel extends JPanel{

	private static final String TEXT_PROMPT = "type text term here, then press +";
	private static final String CONCEPT_PROMPT = "type concept here, then press +";
	Border buttonBorder =  new CompoundBorder(
			new EtchedBorder(EtchedBorder.RAISED), BorderFactory.createEmptyBorder(5,5,5,5));
	Color buttonColor =  new Color(240,240, 240);

	private static Logger logger = Logger.getLogger(SearchTermConstraintPanel.class);
	/**
	 * The constraint being edited. The listeners set its NOT flag, section selection and term list
	 * as each change happens.
	 */
	SearchTermConstraint constraint;
	/**
	 * Created on the first concept lookup and reused for every later one.
	 */
	ConceptSearchDialog conceptSearchDlg;
	AbstractConstraintDialog parent;

	/**
	 * Lets the anonymous add listener pass this panel to ConceptSearchDialog, because inside the
	 * listener plain this means the listener itself.
	 */
	SearchTermConstraintPanel self;
	SectionTypesConstraintPanel sectionTypesPanel;


	private FilterFlowGraph graph;

	private SearchTermListPanel searchTermListPanel;

	private JScrollPane searchTermScroll;

	/**
	 * The order matters: the widgets must exist before loadConstraint fills them, and the
	 * listeners come last so that the initial filling is not pushed back into the constraint by
	 * these handlers.
	 */
	public SearchTermConstraintPanel(AbstractConstraintDialog parent, SearchTermConstraint constraint, FilterFlowGraph graph) {
		this.parent = parent;
		this.constraint = constraint;
		this.graph=graph;
		self = this;
		initGUI();
		loadConstraint();
		initConstraintModifierListeners();
	}


	private void initConstraintModifierListeners() {
		notCheckBox.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Mirrors the checkbox state into the constraint on every click.
						constraint.setNOT(((JCheckBox)(e.getSource())).isSelected());
					}
				});

		sectionTypesPanel.addConstraintChangeListener(new ConstraintChangeListener() {

			public void constraintChanged(ConstraintChangeEvent e) {

				// Rebuilds the selection from scratch on each change, dropping repeats. For
				// example, a selection of A, B, A becomes [A, B]. A null selection yields an empty
				// list rather than null.
				List<SectionTypeImpl> stlist = new ArrayList<SectionTypeImpl>();

				if(sectionTypesPanel.getConstraint().getConstraint()!=null) {
					for (Object o : sectionTypesPanel.getConstraint().getConstraint()) {
						if (!stlist.contains(o)) {
							stlist.add((SectionTypeImpl) o);
						}
					}
				}

				constraint.setSectionTypeSelection(stlist);

			}
		});

		searchTermListPanel.addChangeListener(new ChangeListener() {

			public void stateChanged(ChangeEvent e) {
				// Passes the list panel's own live term list to the constraint after every add or
				// remove.
				constraint.setConstraint(searchTermListPanel.getSearchTerms());
			}
		});

	}



	private void loadConstraint() {
		// With no constraint the widgets keep their empty defaults.
		if (constraint == null){ return; }

		// Narrows the section choices to the document types of the graph's current sub-query. When
		// that is null, the section panel's filter is left unchanged.
		List<DocumentTypeImpl> docList = graph.getDocumentTypeForCurrentSubQuery();
		if (docList != null) {
			sectionTypesPanel.setFilter(docList.toArray());

		}

		// The list panel keeps this very list object and adds to or removes from it directly.
		searchTermListPanel.setSearchTermList(constraint.getConstraint());
		notCheckBox.setSelected(constraint.isNOT());
		// The section panel is only overwritten and reloaded when the constraint already holds a
		// selection.
		if(constraint.getSectionTypeSelection()!=null) {
			sectionTypesPanel.getConstraint().setConstraint(constraint
					.getSectionTypeSelection().toArray());
			sectionTypesPanel.reload();
		}



	}

	/**
	 * Search terms fill the centre and the section picker goes below them. This must run before
	 * loadConstraint, which relies on sectionTypesPanel and searchTermListPanel.
	 */
	protected void initGUI() {
		JPanel mainPanel = new JPanel(new BorderLayout());
		addSearchTermsPanel(mainPanel);
		addSectionTypesPanel(mainPanel);

		this.setLayout(new BoxLayout(this, BoxLayout.X_AXIS));
		this.add(mainPanel);
		mainPanel.setOpaque(false);
		mainPanel.setBorder(CaTIES_Aesthetics.dashboardOuterBorder);
		this.setOpaque(false);
	}




	/**
	 * notCheckBox is initialised at its declaration, so it already exists when initGUI reaches
	 * this method during construction.
	 */
	private void addExcludePanel (JPanel mainPanel) {
		// ------------------------- Query Exclude Flag Panel ---------------------------
		JPanel excludePanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		notCheckBox.setText("Return documents that DO NOT contain these terms.");

		c.anchor = GridBagConstraints.NORTHWEST;
		c.weightx = 1.0D;
		c.gridx = 0;
		c.gridy = 0;
		excludePanel.add(notCheckBox, c);
		notCheckBox.setOpaque(false);
		excludePanel.setBorder(BorderFactory.createEmptyBorder(5,0, 5,5));
		excludePanel.setOpaque(false);
		// The panel passed in here is the search-terms panel, so the checkbox sits under the term
		// list inside the "Search Terms" border.
		mainPanel.add(excludePanel, BorderLayout.SOUTH);


	}







	private void createSectionTypesPanel() {
		// Any failure while building the section-type constraint is logged here and rethrown.
		try {
			// The section choices shown here are narrowed later by loadConstraint through
			// setFilter. Any exception in this block stops construction of this panel.
			sectionTypesPanel = new SectionTypesConstraintPanel(
						new EnumeratedConstraint(SearchConfiguration.getInstance().getSectionTypesConstraint()),
					"Please select a report type to see its sections.\n\n" +
					"To select a report type you need to add a \"Report Type\" filter." +
					" Close this window and select the \"Report Type\" filter from the Filters panel located to the left of the screen." +
					" Then select at least one Report Type in the filter.");

			Font font = new Font("SanSerif", Font.BOLD, 13);
			TitledBorder titleB = BorderFactory.createTitledBorder("Sections to search");
			titleB.setTitleFont(font);
			sectionTypesPanel.setBorder(new CompoundBorder(titleB,
					CaTIES_Aesthetics.contentInnerBorder));
			sectionTypesPanel.setAlignmentX(LEFT_ALIGNMENT);
			sectionTypesPanel.setOpaque(false);
		} catch (Exception e) {
			logger.error("Unable to create the section types panel", e);
			throw new RuntimeException("Unable to create the section types panel", e);
		}
	}

	private void addSectionTypesPanel(JPanel mainPanel) {
		createSectionTypesPanel();
		JPanel optionsPanel = new JPanel();
		optionsPanel.setLayout(new BoxLayout(optionsPanel, BoxLayout.Y_AXIS));
		optionsPanel.add(Box.createHorizontalStrut(5));
		// Stacks the section picker vertically below the search terms in the south slot of
		// mainPanel.
		optionsPanel.add(sectionTypesPanel);

		optionsPanel.add(Box.createHorizontalStrut(5));
		optionsPanel.setOpaque(false);
		mainPanel.add(optionsPanel, BorderLayout.SOUTH);
	}

	private void addSearchTermsPanel(JPanel mainPanel) {

		JPanel searchTermsPanel = new JPanel(new BorderLayout());
		searchTermsPanel.setOpaque(false);
		addExcludePanel(searchTermsPanel);

		JPanel termPanel = createTermPanel();
		searchTermsPanel.add(termPanel, BorderLayout.NORTH);


		// Starts with its own empty list, which loadConstraint replaces with the constraint's
		// list.
		searchTermListPanel = new SearchTermListPanel();
		JPanel leftAnchorPanel = new JPanel(new BorderLayout());
		// The WEST slot keeps the term buttons left-aligned at their natural width over the white
		// background.
		leftAnchorPanel.add(searchTermListPanel, BorderLayout.WEST);
		leftAnchorPanel.setOpaque(true);
		leftAnchorPanel.setBackground(Color.white);
		searchTermScroll = new JScrollPane(leftAnchorPanel);
		searchTermsPanel.add(searchTermScroll, BorderLayout.CENTER);
		searchTermScroll.setBorder(new LineBorder(CaTIES_Aesthetics.MedGrayColor));
		searchTermScroll.setOpaque(false);
		// Preferred and maximum size are both 300 by 100, so longer term lists scroll instead of
		// growing the dialog.
		searchTermScroll.setPreferredSize(new Dimension(300, 100));
		searchTermScroll.setMaximumSize(new Dimension(300, 100));


		Font font = new Font("SanSerif", Font.BOLD, 13);
		TitledBorder titleB = BorderFactory.createTitledBorder("Search Terms");
		titleB.setTitleFont(font);
		searchTermsPanel.setBorder(new CompoundBorder(
				BorderFactory.createEmptyBorder(0,0, 15, 0),
				new CompoundBorder(titleB, CaTIES_Aesthetics.contentInnerBorder)));
		mainPanel.add(searchTermsPanel, BorderLayout.CENTER);

	}

	/**
	 * false means concept mode. It flips on each mode-button click and decides what the add action
	 * does.
	 */
	boolean textMode = false; //in concept mode by default

	private JTextField termField;

	private JButton addButton;

	private JPanel createTermPanel() {
		JPanel termPanel = new JPanel(new BorderLayout());

		JLabel modeLabel = new JLabel("SELECT MODE");

		modeLabel.setFont(CaTIES_Aesthetics.FONT_MESSAGE);
		modeLabel.setAlignmentX(LEFT_ALIGNMENT);
		modeLabel.setForeground(CaTIES_Aesthetics.MedGrayColor);

		modeLabel.setEnabled(false);
		termPanel.add(modeLabel, BorderLayout.NORTH);

		termField = new JTextField();
		PromptSupport.setPrompt(CONCEPT_PROMPT, termField);

		termPanel.add(termField, BorderLayout.CENTER);
		termField.setBorder(new CompoundBorder(new EtchedBorder(), BorderFactory.createEmptyBorder(0,5,0,5)));
		final JButton modeButton = new JButton();
		UIUtilities.doSquareButtonUI(modeButton);
		modeButton.setBorder(new EmptyBorder(0,0,0,1));
		// Gives the button the concept-mode icon and tooltip to match the initial textMode of
		// false.
		doConceptModeUI(termField, modeButton);
		modeButton.setFocusPainted(false);

		modeButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		termPanel.add(modeButton, BorderLayout.WEST);

		modeButton.addMouseListener(new MouseAdapter() {

			public void mouseEntered(MouseEvent e) {
				AbstractButton button = (AbstractButton) e.getSource();
				if (!button.isEnabled()) {
					return ;
				}

				if (!button.isSelected()) {
					// The identity checks work because the mode methods always assign the shared
					// icon constants. The hover icon is only applied to the plain up icon of the
					// current mode.
					if (button.getIcon() == CaTIES_Aesthetics.ICON_TEXT_SQ_UP) {
						button.setIcon(CaTIES_Aesthetics.ICON_TEXT_SQ_HOVER);
					} else if (button.getIcon() == CaTIES_Aesthetics.ICON_CONCEPT_SQ_UP) {
						button.setIcon(CaTIES_Aesthetics.ICON_CONCEPT_SQ_HOVER);
					}

				}

			}

			public void mouseExited(MouseEvent e) {
				AbstractButton button = (AbstractButton) e.getSource();
				if (!button.isEnabled()) {
					return ;
				}

				// Restores the up icon only if a hover icon is showing, so an icon set by a mode
				// switch while hovering stays as it is.
				if (button.getIcon() == CaTIES_Aesthetics.ICON_TEXT_SQ_HOVER) {
					button.setIcon(CaTIES_Aesthetics.ICON_TEXT_SQ_UP);
				} else if (button.getIcon() == CaTIES_Aesthetics.ICON_CONCEPT_SQ_HOVER) {
					button.setIcon(CaTIES_Aesthetics.ICON_CONCEPT_SQ_UP);
				}
			}

		});

		modeButton.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Toggles the mode and redraws the icon, tooltip and prompt. Text already typed in
				// the field is kept.
				textMode=!textMode;
				if (textMode) {
					doTextModeUI(termField, modeButton);
				} else {
					doConceptModeUI(termField, modeButton);
				}
			}

		});

		addButton = new JButton();
		addButton.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
		UIUtilities.doSquareAddButtonUI(addButton);
		termPanel.add(addButton, BorderLayout.EAST);


		// Shared by Enter in the field, the add button and doAdd, so all three behave identically.
		ActionListener addAction = new ActionListener() {

			public void actionPerformed(ActionEvent e) {

				// Whitespace-only input is ignored. For example, "  " trims to an empty string and
				// the method returns without doing anything.
				String text = termField.getText().trim();
				if (text.length() == 0) {
					return;
				}

				if (textMode) {
					// Text mode adds the trimmed string as a one-element list, and the list panel
					// drops it if an equal term is already present.
					searchTermListPanel.addSearchTerms(Arrays.asList(new Object[] {text}));
					termField.setText("");
				} else {
					if (conceptSearchDlg==null) {
						conceptSearchDlg = new ConceptSearchDialog(CaTIES_Desktop.getInstance(),self);
						conceptSearchDlg.setModal(true);
					}
					conceptSearchDlg.setSearchText(text);
					// Because the dialog is modal, this call blocks until the user closes it.
					conceptSearchDlg.setVisible(true);
					// Only an OK result adds the chosen concepts and clears the field. Otherwise
					// the typed text stays so the user can retry.
					if (conceptSearchDlg.getStatus() == JOptionPane.OK_OPTION) {
						addSearchTerms(conceptSearchDlg.getSelectedConcepts());
						termField.setText("");
					}
				}
			}
		};
		termField.addActionListener(addAction);
		addButton.addActionListener(addAction);
		termPanel.setOpaque(false);
		return termPanel;
	}

	private void doConceptModeUI(JTextField termField, JButton modeButton) {
		modeButton.setToolTipText(	"<html><b>Concept Mode</b><br/>" +
				"Terms will be mapped to known concepts and concepts are searched." +
				"<br/><br/>Click to switch to <b>Text Mode</b>...</html>");
		modeButton.setIcon(CaTIES_Aesthetics.ICON_CONCEPT_SQ_UP);
		PromptSupport.setPrompt(CONCEPT_PROMPT, termField);
	}

	private void doTextModeUI(JTextField termField, JButton modeButton) {
		modeButton.setToolTipText("<html><b>Text Mode</b><br/>Terms will be searched as text. " +
		"<br/><br/>Click to switch to <b>Concept Mode</b>...</html>");
		modeButton.setIcon(CaTIES_Aesthetics.ICON_TEXT_SQ_UP);
		PromptSupport.setPrompt(TEXT_PROMPT, termField);
	}


	/**
	 * Initialised at declaration so it exists before initGUI and addExcludePanel run.
	 */
	private JCheckBox notCheckBox = new JCheckBox();


	/**
	 * Duplicates are dropped by the list panel, and its change listener then copies the term list
	 * into the constraint.
	 */
	public void addSearchTerms(List<Object> terms) {
		searchTermListPanel.addSearchTerms(terms);
	}


	public void disableTextSearch() {
	}

	/**
	 * Re-reads the graph's document types and the constraint's terms, flag and section selection
	 * into the widgets.
	 */
	public void reload() {
		loadConstraint();
	}


	/**
	 * Only non-blank text counts. A field holding only spaces reports false.
	 */
	public boolean hasUnsavedText() {
		if (termField.getText().trim().length()> 0) {
			return true;
		}

		return false;
	}

	public boolean isInTextMode() {
		return textMode;
	}

	/**
	 * Goes through the same addAction as a real click, so in concept mode it can open the modal
	 * concept dialog.
	 */
	public void doAdd() {
		addButton.doClick();
	}




}
