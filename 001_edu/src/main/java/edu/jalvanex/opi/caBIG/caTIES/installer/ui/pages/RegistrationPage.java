/*
 * Builds an installer wizard page for an organization's name, abbreviation, license key and
 * address, and for an administrator's name, email, phone and username, plus a read-only temporary
 * password filled from installer defaults. Each input gets a component name of the form
 * installer.org.* or installer.admin.*. updateSettings looks up settings under those same names
 * and copies the organization address keys onto the administrator address keys. One shared
 * DocumentListener watches ten required text fields; on each insert or removal it reruns a
 * first-blank-field check that toggles Finish and rewrites the message bar. The constructor must
 * build the GUI before attaching listeners, because the watched fields are only assigned inside
 * the panel builders.
 */
package edu.jalvanex.opi.caBIG.caTIES.installer.ui.pages;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.utils.FilterFlowAesthetics;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Aesthetics;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.views.CaTIES_CountryComboBoxTask;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.views.CaTIES_StateComboBoxTask;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.JMessageBar;
import edu.jalvanex.opi.caBIG.caTIES.installer.InstallerDefaults;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.MatteBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.ciscavate.cjwizard.WizardPage;
import org.ciscavate.cjwizard.WizardSettings;
import org.jdesktop.swingx.prompt.PromptSupport;

/**
 * <p>Title: RegistrationPage</p>
 * <p>Description: Wizard page collecting organization and administrator registration details</p>
 */
public class RegistrationPage extends WizardPage
{
	/**
	 * Bottom status bar. It starts with a note that all fields are required, then shows either the
	 * first blank field's error or the ready-to-register message set by checkTextFields.
	 */
	private JMessageBar msgBar;
	
	// org fields
	private JTextField
		nameF,
		licenseKeyF,
		abbrF;
	
	// admin fields
	private JTextField
		usernameF,
		fnameF,
		lnameF,
		emailF,
		streetF,
		cityF,
		zipF;
	
	
	/**
	 * Order matters here: the watched text fields are only assigned during initGUI, so adding
	 * listeners first would dereference null fields.
	 */
	public RegistrationPage(String title, String description)
	{
		super(title,description);
		initGUI();
		addTextFieldListeners();
	}
	
	/**
	 * Sets up the GUI components of the wizard page.
	 */
	private void initGUI()
	{
		GridBagLayout layout = new GridBagLayout();
		setLayout(layout);
		// One constraints object is reused for every add. GridBagLayout copies the constraints
		// when a component is added, but any value not reset, such as anchor, carries into the
		// next row.
		GridBagConstraints gc = new GridBagConstraints();
		
		JPanel titlePanel = buildTitlePanel();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 1.0d;
		gc.weighty = 0.0d;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = FilterFlowAesthetics.installerFirstRowInsets;
		add(titlePanel,gc);
		
		JPanel orgPanel = buildOrgPanel();
		gc.gridx = 0;
		gc.gridy = 1;
		gc.weightx = 1.0d;
		gc.weighty = 0.0d;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = FilterFlowAesthetics.installerFirstRowInsets;
		add(orgPanel,gc);
		
		JPanel adminPanel = buildAdminPanel();
		gc.gridx = 0;
		gc.gridy = 2;
		gc.weightx = 1.0d;
		gc.weighty = 0.0d;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.anchor = GridBagConstraints.NORTH;
		gc.insets = FilterFlowAesthetics.installerRowInsets;
		add(adminPanel,gc);
		
		msgBar = new JMessageBar(JMessageBar.MSG_TYPE_MESSAGE,"* all fields are required");
		msgBar.setBorder(new MatteBorder(1,0,0,0,CaTIES_Aesthetics.LightGrayColor));
		gc.gridx = 0;
		// Nothing is placed in row 3, and GridBagLayout gives an empty row no height, so skipping
		// from row 2 to row 4 leaves no visible gap.
		gc.gridy = 4;
		gc.weightx = 1.0d;
		// Rows 0 to 2 have weighty 0 and keep their preferred heights. This row alone takes
		// weighty 1, so it absorbs all spare height, and the SOUTH anchor pins the bar to the
		// bottom of the page.
		gc.weighty = 1.0d;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.anchor = GridBagConstraints.SOUTH;
		gc.ipadx = 5;
		gc.ipady = 8;
		gc.insets = new Insets(0,0,0,0);
		add(msgBar,gc);
		msgBar.setVisible(true);
		
		setBorder(BorderFactory.createMatteBorder(0,0,1,0,CaTIES_Aesthetics.getFrameBorderColor()));
	}

	

