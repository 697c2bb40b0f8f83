/*
 * Builds a Swing panel that shows one organization's access record for a distribution protocol and
 * lets the user act on it. The panel can approve, deny, revoke or withdraw access, edit the IRB
 * expiration date, the IRB number, the allowed report types and the supporting documents, and
 * resend the access request email. The constructor runs initGUI to create the widgets, then reload
 * to pick the rows, labels, buttons and colours from the record's status and the current user's
 * organization, then initListeners to wire the edits. Field edits are saved through handleChange
 * and the middle tier. Access actions run in a progress worker that persists the new status, rolls
 * it back to requested on failure, and then offers a notification email. Registered change
 * listeners are notified after end date edits and after every access action.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.admin.views.dpo;

import edu.jalvanex.opi.caBIG.caTIES.client.config.ClientConfiguration;
import edu.jalvanex.opi.caBIG.caTIES.client.dispatcher.AdministrationServices;
import edu.jalvanex.opi.caBIG.caTIES.client.dispatcher.emailer.CaTIES_EmailerClient;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.utils.FilterFlowAesthetics;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Aesthetics;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Desktop;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.views.CaTIES_ButtonTaskImpl;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.views.CaTIES_ComboBoxTask;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.views.CaTIES_DateTask;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.views.CaTIES_DocumentTypesTask;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.views.CaTIES_FileListTask;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.SpringUtilities;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.UIUtilities;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.progress.ProgressSwingWorker;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.JMessageBar;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.JTitledPanel;
import edu.jalvanex.opi.caBIG.caTIES.common.GeneralUtilities;
import edu.jalvanex.opi.caBIG.caTIES.database.Cloner;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.UserImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.UserOrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DistributionProtocolAssignmentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DistributionProtocolOrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentTypeImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.FileImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_DistributionProtocolAssignmentImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_DistributionProtocolOrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_FileImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_MiddleTierImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_UserImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_UserOrganizationImpl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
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
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.log4j.Logger;

/**
 * Displays the IRB information of a distribution protocol organization, such
 * as the IRB ID, access status, start and end dates.
 */
public class CaTIES_DistributionProtocolOrganizationSubView extends JPanel
{

	/**
	 * Each action constant is also a button action command, the title of the follow-up email
	 * dialog and the opening text of its prompt, so changing a value changes all of these.
	 */
	protected final static String ACTION_APPROVE = "Request Approved";
	protected final static String ACTION_REVOKE = "Access Revoked";
	protected final static String ACTION_DENY = "Request Denied";
	protected final static String ACTION_WITHDRAW = "Request Withdrawn";

	/**
	 * The IRB text field is reused across reloads; only its editable flag and text change.
	 */
	JTextField irbid = new JTextField();
	/**
	 * Replaced by a JLabel in reload, so code that reads it checks instanceof JLabel before
	 * setting text.
	 */
	JComponent role = new CaTIES_ComboBoxTask(new ArrayList<String>());

	JLabel startdate = new JLabel();

	/**
	 * Holds a CaTIES_DateTask when the panel is editable and a JLabel otherwise; reload picks the
	 * type and updateObject relies on it being a date task.
	 */
	JComponent enddate;

	@SuppressWarnings("unused")
	Logger logger = Logger.getLogger(this.getClass().getName());

	JTitledPanel pane;

	/**
	 * Starts as the constructor's edit flag; reload narrows it, and a finished access action sets
	 * it to false.
	 */
	private boolean editable;

	/**
	 * ChangeListener objects registered through addChangeListener; without duplicates, because
	 * addChangeListener skips them.
	 */
	private Vector listeners = new Vector();

	public DistributionProtocolOrganizationImpl dpo;

	private JLabel startDateLabel;

	private JLabel irbNoLabel;

	private JPanel mainPanel;

	private JPanel rolePanel;

	private JPanel irbIDPanel;

	private JPanel startDatePanel;

	private JPanel endDatePanel;

	private JLabel endDateLabel;

	private JLabel roleLabel;

	private JButton actionButton;

	private JLabel emailAdminLabel;

	private CaTIES_ButtonTaskImpl emailAdminTask;

	private DocumentListenerImpl irbIDChangeListener;

	private ChangeListener endDateListener;

	private JButton denyButton;

	/**
	 * Set by the IRB field's document listener and cleared after a successful save or access
	 * action; a lost focus saves only while it is true.
	 */
	public boolean isDirty;

	private JLabel docTypesLabel;

	private CaTIES_DocumentTypesTask docTypesTask;

	private JLabel supDocsLabel;

	private CaTIES_FileListTask filesTask;

	
	/**
	 * When false, handleChange returns at once, so edits stay only in the widgets until a caller
	 * invokes updateObject and saves the record itself.
	 */
	private boolean doAutoSave = true;

	/**
	 * Sets whether PDO changes are saved to the server as soon as they are
	 * made.
	 * @param doAutoSave
	 */
	
	public void  setDoAutoSave(boolean doAutoSave)
	{
		this.doAutoSave = doAutoSave;
		// The file list task gets the same flag so its own changes follow the same save policy.
		filesTask.setDoAutoSave(doAutoSave);
	}
	
