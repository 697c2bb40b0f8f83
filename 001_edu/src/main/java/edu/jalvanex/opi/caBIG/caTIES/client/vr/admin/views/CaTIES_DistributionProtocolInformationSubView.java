/*
 * A Swing panel that shows a study's title, abbreviated name and access type, either as editable
 * controls or as read-only fields. The constructor builds the widgets, fills them from the study
 * with edit listeners detached, then clears the dirty flag and hides the save button. Typing marks
 * the view dirty. Leaving a field or changing the access-type combo notifies registered
 * ChangeListeners and, when auto-save is on, saves right away. A save checks for an access-type
 * change, asking for confirmation when the study has more than one organization. It then validates
 * and copies the fields into the study, and persists it through the middle tier on a SwingWorker
 * before reloading the current entity view.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.admin.views;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.utils.FilterFlowAesthetics;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Aesthetics;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Desktop;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.views.CaTIES_ComboBoxTask;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.PrettyObject;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.SpringUtilities;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.UIConstants;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.UIUtilities;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.JMessageBar;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.JTitledPanel;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DistributionProtocolImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_DistributionProtocolImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_MiddleTierImpl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;
import javax.swing.SwingWorker;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class CaTIES_DistributionProtocolInformationSubView extends JPanel {

	/**
	 * Domain object behind the form: loadData reads it, updateObject writes into it, and the save
	 * worker hands it to the middle tier.
	 */
	private DistributionProtocolImpl study;

	JTextField title = new JTextField();
	JTextField stitle = new JTextField();

	/**
	 * Set in init and used as the parent component for the validation dialogs in updateObject.
	 */
	private CaTIES_DistributionProtocolInformationSubView self;

	/**
	 * Fixed at construction. It decides whether the access type is a combo box or a label, whether
	 * a save button exists, and whether the listeners react at all.
	 */
	private boolean editable;

	/**
	 * Registered observers notified by fireChangeEvent. addChangeListener keeps each instance at
	 * most once.
	 */
	private Vector listeners = new Vector();

	/**
	 * Holds a CaTIES_ComboBoxTask when editable and a JLabel otherwise. Code that casts it to
	 * CaTIES_ComboBoxTask assumes the editable case.
	 */
	private JComponent type;

	/**
	 * Null when the view is read-only or after setSaveButtonPresent(false), which is why
	 * enableSaveButton checks for null.
	 */
	private JButton saveButton;

	/**
	 * Set by text edits and combo changes. Cleared at the end of construction and after a commit
	 * that returns true.
	 */
	private boolean isDirty;

	public void addChangeListener(ChangeListener listener) {
        if (listeners.contains(listener)) {
            return;
        }

        listeners.addElement(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Shows the save button, then sends each listener its own ChangeEvent.
     */
    private void fireChangeEvent() {
    	enableSaveButton(true);
        // Iterates over a copy, so a listener that adds or removes listeners inside stateChanged
        // does not disturb the loop.
        Vector vtemp = (Vector) listeners.clone();

        for (int x = 0; x < vtemp.size(); x++) {
            ChangeListener target = (ChangeListener) vtemp.elementAt(x);
            target.stateChanged(new ChangeEvent(this));
        }

    }

	private class FocusListenerImpl implements FocusListener {

		public void focusGained(FocusEvent e) {

		}

		/**
		 * Typing only sets isDirty, and this is where the change is announced. isDirty stays true
		 * until a save succeeds, so every later focus loss fires and may auto-save again.
		 */
		public void focusLost(FocusEvent e) {
			if (isDirty && editable) {
				fireChangeEvent();
				enableSaveButton(true);

				handleChange();
			}

		}

	}

	private class DocumentListenerImpl implements DocumentListener {

		/**
		 * Attribute changes do not alter text content, so only inserts and removals mark the view
		 * dirty.
		 */
		public void changedUpdate(DocumentEvent e) {
		}

		/**
		 * Deliberately does not notify listeners or save; that waits for focus loss.
		 */
		public void insertUpdate(DocumentEvent e) {
			if (editable) {
				isDirty = true;
				enableSaveButton(true);
			}
		}

		public void removeUpdate(DocumentEvent e) {
			if (editable) {
				isDirty = true;
				enableSaveButton(true);
			}
		}

	}

	/**
	 * Off by default, so handleChange returns without saving until setDoAutoSave(true) is called.
	 */
	private boolean doAutoSave = false;
	private JTitledPanel titledPane;

	public void setDoAutoSave(boolean doAutoSave) {
		this.doAutoSave = doAutoSave;
	}

	/**
	 * Toggles visibility rather than the enabled state, so the button only appears while there are
	 * unsaved changes.
	 */
	private void enableSaveButton(boolean enable) {
		if (saveButton != null) {
			saveButton.setVisible(enable);
		}
	}

	/**
	 * Only removal is handled; passing true leaves the current button as it is.
	 */
	public void setSaveButtonPresent(boolean present) {
		if (!present) {
			titledPane.removeTitleComponent(saveButton);
			saveButton = null;
		}
	}

	/**
	 * init and initGUI must run before loadData, because loadData writes into the type component
	 * that initGUI creates.
	 */
	public CaTIES_DistributionProtocolInformationSubView(DistributionProtocolImpl study, boolean editable) {
		super();

		this.editable = editable;
		this.study = study;
		init();
		initGUI();


		loadData();



		// Starts the view clean, with the save button hidden.
		isDirty = false;
		enableSaveButton(false);

	}

	private void loadData() {
// A missing type is replaced by TYPE_DATA in the study itself. A pretty name can then be looked up
// here, and saveToDatabase can call getType().equals without a null.
if (study.getType() == null) {
	study.setType(CaTIES_DistributionProtocolImpl.TYPE_DATA);
}



		// listeners are detached while filling the fields so loading does not mark the view dirty
		if (editable) {
			removeEditListeners();
		}

		title.setText(study.getTitle());
		stitle.setText(study.getShortTitle());

		PrettyObject po = CaTIES_DistributionProtocolImpl.getPrettyType(study.getType());
		if (editable) {
			((CaTIES_ComboBoxTask) type).getComboBox().setSelectedItem(po);
		} else {
			((JLabel) type).setText(po.getPrettyName());
		}

		if (editable) {
			addEditListeners();
		}
	}

	/**
	 * Kept in fields so that removeEditListeners detaches the same instances that addEditListeners
	 * attached.
	 */
	DocumentListenerImpl dl = new DocumentListenerImpl();

	FocusListenerImpl fl = new FocusListenerImpl();


	/**
	 * Reacts to a combo change at once, notifying and possibly auto-saving. Text fields wait for
	 * focus loss instead.
	 */
	ChangeListener cl = new ChangeListener() {
		public void stateChanged(ChangeEvent e) {
			if (editable) {
				isDirty = true;
				fireChangeEvent();
				enableSaveButton(true);
				handleChange();
			}
		}
	};

	/**
	 * Called only when editable, since it casts type to CaTIES_ComboBoxTask.
	 */
	private void addEditListeners() {
		stitle.getDocument().addDocumentListener(dl);
		title.getDocument().addDocumentListener(dl);

		title.addFocusListener(fl);

		stitle.addFocusListener(fl);
		type.addFocusListener(fl);

		((CaTIES_ComboBoxTask) type).addChangeListener(cl);
	}

	private void removeEditListeners() {
		stitle.getDocument().removeDocumentListener(dl);
		title.getDocument().removeDocumentListener(dl);

		title.removeFocusListener(fl);

		stitle.removeFocusListener(fl);
		type.removeFocusListener(fl);

		((CaTIES_ComboBoxTask) type).removeChangeListener(cl);
	}

	private void init() {

		self = this;
	}

	private void initGUI() {
		JPanel synPanel = new JPanel(new SpringLayout());
		JLabel tl = new JLabel("Title", SwingConstants.LEADING);
		JLabel stl = new JLabel("Abbreviated Name", SwingConstants.LEADING);
		JLabel tyl = new JLabel("Access Type", SwingConstants.LEADING);

		JPanel tp = new JPanel(new BorderLayout());
		JPanel typ = new JPanel(new BorderLayout());
		JPanel stp = new JPanel(new BorderLayout());

		// The values of STUDY_ACCESS_TYPES become the combo items that loadData selects from and
		// saveToDatabase reads back.
		List l = new ArrayList(UIConstants.STUDY_ACCESS_TYPES.values());

		if (editable) {
			type = new CaTIES_ComboBoxTask(l);
		} else {
			type = new JLabel();
		}

		typ.add(type);

		stp.add(stitle, BorderLayout.CENTER);


		tp.add(title, BorderLayout.CENTER);

		synPanel.add(tl);
		synPanel.add(tp);
		synPanel.add(stl);
		synPanel.add(stp);
		synPanel.add(tyl);
		synPanel.add(typ);

		// Three rows by two columns matches the six adds above, in label/field order, with no
		// offset or padding.
		SpringUtilities.makeCompactGrid(synPanel,
				3, 2,
				0, 0,
				0, 0);

		titledPane = new JTitledPanel("Study Information", synPanel);
		titledPane.setTitleFont(CaTIES_Aesthetics.FONT_LARGETYPE);

		if (editable) {
			//save button for titled panel
			saveButton = UIUtilities.createSaveButton(new ActionListener() {
				 public void actionPerformed(ActionEvent e) {
	                    saveToDatabase();
				 }
			 });
		     // Added to the title bar at position 4 and hidden straight away; an edit makes it
		     // visible.
		     titledPane.addTitleComponent(saveButton, 4);
		     enableSaveButton(false);
		}


		//the only component of this panel is the inner titled panel.
		setLayout(new BorderLayout());
		add(titledPane, BorderLayout.CENTER);





		//add a bottom gap and a line border to the titled panel.
		titledPane.setBorder(new CompoundBorder(
			    new EmptyBorder(0,0,10,0), new LineBorder(FilterFlowAesthetics.lightBorderColor)));

		// Labels are made opaque so that their background colours actually paint.
		tl.setOpaque(true);


		if (editable) {
			tl.setBackground(FilterFlowAesthetics.requiredBackgroundColor);
			stl.setBackground(FilterFlowAesthetics.requiredBackgroundColor);
			tyl.setBackground(FilterFlowAesthetics.requiredBackgroundColor);
			title.setBackground(FilterFlowAesthetics.editableBackgroundColor);
			stitle.setBackground(FilterFlowAesthetics.editableBackgroundColor);
			typ.setBackground(FilterFlowAesthetics.editableBackgroundColor);


		} else {
			tl.setBackground(FilterFlowAesthetics.readOnlyBackgroundColor);
			stl.setBackground(FilterFlowAesthetics.readOnlyBackgroundColor);
			tyl.setBackground(FilterFlowAesthetics.readOnlyBackgroundColor);
			typ.setBackground(FilterFlowAesthetics.readOnlyBackgroundColor);
			title.setBackground(FilterFlowAesthetics.readOnlyBackgroundColor);
			stitle.setBackground(FilterFlowAesthetics.readOnlyBackgroundColor);

		}

		title.setEditable(editable);
		stitle.setEditable(editable);


		tl.setBorder(CaTIES_Aesthetics.formLabelBorder);
		stl.setOpaque(true);
		stl.setBorder(CaTIES_Aesthetics.formLabelBorder);

		tyl.setOpaque(true);
		tyl.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 30));



		title.setBorder(CaTIES_Aesthetics.formControlBorder);
		stitle.setBorder(CaTIES_Aesthetics.formControlBorder);

    	// A one-pixel light-grey line on the left edge separates the type control from its label.
    	type.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, Color.lightGray), CaTIES_Aesthetics.formControlSpacingBorder));




    	typ.setOpaque(true);

    	synPanel.setBackground(Color.white);

		// A zero minimum size lets an enclosing layout shrink this panel freely.
		setMinimumSize(new Dimension(0, 0));



	}

	/**
	 * Checks trimmed text, so "   " counts as empty and fails. On success it stores the untrimmed
	 * text. Returns false after its own dialog; saveToDatabase then shows a second one.
	 */
	public boolean updateObject() {


		if (title.getText().trim().length() == 0) {
			JOptionPane.showMessageDialog(
					self
					, "Please fill in the following required fields.\nTitle, Abbreviated Name. Limit to 4 letters."
					, "Save Failed"
					, JOptionPane.ERROR_MESSAGE);
			return false;
		}

		if (stitle.getText().trim().length() == 0) {
			JOptionPane.showMessageDialog(
					self
					, "Please fill in the following required fields.\nAbbreviated Name. Limit to 4 letters."
					, "Save Failed"
					, JOptionPane.ERROR_MESSAGE);
			return false;
		}

		study.setTitle(title.getText());
		study.setShortTitle(stitle.getText());

		// The study type is the payload of the selected PrettyObject, not its display name.
		study.setType((String) ((PrettyObject) ((CaTIES_ComboBoxTask) type).getComboBox().getSelectedItem()).getObject());

		return true;
	}

	private void handleChange() {
		if (!doAutoSave) {
			return;
		}

		saveToDatabase();
	}

	 /**
	  * Shared between saveToDatabase and the worker's doInBackground. It is set before the worker
	  * is created, so the background thread reads the decision made here.
	  */
	 boolean revokeAccess = false;

	/**
	 * Validates the fields and saves the study in a background worker.
	 */
	private void saveToDatabase() {

		//look for access type change, if changed make sure they don't have outside organizations. If they do prompt for confirmation.
		PrettyObject po = (PrettyObject) ((CaTIES_ComboBoxTask) type).getComboBox().getSelectedItem();

		String newType = (String)po.getObject();
		revokeAccess = false;
		// Any type change sets revokeAccess. With one organization it is set without a prompt;
		// with two or more the user must confirm.
		if (!study.getType().equals(newType)) {
			//there was a type change let's check for outside type requests.
			revokeAccess = true;
			if (study.getDistributionProtocolOrganizationCollection().size() > 1) {
				//we have outside orgs.
				int status = JOptionPane.showConfirmDialog(CaTIES_Desktop.getInstance(),
						"Outside institution access will be revoked and will need to be requested again. Do you want to continue?",
						"Outside Institution Access Change",
						JOptionPane.YES_NO_OPTION);

				// Only NO_OPTION cancels, restoring the combo to the stored type. Closing the
				// dialog continues with the save.
				if (status == JOptionPane.NO_OPTION) {
					((CaTIES_ComboBoxTask) type).getComboBox().setSelectedItem(
							CaTIES_DistributionProtocolImpl.getPrettyType(study.getType()));
					return;
				}
			}
		}



		// Runs after the type check, so a cancelled type change never writes the form into the
		// study.
		if (!updateObject()) {
			JOptionPane.showMessageDialog(CaTIES_Desktop.getInstance(),
					"Some of the required fields(in red) are empty. Please fill in all the required fields.",
					"Save Failed",
					JOptionPane.ERROR_MESSAGE);
			return;
		}


       SwingWorker<Boolean, Boolean> worker = new SwingWorker<Boolean, Boolean>() {

    		@Override
    		protected Boolean doInBackground() throws Exception {
   				// publish causes process to run on the event thread, which shows "Saving..." while
   				// the work proceeds.
   				publish(true);

   				CaTIES_MiddleTierImpl mt = CaTIES_MiddleTierImpl.getInstance();
   				// Revocation and the save are both done before commitTransaction, whose result
   				// becomes the worker's value.
   				if (revokeAccess) {
					//revoke approvals.
					mt.revokeOutsideInstitutionApprovals(study, "Study access type was changed. Needs new approval.");
				}
    			mt.saveOrUpdateObject(study);

    			return mt.commitTransaction();
    		}

    		@Override
			protected void process(List<Boolean> chunks) {
    			CaTIES_Desktop.getInstance().getCurrentTab().getExplorer().
				getCurrentEntityView().setMessage(JMessageBar.MSG_TYPE_LOADING, "Saving...");
    		}

    		// Runs on the event thread. It restores the previous message and reloads the entity
    		// view before looking at the result, so the reload happens even when the save failed.
    		@Override
			protected void done() {
    			//returns to the previous message.
    			CaTIES_Desktop.getInstance().getCurrentTab().getExplorer().
    			getCurrentEntityView().setMessage(JMessageBar.MSG_TYPE_PREVIOUS, "");


    			CaTIES_Desktop.getInstance().getCurrentTab().getExplorer().
    			getCurrentEntityView().reload();

    				try {
    					// If get() throws, the error is shown, and isDirty and the save button
    					// stay as they were.
    					if (!get()) {
    						UIUtilities.showGeneralSaveErrorMessage();
    					} else {
    						isDirty = false;
    						enableSaveButton(false);
    					}
    				} catch (InterruptedException e) {
    					e.printStackTrace();
    				} catch (ExecutionException e) {
    					e.printStackTrace();
    					UIUtilities.showExceptionErrorMessage(e);
    				}

    		}

    	};

    	worker.execute();
	}

	/**
	 * Lets containers ask whether the form holds edits that have not yet been saved.
	 */
	public boolean isDirty() {
		return isDirty;
	}

}