	/**
	 * @return a panel with a label with the word "Registration" on it.
	 */
	private JPanel buildTitlePanel()
	{
		JPanel p = new JPanel(new GridBagLayout());
		
		JLabel titleL = new JLabel("Registration");
		titleL.setFont(CaTIES_Aesthetics.FONT_LARGETYPE);
		
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0.5d;
		gc.weighty = 0.0d;
		gc.fill = GridBagConstraints.HORIZONTAL;
		p.add(titleL,gc);
		return p;		
	}

	/**
	 * @return a panel with text fields to obtain Admin information.
	 */
	private JPanel buildAdminPanel()
	{
		JPanel p = new JPanel(new GridBagLayout());
		p.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"Administrator Information*"));
		
		// build Name Panel (first and last name)
		fnameF = new JTextField();
		// The component name follows the installer.admin.* scheme, the same key form that
		// updateSettings uses for its settings lookups.
		fnameF.setName("installer.admin.firstname");
		doFormFieldSetup(fnameF,"First Name");
		
		lnameF = new JTextField();
		lnameF.setName("installer.admin.lastname");
		doFormFieldSetup(lnameF,"Last Name");
		
		// build Contact Panel (email, phone)
		JPanel contactPanel = createContactPanel(false);
		
		// build Login Panel (username, password)
		JPanel loginPanel = createLoginPanel();
		
		
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0.5d;
		gc.weighty = 0.0d;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = FilterFlowAesthetics.installerInternalFirstColumnInsets;
		p.add(fnameF,gc);
		
		gc.gridx = 1;
		gc.gridy = 0;
		gc.weightx = 0.5d;
		gc.weighty = 0.0d;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = FilterFlowAesthetics.installerInternalColumnInsets;
		p.add(lnameF,gc);
		
		gc.gridx = 0;
		gc.gridy = 1;
		gc.weightx = 1.0d;
		gc.weighty = 0.0d;
		// gridwidth 3 lets the contact and login rows span the two name columns. Because gc is
		// reused, the login row below inherits this span and also sets it explicitly.
		gc.gridwidth = 3;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = FilterFlowAesthetics.installerInternalRowInsets;
		// The contact panel was built with forOrg false, so its email and phone carry
		// installer.admin.* names, even though it is the only contact panel on the page.
		p.add(contactPanel,gc);
		
		gc.gridx = 0;
		gc.gridy = 2;
		gc.weightx = 1.0d;
		gc.weighty = 0.0d;
		gc.gridwidth = 3;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = FilterFlowAesthetics.installerInternalBottomRowInsets;
		p.add(loginPanel,gc);
		
		return p;
	}

	/**
	 * @return  a panel containing text boxes for organization's info.
	 */
	private JPanel buildOrgPanel()
	{
		JPanel p = new JPanel(new GridBagLayout());
		p.setBorder(BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(),"Organization Information*"));
		
		licenseKeyF = new JTextField();
		// The license key is stored under an org uuid key rather than under a license-key name.
		licenseKeyF.setName("installer.org.uuid");
		doFormFieldSetup(licenseKeyF,"License Key");
		
		nameF = new JTextField();
		nameF.setName("installer.org.name");
		doFormFieldSetup(nameF,"Name");
		
		// abbreviation field
		abbrF = new JTextField(5);
		abbrF.setName("installer.org.abbr");
		doFormFieldSetup(abbrF,"Abbr.");
		
		// build Address Panel (address info)
		JPanel addressPanel = createAddressPanel(true);
		
		
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		// Extra width splits 85 to 15 between name and abbreviation. For example, 200 spare pixels
		// give name 170 and abbr 30, added on top of abbrF's 5-column preferred width.
		gc.weightx = 0.85d;
		gc.weighty = 0.0d;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = FilterFlowAesthetics.installerInternalFirstColumnInsets;
		p.add(nameF,gc);
		
		gc.gridx = 1;
		gc.gridy = 0;
		gc.weightx = 0.15d;
		gc.weighty = 0.0d;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = FilterFlowAesthetics.installerInternalColumnInsets;
		p.add(abbrF,gc);
		
		gc.gridx = 0;
		gc.gridy = 1;
		gc.weightx = 1.0d;
		gc.weighty = 0.0d;
		gc.gridwidth = 2;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = FilterFlowAesthetics.installerInternalRowInsets;
		p.add(licenseKeyF,gc);
		
		gc.gridx = 0;
		gc.gridy = 2;
		gc.weightx = 1.0d;
		gc.weighty = 0.0d;
		gc.gridwidth = 2;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.insets = FilterFlowAesthetics.installerInternalBottomRowInsets;
		// The address panel was built with forOrg true, so street, city, zip, state and country
		// all use installer.org.* names. The administrator's address has no fields of its own and
		// comes only from the copy in updateSettings.
		p.add(addressPanel,gc);
		
		return p;
	}

	
	
	/**
	 * @return a small panel with fields to contact an Admin or Organization
	 */
	private JPanel createContactPanel(boolean forOrg)
	{
		JPanel p = new JPanel(new GridBagLayout());
		
		// create email field
		emailF = new JTextField();
		doFormFieldSetup(emailF,"Email");
		
		// create Phone field
		JTextField phone = new JTextField();
		// Phone is held only in a local variable and is not in the listener set, so an empty phone
		// never blocks Finish.
		doFormFieldSetup(phone,"Phone");
		
		// Lay out Email, Phone
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 1;
		gc.weightx = 0.5d;
		gc.weighty = 0.0d;
		gc.insets = new Insets(5,0,0,5);
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.anchor = GridBagConstraints.WEST;
		p.add(emailF,gc);
		
		gc.gridx = 1;
		gc.gridy = 0;
		gc.gridwidth = 1;
		gc.weightx = 0.5d;
		gc.weighty = 0.0d;
		gc.insets = new Insets(5,0,0,0);
		gc.anchor = GridBagConstraints.WEST;
		p.add(phone,gc);
		
		// Layout is identical in both modes; forOrg only chooses which name prefix the two fields
		// get.
		if( forOrg )
		{
			emailF.setName("installer.org.email");
			phone.setName("installer.org.phone");
		}
		else
		{
			emailF.setName("installer.admin.email");
			phone.setName("installer.admin.phone");
		}

		
		return p;
	}

	/**
	 * @return a small panel with text boxes to obtain username and password info.
	 */
	private JPanel createLoginPanel()
	{
		JPanel p = new JPanel(new GridBagLayout());
		
		// create labels
		JLabel l = new JLabel("Username");
		JLabel l2 = new JLabel("Temporary Password");
		
		usernameF = new JTextField();
		doFormFieldSetup(usernameF,"Username");
		
		JTextField password = new JTextField();
		// The password is never typed; its text comes from installer defaults further down.
		password.setEditable(false);
		
		// Lay out labels, Username, Password
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.weightx = 0.5d;
		gc.weighty = 0.0d;
		gc.insets = new Insets(5,0,0,0);
		gc.anchor = GridBagConstraints.WEST;
		p.add(l,gc);
		
		// A fresh constraints object is made here so the Username label's settings don't leak. The
		// two field rows below reuse this one and set fill and insets explicitly.
		gc = new GridBagConstraints();
		gc.gridx = 1;
		gc.gridy = 0;
		gc.weightx = 0.5d;
		gc.weighty = 0.0d;
		gc.insets = new Insets(5,5,0,0);
		gc.anchor = GridBagConstraints.WEST;
		p.add(l2,gc);
		
		
		gc.gridx = 0;
		gc.gridy = 1;
		gc.gridwidth = 1;
		gc.weightx = 0.5d;
		gc.weighty = 0.0d;
		gc.insets = new Insets(2,0,0,0);
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.anchor = GridBagConstraints.WEST;
		p.add(usernameF,gc);
		
		gc.gridx = 1;
		gc.gridy = 1;
		gc.gridwidth = 1;
		gc.weightx = 0.5d;
		gc.weighty = 0.0d;
		gc.insets = new Insets(2,5,0,0);
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.anchor = GridBagConstraints.WEST;
		p.add(password,gc);

		usernameF.setName("installer.admin.username");
		password.setName("installer.admin.password");
		// The defaults lookup is keyed by the component name, so setName must run before this line
		// or getName would not return installer.admin.password.
		password.setText(InstallerDefaults.getDefaultForProperty(password.getName()));
		return p;
	}

	
	
	/**
	 * @return A panel containing text boxes, select boxes to obtain an address.
	 */
	private JPanel createAddressPanel(boolean forOrg)
	{
		JPanel p = new JPanel(new GridBagLayout());
		
		JLabel l = new JLabel("Address");
		l.setFont(FilterFlowAesthetics.getCellHeaderFont());
		
		// create Street field
		streetF = new JTextField();
		doFormFieldSetup(streetF,"Street");

		// create City and Zip fields
		cityF = new JTextField(20);
		doFormFieldSetup(cityF,"City");
		
		zipF = new JTextField(5);
		doFormFieldSetup(zipF,"ZipCode");
		
		
		// build state selector
		CaTIES_StateComboBoxTask state = new CaTIES_StateComboBoxTask();
		// Both default selections are fixed positions in the combo box lists. Changing a list's
		// order changes which entry starts selected, and an index past the end makes
		// setSelectedIndex throw IllegalArgumentException.
		state.getComboBox().setSelectedIndex(38);
		
		// build country selector
		CaTIES_CountryComboBoxTask country = new CaTIES_CountryComboBoxTask();
		country.getComboBox().setSelectedIndex(103);
		
		
		
		// Lay out Address label, Street, (City, State, Zip), Country
		GridBagConstraints gc = new GridBagConstraints();
		gc.gridx = 0;
		gc.gridy = 0;
		gc.gridwidth = 1;
		gc.weightx = 0.0d;
		gc.weighty = 0.0d;
		gc.insets = new Insets(5,0,0,5);
		gc.anchor = GridBagConstraints.WEST;
		p.add(l,gc);
		
		gc.gridx = 0;
		gc.gridy = 1;
		gc.gridwidth = 3;
		gc.weightx = 1.0d;
		gc.weighty = 0.0d;
		gc.insets = new Insets(5,0,0,0);
		gc.fill = GridBagConstraints.HORIZONTAL;
		p.add(streetF,gc);
		
		gc.gridx = 0;
		gc.gridy = 2;
		gc.gridwidth = 1;
		gc.weightx = .2d;
		gc.weighty = 0.0d;
		gc.insets = new Insets(5,0,0,5);
		gc.fill = GridBagConstraints.HORIZONTAL;
		p.add(cityF,gc);
		
		gc.gridx = 1;
		gc.gridy = 2;
		gc.gridwidth = 1;
		gc.weightx = .1d;
		gc.weighty = 0.0d;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.anchor = GridBagConstraints.WEST;
		// No insets are set here, so the state selector keeps the (5,0,0,5) insets from the city
		// field, which gives a right-hand gap before zip.
		p.add(state,gc);
		
		gc.gridx = 2;
		gc.gridy = 2;
		gc.gridwidth = 1;
		gc.weightx = .5d;
		gc.weighty = 0.0d;
		gc.fill = GridBagConstraints.HORIZONTAL;
		gc.anchor = GridBagConstraints.WEST;
		gc.insets = new Insets(5,0,0,0);
		p.add(zipF,gc);
		
		gc.gridx = 0;
		gc.gridy = 3;
		gc.gridwidth = 1;
		gc.weightx = .2d;
		gc.weighty = 0.0d;
		gc.anchor = GridBagConstraints.WEST;
		// Country inherits fill HORIZONTAL and insets (5,0,0,0) from the zip field, because gc is
		// not reset.
		p.add(country,gc);

		if( forOrg )
		{
			streetF.setName("installer.org.street");
			cityF.setName("installer.org.city");
			zipF.setName("installer.org.zipcode");
			state.getComboBox().setName("installer.org.state");
			country.getComboBox().setName("installer.org.country");
		}
		else
		{
			streetF.setName("installer.admin.street");
			cityF.setName("installer.admin.city");
			zipF.setName("installer.admin.zipcode");
			state.getComboBox().setName("installer.admin.state");
			country.getComboBox().setName("installer.admin.country");
		}
		
		return p;
	}
	

	private void doFormFieldSetup(JTextField nameF, String prettyName)
	{
		// The prompt shows while the field is empty and doubles as the field's display name.
		// checkField reads it back for its error message, so changing a prompt changes text such
		// as "City field is blank."
		PromptSupport.setPrompt(prettyName,nameF);
	}

	/**
	 * Text posted here by other code is overwritten by checkTextFields on the next edit of a
	 * watched field.
	 */
	public JMessageBar getMsgBar() {
		return msgBar;
	}
	
	
	/**
	 * onRendering action : next button is disabled, finish button is enabled
	 */
	@Override
	public void rendering(List<WizardPage> path, WizardSettings settings )
	{
		super.rendering(path,settings);
		// Finish is enabled on every render, even with blank fields. It only turns off once an
		// edit triggers checkTextFields and a blank field is found.
		setNextEnabled(false);
		setFinishEnabled(true);
	}
	
	/**
	 * Copies the organization address to the administrator's address.
	 */
	@Override
	public void updateSettings(WizardSettings settings)
	{
		super.updateSettings(settings);
     	// The super call records the page's named component values into settings first. These
     	// lines then read the org address keys back, so moving them before the super call would
     	// read values from an earlier pass or none at all.
     	settings.put("installer.admin.street",settings.get("installer.org.street"));
     	settings.put("installer.admin.city",settings.get("installer.org.city"));
     	settings.put("installer.admin.state",settings.get("installer.org.state"));
     	settings.put("installer.admin.country",settings.get("installer.org.country"));
     	settings.put("installer.admin.zipcode",settings.get("installer.org.zipcode"));
	}
	
	
	/**
	 * One listener instance is shared by all ten watched documents. Insert and remove both rerun
	 * the full check. changedUpdate reports attribute changes, which do not alter a plain text
	 * field's content, so it does nothing.
	 */
	DocumentListener dl = new DocumentListener()
	{
		public void removeUpdate(DocumentEvent e) { checkTextFields(); }
		public void insertUpdate(DocumentEvent e) { checkTextFields(); }
		public void changedUpdate(DocumentEvent e) {}
	};
	
	
	
	private void checkTextFields()
	{
		// Listeners come off first and are re-added on every exit path: inside checkField for a
		// blank field, or at the end on success. A document keeps duplicate registrations, so
		// without this removal each edit would stack one more copy of dl.
		removeTextFieldListeners();
		setFinishEnabled(false);
		msgBar.setVisible(true);
		// Fields are checked in this fixed order and the first blank one ends the check, so only
		// one error shows at a time. For example, with name filled but abbr and city empty, the
		// message names Abbr.
		if( !checkField(nameF) ) return;
		if( !checkField(abbrF) ) return;
		if( !checkField(licenseKeyF)) return;
		if( !checkField(fnameF)) return;
		if( !checkField(lnameF)) return;
		if( !checkField(streetF)) return;
		if( !checkField(cityF)) return;
		if( !checkField(zipF)) return;
		if( !checkField(usernameF)) return;
		if( !checkField(emailF)) return;
		// Reached only when all ten fields hold non-whitespace text.
		setFinishEnabled(true);
		msgBar.setMessage(JMessageBar.MSG_TYPE_MESSAGE,"Click [Finish] to register.");
		addTextFieldListeners();
		
	}
	

	private boolean checkField(JTextField field)
	{
		// Trimming makes whitespace-only input count as blank; for example, "   " has trimmed
		// length 0.
		String loc = field.getText().trim();
		if( loc.length() == 0 )
		{
			// Re-adding here means the caller's early return does not leave the fields unwatched.
			addTextFieldListeners();
			setFinishEnabled(false);
			// fields carry their display name as a prompt, not as a tool tip
			msgBar.setMessage(JMessageBar.MSG_TYPE_ERROR,PromptSupport.getPrompt(field) + " field is blank.");
			return false;
		}
		return true;
	}		
	
	
	/**
	 * Phone, password, state and country are not watched, so they never block Finish. Calling this
	 * twice without a removal registers dl twice, and every later edit then runs the check twice.
	 */
	public void addTextFieldListeners()
	{
		nameF.getDocument().addDocumentListener(dl);
		abbrF.getDocument().addDocumentListener(dl);
		licenseKeyF.getDocument().addDocumentListener(dl);
		usernameF.getDocument().addDocumentListener(dl);
		emailF.getDocument().addDocumentListener(dl);
		streetF.getDocument().addDocumentListener(dl);
		cityF.getDocument().addDocumentListener(dl);
		zipF.getDocument().addDocumentListener(dl);
		fnameF.getDocument().addDocumentListener(dl);
		lnameF.getDocument().addDocumentListener(dl);
	}


	/**
	 * This must list the same ten fields as addTextFieldListeners. A field missing here would keep
	 * its old registration and gain an extra copy of dl on each check.
	 */
	public void removeTextFieldListeners() {
		nameF.getDocument().removeDocumentListener(dl);
		abbrF.getDocument().removeDocumentListener(dl);
		licenseKeyF.getDocument().removeDocumentListener(dl);
		usernameF.getDocument().removeDocumentListener(dl);
		emailF.getDocument().removeDocumentListener(dl);
		streetF.getDocument().removeDocumentListener(dl);
		cityF.getDocument().removeDocumentListener(dl);
		zipF.getDocument().removeDocumentListener(dl);
		fnameF.getDocument().removeDocumentListener(dl);
		lnameF.getDocument().removeDocumentListener(dl);
		
	}
}