	public void addChangeListener(ChangeListener target)
	{
		// A listener that is already registered is ignored, so each one receives an event only
		// once per fire.
		if (listeners.contains(target))
			return;
		listeners.addElement(target);
	}

	public void removeChangeListener(ChangeListener target)
	{
		listeners.removeElement(target);
	}

	/**
	 * Save the pdo data
	 */
	private void handleChange()
	{
		/*
		 * When doAutoSave is false - do not update the data
		 */
		if (!doAutoSave)
			return;
		// updateObject returns false when the panel is read-only or the IRB number is blank; in
		// both cases nothing is sent to the server.
		if (!updateObject())
			return;

		CaTIES_MiddleTierImpl mt = CaTIES_MiddleTierImpl.getInstance();
		// UI proxy objects go through saveOrUpdateUIProxyObject, which reports failure; plain
		// objects use saveOrUpdateObject, and the result is checked only at commit.
		if (dpo.isUIProxy())
		{
			if (!mt.saveOrUpdateUIProxyObject(dpo))
			{
				UIUtilities.showGeneralSaveErrorMessage();
				return;
			}
		} else
			mt.saveOrUpdateObject(dpo);

		// isDirty is cleared only after a successful commit, so a failed save is tried again the
		// next time the IRB field loses focus.
		if (!mt.commitTransaction())
			UIUtilities.showGeneralSaveErrorMessage();
		else
			isDirty = false;

	}

	/**
	 * Applies an access action (approve, deny, revoke or withdraw) to the PDO
	 * and its assignments and persists the changes to the server.
	 * @param action
	 */

	private void handleAccessChange(final String action)
	{
		// doWork returns true only when both the commit and any needed gridmap update succeed;
		// doDone reads that result through get().
		ProgressSwingWorker worker = new ProgressSwingWorker()
		{
			// Keeps an exception caught during the gridmap update or the email so doDone can show
			// it instead of the general save error.
			Exception e;
			DistributionProtocolOrganizationImpl hibdpo = null;

			@Override
			protected boolean doWork()
			{
				// A UI proxy is first swapped for its persistent object; if the middle tier
				// returns none, the action stops with a false result.
				hibdpo = dpo;
				if (hibdpo.isUIProxy())
					hibdpo = (DistributionProtocolOrganizationImpl) CaTIES_MiddleTierImpl
							.getInstance().getHibernateObjectForUIObject(dpo);
				if (hibdpo == null)
					return false;
				CaTIES_MiddleTierImpl mt = CaTIES_MiddleTierImpl.getInstance();
				// Maps each assignment whose role the action changed to a role string; on rollback
				// each value is written back with setRole. It stays empty when the action string
				// matches none of the four constants.
				HashMap<CaTIES_DistributionProtocolAssignmentImpl, String> changedList = new HashMap<CaTIES_DistributionProtocolAssignmentImpl, String>();
				boolean approval = false;
				if (action.equals(ACTION_APPROVE))
				{
					changedList = CaTIES_DistributionProtocolOrganizationImpl
							.approve(mt, hibdpo, null);
					approval = true;
				} else if (action.equals(ACTION_DENY))
					changedList = CaTIES_DistributionProtocolOrganizationImpl
							.deny(mt, hibdpo, null);
				else if (action.equals(ACTION_REVOKE))
					changedList = CaTIES_DistributionProtocolOrganizationImpl
							.revoke(mt, hibdpo, null);
				else if (action.equals(ACTION_WITHDRAW))
					changedList = CaTIES_DistributionProtocolOrganizationImpl
							.withdraw(mt, hibdpo, null);

				// The record is saved and committed before the gridmap update, so the gridmap is
				// touched only after the new status is stored.
				mt.saveOrUpdateObject(hibdpo);

				boolean committed = mt.commitTransaction();
				boolean updatedGridmap = false;
				try
				{
					if (committed)
					{
						// Only an approval pushes user roles to the gridmap; the other actions
						// count the gridmap step as done once the commit succeeds.
						if (approval)
							updatedGridmap = updateLocalGridmap(hibdpo);
						else
							updatedGridmap = true;
					}
				} catch (Exception e)
				{
					this.e = e;
				}

				// Rolls back when either the commit or the gridmap update failed. The record is
				// set back to requested and the assignment roles are restored from the map. These
				// are saved and committed again only if the first commit went through; otherwise
				// the restore stays in memory.
				if (!committed || !updatedGridmap)
				{
					/*
					 * Something went wrong in committing or updating the
					 * gridmap on the server. So change the status to requested.
					 */
					CaTIES_DistributionProtocolOrganizationImpl
							.request(hibdpo, null);
					Iterator iterator = changedList.keySet().iterator();
					while (iterator.hasNext())
					{
						CaTIES_DistributionProtocolAssignmentImpl cdpa = (CaTIES_DistributionProtocolAssignmentImpl) iterator
								.next();
						cdpa.obj.setRole(changedList.get(cdpa));
						if (committed)
						{
							if (cdpa.obj.isUIProxy())
							{
								if (!mt.saveOrUpdateUIProxyObject(cdpa.obj))
								{
									UIUtilities
											.showGeneralSaveErrorMessage();
									// A failed proxy save during rollback shows the error right
									// away and returns false; doDone then shows a second message.
									return false;
								}

							} else
								mt.saveOrUpdateObject(cdpa.obj);
						}
					}
					if (committed)
					{
						mt.saveOrUpdateObject(hibdpo);
						mt.commitTransaction();
					}
					return false;
				}

				// Reached only after a successful commit, plus a successful gridmap update when
				// approving.
				isDirty = false;
				return true;
			}

			@Override
			protected String getProgressMessage()
			{
				if (action.equals(ACTION_APPROVE))
					return "Approving request...";
				if (action.equals(ACTION_DENY))
					return "Denying request...";
				if (action.equals(ACTION_REVOKE))
					return "Revoking Access...";
				if (action.equals(ACTION_WITHDRAW))
					return "Withdrawing Access Request...";

				// Fallback text for an action string that matches none of the four constants.
				return "Working on " + action;
			}

			@Override
			protected void doDone()
			{
				try
				{
					// A false result shows the stored exception when there is one, and otherwise
					// the general save error.
					if (!get())
					{
						if (e != null)
							UIUtilities.showExceptionErrorMessage(e);
						else
							UIUtilities.showGeneralSaveErrorMessage();
					}

					else
					{
						if (role instanceof JLabel)
							((JLabel) role).setText(dpo.getRole());
						// After any successful action both buttons are disabled and the panel
						// becomes read-only, so the user cannot act twice on the same record.
						actionButton.setEnabled(false);
						denyButton.setEnabled(false);

						editable = false;
						String orgAbbr = "";
						// A withdrawal notifies the record's own organization; the other actions
						// notify the organization that owns the protocol, as found through
						// getOwner.
						if (action.equals(ACTION_WITHDRAW))
							orgAbbr = dpo.getOrganization()
									.getAbbreviationName();
						else
							orgAbbr = CaTIES_MiddleTierImpl.getOwner(
									dpo.getDistributionProtocol())
									.getOrganization().getAbbreviationName();

						int ret = JOptionPane.showConfirmDialog(
								CaTIES_Desktop.getInstance(),
								action
										+ ".\nDo you want to send a notification email to the "
										+ orgAbbr + " administrators?", action,
								JOptionPane.YES_NO_OPTION);
						if (ret == JOptionPane.YES_OPTION)
						{
							CaTIES_EmailerClient emailer = CaTIES_Desktop
									.getEmailerClient();
							try
							{
								boolean status = false;
								// Withdrawals use the withdrawal email and the other actions use
								// the access action email; a false status is turned into an
								// exception so it is shown like an error.
								if (action.equals(ACTION_WITHDRAW))
									status = emailer
											.sendRequestWithdrawalEmail(hibdpo);
								else
									status = emailer
											.sendAccessActionEmail(hibdpo);
								if (!status)
								{
									e = new Exception("Email Error");
									UIUtilities.showExceptionErrorMessage(e);
								}
								else
								{

									String andPIs = "and PIs";
									// The withdrawal message leaves out the PIs, because that
									// email is described only as going to administrators.
									if (action.equals(ACTION_WITHDRAW))
										andPIs = "";
									JOptionPane
											.showMessageDialog(
													CaTIES_Desktop.getInstance(),
													"An email notification was sent to all "
															+ orgAbbr
															+ " administrators "
															+ andPIs
															+ " listed on the study.\n"
															+ " You were CC'd on the email.");

								}
							} catch (Exception e)
							{
								this.e = e;
								UIUtilities.showExceptionErrorMessage(e);
							}
						}
					}

				} catch (InterruptedException e)
				{
					e.printStackTrace();
				} catch (ExecutionException e)
				{
					e.printStackTrace();
					UIUtilities.showExceptionErrorMessage(e);
				}
				// Runs whether the action succeeded or failed, so listeners can refresh the view
				// in either case.
				fireChangeEvent();
			}
		};
		worker.execute();
	}

	private void fireChangeEvent()
	{
		// Listeners are notified from a copy of the vector, so a listener can add or remove
		// listeners during the loop without breaking the iteration.
		Vector vtemp = (Vector) listeners.clone();
		for (int x = 0; x < vtemp.size(); x++)
		{
			ChangeListener target = (ChangeListener) vtemp.elementAt(x);
			target.stateChanged(new ChangeEvent(this));
		}
	}

	public CaTIES_DistributionProtocolOrganizationSubView(
			DistributionProtocolOrganizationImpl dpo, boolean edit)
	{
		this.dpo = dpo;
		this.editable = edit;

		// Order matters: reload creates the end date component and fills the IRB field, and
		// initListeners attaches to them afterwards. As a result, loading the IRB text does not
		// set isDirty, and the date listener lands on the component reload created.
		init();
		initGUI();
		reload();
		initListeners();
	}

	private void init()
	{
	}

	private void initGUI()
	{

		actionButton = new JButton("Approve");
		// Both buttons start hidden; reload decides which are shown, with what text and which
		// action command.
		actionButton.setVisible(false);

		denyButton = new JButton("Deny");
		// Default command for the second button; reload changes it to revoke for approved records.
		denyButton.setActionCommand(ACTION_DENY);
		denyButton.setVisible(false);

		mainPanel = new JPanel(new SpringLayout());
		irbNoLabel = new JLabel("IRB Approval No.", SwingConstants.LEADING);
		startDateLabel = new JLabel("Approval Date", SwingConstants.LEADING);
		endDateLabel = new JLabel("Expiration Date", SwingConstants.LEADING);
		roleLabel = new JLabel("Relationship", SwingConstants.LEADING);

		docTypesLabel = new JLabel("Report Types Allowed",SwingConstants.LEADING);
		docTypesTask =  new CaTIES_DocumentTypesTask();
		supDocsLabel = new JLabel("Supporting Documents",SwingConstants.LEADING);
		filesTask = new CaTIES_FileListTask();
		
		
		emailAdminLabel = new JLabel("Resend Request Email");
		emailAdminTask = new CaTIES_ButtonTaskImpl();
		emailAdminTask.setButtonText("Send Email");
		rolePanel = new JPanel();
		rolePanel.setLayout(new BoxLayout(rolePanel, BoxLayout.X_AXIS));

		irbIDPanel = new JPanel(new BorderLayout());
		startDatePanel = new JPanel(new BorderLayout());
		endDatePanel = new JPanel(new BorderLayout());

		startDatePanel.add(startdate, BorderLayout.CENTER);

		pane = new JTitledPanel("IRB Information", mainPanel);

		setLayout(new BorderLayout());
		add(pane, BorderLayout.CENTER);

		pane.setBorder(CaTIES_Aesthetics.formSectionLineBorder);

		irbNoLabel.setOpaque(true);
		startDateLabel.setOpaque(true);
		endDateLabel.setOpaque(true);
		roleLabel.setOpaque(true);
		docTypesLabel.setOpaque(true);

		emailAdminLabel.setOpaque(false);

		startDatePanel.setOpaque(true);

		startDateLabel.setBackground(FilterFlowAesthetics.readOnlyBackgroundColor);
		startDatePanel.setBackground(FilterFlowAesthetics.readOnlyBackgroundColor);

		// Labels get a light grey bottom line and controls get left and bottom lines, so the
		// two-column grid shows cell borders.
		irbNoLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createMatteBorder(0, 0, 1, 0, Color.lightGray),
				CaTIES_Aesthetics.formLabelSpacingBorder));

		startDateLabel.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0, 0, 1, 0, Color.lightGray),
				CaTIES_Aesthetics.formLabelSpacingBorder));

		endDateLabel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createMatteBorder(0, 0, 1, 0, Color.lightGray),
				CaTIES_Aesthetics.formLabelSpacingBorder));

		// The role, report type and email labels share the IRB label's border instead of building
		// their own.
		roleLabel.setBorder(irbNoLabel.getBorder());
		docTypesLabel.setBorder(irbNoLabel.getBorder());
		emailAdminLabel.setBorder(irbNoLabel.getBorder());

		supDocsLabel.setBorder(CaTIES_Aesthetics.formLabelSpacingBorder);
		
		irbid.setBorder(BorderFactory
				.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 1,
						0, Color.lightGray),
						CaTIES_Aesthetics.formControlSpacingBorder));

		startdate.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createMatteBorder(0, 1, 1, 0, Color.lightGray),
				CaTIES_Aesthetics.formControlSpacingBorder));

		endDatePanel.setBorder(BorderFactory.createCompoundBorder(BorderFactory
				.createMatteBorder(0, 1, 1, 0, Color.lightGray),
				CaTIES_Aesthetics.formControlSpacingBorder));

		// The control cells reuse the IRB field's border for the same left and bottom grid lines.
		rolePanel.setBorder(irbid.getBorder());

		// The file list has only a left line, with no bottom line.
		filesTask.setBorder(BorderFactory
				.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 0,
						0, Color.lightGray),
						CaTIES_Aesthetics.formControlSpacingBorder));

		docTypesTask.setBorder(irbid.getBorder());
		emailAdminTask.setBorder(irbid.getBorder());

		mainPanel.setBackground(Color.white);

	}

	private void initListeners()
	{
		FocusListener fl = new FocusListener()
		{

			public void focusGained(FocusEvent arg0)
			{
			}

			// Saves only when the text changed since the last successful save, so tabbing through
			// the field does not trigger a save.
			public void focusLost(FocusEvent arg0)
			{
				if (isDirty)
					handleChange();
			}

		};
		irbid.addFocusListener(fl);

		// Kept in a field so the listener that marks the IRB number dirty can be referred to
		// later.
		irbIDChangeListener = new DocumentListenerImpl();
		irbid.getDocument().addDocumentListener(irbIDChangeListener);

		endDateListener = new ChangeListener()
		{

			// End date edits are saved at once, unlike the IRB number, and are also passed to the
			// panel's own listeners.
			public void stateChanged(ChangeEvent arg0)
			{
				handleChange();
				fireChangeEvent();
			}
		};
		// The date listener is attached only when reload made the end date editable; a read-only
		// label gets none.
		if (enddate instanceof CaTIES_DateTask)
			((CaTIES_DateTask) enddate).addChangeListener(endDateListener);

		ActionListener al = new ActionListener()
		{
			// The branch is chosen by the button's action command, which reload sets from the
			// record's status. For example, an approved record shows one button whose command is
			// revoke. Only a YES answer goes ahead; NO and CANCEL do nothing.
			public void actionPerformed(ActionEvent e)
			{
				String orgAbbr = dpo.getOrganization().getAbbreviationName();
				if (ACTION_APPROVE.equals(e.getActionCommand()))
				{
					int stat = JOptionPane
							.showConfirmDialog(
									CaTIES_Desktop.getInstance(),
									"Please ensure that all the regulatory requirements are met before approving access. \n"
											+ "Do you want to approve "
											+ orgAbbr + "'s access request?",
									"Confirm Decision",
									JOptionPane.YES_NO_CANCEL_OPTION);
					if (stat == JOptionPane.YES_OPTION)
					{
						handleAccessChange(ACTION_APPROVE);
					}

				} else if (ACTION_DENY.equals(e.getActionCommand()))
				{
					int stat = JOptionPane.showConfirmDialog(CaTIES_Desktop
							.getInstance(), "Do you want to deny " + orgAbbr
							+ "'s access request?", "Confirm Decision",
							JOptionPane.YES_NO_CANCEL_OPTION);
					if (stat == JOptionPane.YES_OPTION)
					{
						handleAccessChange(ACTION_DENY);
					}

				} else if (ACTION_REVOKE.equals(e.getActionCommand()))
				{
					int stat = JOptionPane.showConfirmDialog(CaTIES_Desktop
							.getInstance(), "Do you want to revoke " + orgAbbr
							+ "'s access?", "Confirm Decision",
							JOptionPane.YES_NO_CANCEL_OPTION);
					if (stat == JOptionPane.YES_OPTION)
					{
						handleAccessChange(ACTION_REVOKE);
					}

				} else if (ACTION_WITHDRAW.equals(e.getActionCommand()))
				{
					int stat = JOptionPane.showConfirmDialog(CaTIES_Desktop
							.getInstance(),
							"Do you want to withdraw your access request?",
							"Confirm Decision", JOptionPane.YES_NO_CANCEL_OPTION);
					if (stat == JOptionPane.YES_OPTION)
					{
						handleAccessChange(ACTION_WITHDRAW);
					}

				}

			}

		};

		actionButton.addActionListener(al);
		denyButton.addActionListener(al);


		// Report type changes save right away through handleChange but do not fire this panel's
		// change event.
		docTypesTask.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				handleChange();
			}
		});


		filesTask.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				// The file list's parent folder object becomes the record's attachment folder, and
				// the list is reloaded to show it; handleChange is not called here.
				FileImpl attachmentFolder = filesTask.getParentFolder().obj;
				dpo.setAttachmentFolder(attachmentFolder);
				filesTask.reload();
			}
		});

		
		
		emailAdminTask.addButtonActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent arg0)
			{
				// Shows a loading message on the task's message bar while the email is sent, and
				// done clears it.
				emailAdminTask.setMessage(JMessageBar.MSG_TYPE_LOADING,
						"Sending Email...");
				SwingWorker<Boolean, Boolean> worker = new SwingWorker<Boolean, Boolean>()
				{

					@Override
					protected Boolean doInBackground() throws Exception
					{

						CaTIES_EmailerClient emailer = CaTIES_Desktop
								.getEmailerClient();
						// A UI proxy is swapped for its persistent object before it goes to the
						// emailer, the same way the access actions do it.
						DistributionProtocolOrganizationImpl hibobj = dpo;
						if (hibobj.isUIProxy())
						{
							CaTIES_MiddleTierImpl mt = CaTIES_MiddleTierImpl
									.getInstance();
							hibobj = (DistributionProtocolOrganizationImpl) mt
									.getHibernateObjectForUIObject(hibobj);

						}
						try
						{
							return emailer
									.sendStudyAccessRequestEmail(hibobj);
						} catch (Exception e)
						{
							e.printStackTrace();
							return false;
						}
					}

					@Override
					protected void done()
					{
						emailAdminTask.setMessage(JMessageBar.MSG_TYPE_NOMESSAGE, "");
						
						try
						{
							if (get())
							{
								JOptionPane
										.showMessageDialog(
												CaTIES_Desktop.getInstance(),
												"An email notification was sent to all "
														+ dpo.getOrganization()
																.getAbbreviationName()
														+ " administrators.\n"
														+ " You were CC'd on the email.");
							} else
								JOptionPane.showMessageDialog(CaTIES_Desktop
										.getInstance(), "The email failed.",
										"Email Failed", JOptionPane.ERROR_MESSAGE);
						} catch (Exception e)
						{
							e.printStackTrace();
							UIUtilities.showExceptionErrorMessage(e,
									"Email Failed", null);
						}
					}

				};
				worker.execute();

			}

		});
	}

	
	private void reload()
	{
		CaTIES_UserImpl cu = ClientConfiguration.getCurrentUser();
		// True when the record belongs to an organization other than the current user's, found by
		// comparing organization ids.
		boolean otherOrgDPO = dpo.getOrganization().getId().longValue() != cu
				.getCurrentUserOrganization().obj.getOrganization().getId()
				.longValue();
		boolean isDPOwner = CaTIES_MiddleTierImpl.currentOrgIsProtocolOwner(dpo
				.getDistributionProtocol());
		boolean isApproved = CaTIES_DistributionProtocolOrganizationImpl.isApproved(dpo);
		boolean isRequested = CaTIES_DistributionProtocolOrganizationImpl.isRequested(dpo);
		boolean isDenied = CaTIES_DistributionProtocolOrganizationImpl.isDenied(dpo);
		boolean isRevoked = CaTIES_DistributionProtocolOrganizationImpl.isRevoked(dpo);
		boolean isWithdrawn = CaTIES_DistributionProtocolOrganizationImpl.isWithdrawn(dpo);
		boolean isExpired = CaTIES_DistributionProtocolOrganizationImpl.isExpired(dpo);
		
		// The edit flag can only be narrowed here: the panel stays editable only for the user's
		// own organization and an approved record.
		if (editable)
		{
			editable = !otherOrgDPO && isApproved;
		}

		mainPanel.removeAll();
		rolePanel.removeAll();

		// A new role label is created on each reload; rolePanel was cleared above, so the old one
		// is dropped from the layout.
		role = new JLabel();

		if (editable) {
			// The date task is set to today here and then overwritten with the stored expiration
			// date near the end of reload.
			enddate = new CaTIES_DateTask();
			irbid.setEditable(true);
			((CaTIES_DateTask) enddate).setDate(new Date());
		}
		else
		{
			enddate = new JLabel();
			irbid.setEditable(false);
		}

		rolePanel.add(role);
		rolePanel.add(Box.createHorizontalStrut(5));

		rolePanel.add(actionButton);
		rolePanel.add(denyButton);

		endDatePanel.add(enddate);
		irbIDPanel.add(irbid, BorderLayout.CENTER);

		// Buttons are hidden first, so only the status checks below can show them.
		actionButton.setVisible(false);
		denyButton.setVisible(false);

		// For the record's own organization when it does not own the protocol: an approved record
		// shows Revoke, a denied or revoked one shows Approve, and a requested one shows Approve
		// and Deny.
		if (!otherOrgDPO && !isDPOwner)
		{

			if (isApproved)
			{
				denyButton.setVisible(true);
				actionButton.setVisible(false);
				denyButton.setText("Revoke");
				
				denyButton.setActionCommand(ACTION_REVOKE);
			}

			if (isDenied || isRevoked)
			{
				denyButton.setVisible(false);
				actionButton.setText("Approve");
				actionButton.setActionCommand(ACTION_APPROVE);
				actionButton.setVisible(true);
			}

			if (isRequested)
			{
				pane.setTitle("Access Request");
				actionButton.setText("Approve");
				actionButton.setActionCommand(ACTION_APPROVE);
				actionButton.setVisible(true);
				denyButton.setText("Deny");
				denyButton.setActionCommand(ACTION_DENY);
				denyButton.setVisible(true);
			}
		}

		// When the protocol owner views another organization's record, a pending request shows
		// Withdraw and a withdrawn record shows no buttons.
		if (isDPOwner )
		{

			if (otherOrgDPO )
			{

				if (isRequested)
				{
					denyButton.setVisible(false);
					actionButton.setText("Withdraw");
					actionButton.setActionCommand(ACTION_WITHDRAW);
					actionButton.setVisible(true);
				}
				if (isWithdrawn)
				{
					actionButton.setVisible(false);
					denyButton.setVisible(false);
				}

			}
		}

		// Counts the label and control pairs added to mainPanel; makeCompactGrid needs exactly
		// this many rows. For example, a record that is not pending has role, start, end, IRB,
		// report types and files, which is 6 rows.
		int count = 0;
		
		// The resend email row appears only for the protocol owner viewing another organization's
		// pending request whose role starts with the request prefix.
		if (isDPOwner && isRequested && otherOrgDPO && dpo.getRole().startsWith(CaTIES_DistributionProtocolOrganizationImpl.ROLE_REQUEST_PREFIX))
		{
			mainPanel.add(emailAdminLabel);
			mainPanel.add(emailAdminTask);
			count ++;
		}
		mainPanel.add(roleLabel);
		mainPanel.add(rolePanel);
		count ++;
		mainPanel.add(startDateLabel);
		mainPanel.add(startDatePanel);
		count++;

		// IRB details are not shown for pending requests
		if (!isRequested)
		{

			mainPanel.add(endDateLabel);
			mainPanel.add(endDatePanel);
			count++;
			mainPanel.add(irbNoLabel);
			mainPanel.add(irbIDPanel);
			count++;
			
			// Stored report type names are turned back into document type objects of the current
			// organization before the selector shows them.
			List <DocumentTypeImpl> selectedDocTypes = CaTIES_MiddleTierImpl.getDocumentTypesForNamesForCurrentOrganization(
															dpo.getDocumentTypeNames());
			docTypesTask.setEditable(editable);
			docTypesTask.setSelectedDocTypes(selectedDocTypes);
			mainPanel.add(docTypesLabel);
			mainPanel.add(docTypesTask);
			count++;
		
			filesTask.setEditable(editable);
			// The file list is rooted at the record's attachment folder; the files listener later
			// writes the folder back to the record.
			filesTask.setParentFolder(new CaTIES_FileImpl (dpo.getAttachmentFolder()));

			mainPanel.add(supDocsLabel);
			mainPanel.add(filesTask);
			count++;

		}
		// The row labels are renamed by status. For example, a denied record shows Access Status,
		// Requested On and Denied On, and an approved one that has expired shows Expired On.
		if (isApproved)
		{
			roleLabel.setText("Relationship");
			startDateLabel.setText("Approved On");
			endDateLabel.setText("Expires On");
			
			
			if (isExpired)
				endDateLabel.setText("Expired On");
		}

		if (isDenied)
		{
			roleLabel.setText("Access Status");
			startDateLabel.setText("Requested On");
			endDateLabel.setText("Denied On");
		}

		if (isRevoked)
		{
			roleLabel.setText("Access Status");
			startDateLabel.setText("Approved On");
			endDateLabel.setText("Revoked On");
		}

		if (isWithdrawn)
		{
			roleLabel.setText("Access Status");
			startDateLabel.setText("Requested On");
			endDateLabel.setText("Withdrawn On");
		}
		if (isRequested)
		{
			roleLabel.setText("Access Status");
			startDateLabel.setText("Requested On");
		}			


		// Lays out count rows in two columns with no padding; a wrong count would make the grid
		// rows and the added components disagree.
		SpringUtilities.makeCompactGrid(mainPanel, count, 2, 0, 0, 0, 0);

		String prettyRole = CaTIES_DistributionProtocolOrganizationImpl.getPrettyRole(dpo);

		// The title shows the organization name and the readable role.
		pane.setTitle(dpo.getOrganization().getName() + " (" + prettyRole
				+ ")");
		if (dpo.getIrbApprovalDate() != null)
			startdate.setText(CaTIES_Aesthetics.DATEFORMAT.format(dpo
					.getIrbApprovalDate()));
		irbid.setText(dpo.getIrbIdentifier());

		// A null expiration date, or the date task's maximum date, is shown as Never expires in
		// read-only mode.
		if (editable)
			((CaTIES_DateTask) enddate).setDate(dpo.getIrbExpirationDate());
		else if (dpo.getIrbExpirationDate() == null
				|| CaTIES_DateTask.isMaxDate(dpo.getIrbExpirationDate()))
			((JLabel) enddate).setText("Never expires");
		else
			((JLabel) enddate).setText(CaTIES_Aesthetics.DATEFORMAT.format(dpo
					.getIrbExpirationDate()));

		((JLabel) role).setText(prettyRole);

		((JLabel) role).setToolTipText (UIUtilities.convertToHTMLTooltip(dpo.getComment()));
		
		// In edit mode the IRB label gets the required field colour and the other labels the
		// editable colour. In read-only mode the control cells become opaque and take the
		// read-only colour.
		if (editable)
		{
			irbNoLabel
					.setBackground(FilterFlowAesthetics.requiredBackgroundColor);
			endDateLabel.setBackground(FilterFlowAesthetics.editableBackgroundColor);

			roleLabel.setBackground(FilterFlowAesthetics.editableBackgroundColor);
			docTypesLabel.setBackground(FilterFlowAesthetics.editableBackgroundColor);

			supDocsLabel.setBackground(FilterFlowAesthetics.editableBackgroundColor);

			rolePanel.setOpaque(false);
			irbIDPanel.setOpaque(false);
			endDatePanel.setOpaque(false);
			docTypesTask.setOpaque(false);

		} else
		{
			irbid.setOpaque(false);
			irbNoLabel
					.setBackground(FilterFlowAesthetics.readOnlyBackgroundColor);
			endDateLabel.setBackground(FilterFlowAesthetics.readOnlyBackgroundColor);

			roleLabel.setBackground(FilterFlowAesthetics.readOnlyBackgroundColor);
			docTypesLabel.setBackground(FilterFlowAesthetics.readOnlyBackgroundColor);
			supDocsLabel.setBackground(FilterFlowAesthetics.readOnlyBackgroundColor);

			
		
			rolePanel.setOpaque(true);
			irbIDPanel.setOpaque(true);
			endDatePanel.setOpaque(true);
			docTypesTask.setOpaque(true);
			
			irbIDPanel
					.setBackground(FilterFlowAesthetics.readOnlyBackgroundColor);
			endDatePanel.setBackground(FilterFlowAesthetics.readOnlyBackgroundColor);

			rolePanel.setBackground(FilterFlowAesthetics.readOnlyBackgroundColor);
			docTypesTask.setBackground(FilterFlowAesthetics.readOnlyBackgroundColor);
		}

		// The protocol owner's own record always shows the role row as read-only, even when the
		// panel is editable.
		if (isDPOwner && !otherOrgDPO)
		{
			rolePanel.setOpaque(true);
			roleLabel.setBackground(FilterFlowAesthetics.readOnlyBackgroundColor);
			rolePanel.setBackground(FilterFlowAesthetics.readOnlyBackgroundColor);

		}

	}

	private class DocumentListenerImpl implements DocumentListener
	{
		/**
		 * A plain text field raises no attribute changes worth saving, so only inserts and
		 * removals mark the panel dirty.
		 */
		public void changedUpdate(DocumentEvent arg0)
		{
		}

		public void insertUpdate(DocumentEvent arg0)
		{
			isDirty = true;
		}

		public void removeUpdate(DocumentEvent arg0)
		{
			isDirty = true;
		}
	}

	/**
	 * Copies the widget values into the record without saving it. Returns false when the panel is
	 * read-only or the IRB number is blank; only then does a blank value show the missing fields
	 * dialog.
	 */
	public boolean updateObject()
	{

		if (!editable)
			return false;
		// The cast holds because reload creates a date task whenever the panel is editable.
		dpo.setIrbExpirationDate(((CaTIES_DateTask) enddate).getDate());
		boolean irbidb = false;

		if (irbid.getText().trim().length() == 0)
			irbidb = true;

		
		if (irbidb )
		{
			String msg = "Please fill in the following required fields.\n";
			if (irbidb)
				msg += "IRB Identifier\n";

			JOptionPane.showMessageDialog(this, msg,
					"Missing Required Fields", JOptionPane.ERROR_MESSAGE);
			return false;
		}

		// The blank check above returns earlier, so the untrimmed field text is stored here.
		dpo.setIrbIdentifier(irbid.getText().trim().length() == 0 ? null : irbid.getText());
		
	
	
		// Each selected type name is followed by the separator token. For example, types A and B
		// give A_SEPARATOR_B_SEPARATOR_, and no selection gives an empty string.
		String docTypes = "";
		for (DocumentTypeImpl dt :	docTypesTask.getSelectedDocTypes())
		{
			docTypes += dt.getName() + "_SEPARATOR_";
		}
		dpo.setDocumentTypeNames(docTypes);
		
		return true;
	}

	/**
	 * Adds a focus border inside a 10 pixel bottom margin around the usual section line, marking
	 * this panel as the current one.
	 */
	public void setFocusBorder()
	{
		pane.setBorder(new CompoundBorder(new EmptyBorder(0, 0, 10, 0),
				new CompoundBorder(CaTIES_Aesthetics.formFocusBorder,
						CaTIES_Aesthetics.formSectionLineBorder)));
	}

	protected boolean updateLocalGridmap(DistributionProtocolOrganizationImpl hibdpo)
			throws Exception
	{

		// Works on copies of the current and hub organizations, with the current clone attached
		// under the hub clone; only the current clone is sent to the gridmap service.
		OrganizationImpl coClone = Cloner
				.getOrgCommClone(ClientConfiguration.getCurrentOrganization());
		OrganizationImpl hubOrgClone = Cloner
				.getOrgCommClone(ClientConfiguration.getHubOrganization());
		hubOrgClone.addOrganization(coClone);

		Iterator iterator = hibdpo.getDistributionProtocolAssignmentCollection()
				.iterator();

		boolean atleastOne = false;
		while (iterator.hasNext())
		{
			DistributionProtocolAssignmentImpl dpa = (DistributionProtocolAssignmentImpl) iterator
					.next();
			// Assignments whose end date has passed are skipped and get no gridmap roles.
			if (GeneralUtilities.isExpired(dpa.getEndDate()))
				continue;
			String role = dpa.getRole();
			UserImpl userClone = Cloner.getUserCommClone(dpa.getUser());

			UserOrganizationImpl uoClone = new UserOrganizationImpl();
			// Primary investigators and researchers get two user-organization links, researcher
			// and preliminary; preliminary users get only preliminary. Other roles add nothing.
			if (role.equals(CaTIES_DistributionProtocolAssignmentImpl.ROLE_PRIMARY_INVESTIGATOR)
					|| role
							.equals(CaTIES_DistributionProtocolAssignmentImpl.ROLE_RESEARCHER))
			{
				uoClone
						.setRole(CaTIES_UserOrganizationImpl.ROLE_RESEARCHER);
				userClone.addUserOrganization(uoClone);

				coClone.addUserOrganization(uoClone);
				uoClone = new UserOrganizationImpl();
				uoClone
						.setRole(CaTIES_UserOrganizationImpl.ROLE_PRELIMINARY);
				userClone.addUserOrganization(uoClone);
				coClone.addUserOrganization(uoClone);
				atleastOne = true;
			} else if (role
					.equals(CaTIES_DistributionProtocolAssignmentImpl.ROLE_PRELIMINARY_USER))
			{
				uoClone
						.setRole(CaTIES_UserOrganizationImpl.ROLE_PRELIMINARY);
				userClone.addUserOrganization(uoClone);
				coClone.addUserOrganization(uoClone);
				atleastOne = true;
			}

		}

		boolean status;
		// When no assignment qualified, the service is not called and the update counts as
		// successful.
		if (atleastOne)
			status = AdministrationServices.updateGridMapsOnSpoke(coClone,
					true);
		else
			status = true;
		return status;
	}

	public DistributionProtocolOrganizationImpl getDistributionProtocolOrganization()
	{
		return dpo;
	}

	/**
	 * Changes only the panel title; the next reload resets it to the organization name and role.
	 */
	public void setTitle(String title)
	{
		pane.setTitle(title);
		
	}

}
