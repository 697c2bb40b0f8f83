/*
 * A modal dialog that lists the saved queries of a chosen user. A query can be picked from the
 * list or by typing its exact name, and is then opened in a desktop tab or deleted. The
 * constructor builds the widgets, fills the user combo and loads the current user's queries before
 * it attaches any listener, so setting the initial selection does not reload the list. Queries are
 * cached per user in userQueryMap, and refresh drops the selected user's entry and loads it again.
 * The name field, the list selection and the two action buttons are kept in step through the
 * document and selection listeners.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.query.dialogs;

import edu.jalvanex.opi.caBIG.caTIES.client.config.ClientConfiguration;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Desktop;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.SpringUtilities;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.UIUtilities;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DistributionProtocolImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.QueryImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_MiddleTierImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_QueryImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_UserImpl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.SpringLayout;
import javax.swing.border.BevelBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

public class CaTIES_QuerySelectDialog extends JDialog implements ListSelectionListener {

	/**
	 * Holds this dialog so that the Cancel listener can dispose it.
	 */
	JDialog self;
	JComboBox<CaTIES_UserImpl> users;
	JList queries;
	JTextField name = new JTextField(50);
	JTextPane desc = new JTextPane();
	Logger logger = Logger.getLogger(getClass());
	JButton okButton;
	JButton deleteButton;
	/**
	 * Cache of wrapped queries keyed by user. loadListForUser fills an entry only on a miss, and
	 * refresh removes an entry to force a reload from the middle tier.
	 */
	HashMap<CaTIES_UserImpl, List<CaTIES_QueryImpl>> userQueryMap = new HashMap<CaTIES_UserImpl, List<CaTIES_QueryImpl>>();
	
	public CaTIES_QuerySelectDialog(Frame f) {
		super(f);
		this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		this.self = this;
		this.initGUI();
		
		CaTIES_UserImpl user = ClientConfiguration.getCurrentUser();
		// The combo must be filled before the user's list is loaded and selected, and listeners
		// come last so these steps fire no reload.
		this.loadCurrentUserList();
		this.loadListForUser(user);
		users.setSelectedItem( user );
		this.addListeners();
	}

	
	private void addListeners() {
		users.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				CaTIES_UserImpl u = 
					(CaTIES_UserImpl) users.getSelectedItem();
				loadListForUser(u);
			}
		});
	
		name.getDocument().addDocumentListener(new DocumentListener() {

			// Any edit or attribute change enables both buttons, even if the text matches no
			// query; the buttons then find nothing through getQueryByName and do nothing.
			public void changedUpdate(DocumentEvent e) {
				okButton.setEnabled(true);
				deleteButton.setEnabled(true);
			}

			public void insertUpdate(DocumentEvent e) {
				okButton.setEnabled(true);
				deleteButton.setEnabled(true);
			}

			public void removeUpdate(DocumentEvent e) {
				// The buttons are disabled only when the field becomes empty; a partial deletion
				// leaves them enabled.
				if (name.getText().length() == 0) {
					okButton.setEnabled(false);
					deleteButton.setEnabled(false);
				}
			}
		});
		
		this.addWindowListener( new WindowAdapter() {
			// Runs on every activation, so the selected user's list is reloaded from the middle
			// tier each time and the name and description fields are cleared.
			public void windowActivated(WindowEvent e) {
				logger.info("activated");
				  refresh();
			}
		});
	}
	
	/**
	 * Drops the cached entry first; otherwise loadListForUser would just redisplay the stale list.
	 */
	private void refresh() {
		CaTIES_UserImpl u = 
			(CaTIES_UserImpl) this.users.getSelectedItem();
		userQueryMap.remove(u);
		loadListForUser(u);
	}
	
	/**
	 * A null user is ignored. On a cache miss the queries are fetched for user u, but only on the
	 * distribution protocol of the logged-in user rather than u's. An honest broker gets only
	 * their own organization as data provider, and anyone else gets the protocol's active data
	 * providers. Each result is wrapped, marked as titled, cached and sorted.
	 */
	protected void loadListForUser(CaTIES_UserImpl u) {
		if(u == null) return;
		
		List<CaTIES_QueryImpl> cq = userQueryMap.get(u);
		if(cq == null) {
			cq = new ArrayList<CaTIES_QueryImpl>();
			CaTIES_MiddleTierImpl mt  = CaTIES_MiddleTierImpl.getInstance();
			// get only done on the protocol we are currently on
			CaTIES_UserImpl user = ClientConfiguration.getCurrentUser();
			DistributionProtocolImpl dp = 
				user.getCurrentDistributionProtocolAssignment().
				obj.getDistributionProtocolOrganization().getDistributionProtocol();
			List<QueryImpl> queriesList = mt.getQueriesForUser(u.obj, dp);
			List<OrganizationImpl> dataproviders;
			if( user.isHonestBroker() ) {
				dataproviders = new ArrayList<OrganizationImpl>();
				dataproviders.add( user.getCurrentUserOrganization().obj.getOrganization());
			}
			else {
				dataproviders = 
						CaTIES_MiddleTierImpl.getActiveDataProviders(
								user.getCurrentDistributionProtocolAssignment().
								obj.getDistributionProtocolOrganization().getDistributionProtocol());
			}
			for(QueryImpl qobj: queriesList) {
				logger.debug("adding query");
				CaTIES_QueryImpl query = new CaTIES_QueryImpl(dataproviders, qobj);
				query.setUntitled(false);
				cq.add(query);
			}
			
			// Save a copy with all 
			// data providers in our cache of queries
			userQueryMap.remove(u);
			userQueryMap.put(u, cq);
			// Sorting after the put still sorts the cached list, because the map holds this same
			// list object.
			Collections.sort( cq );
		}
		
		// The listener is detached while the model is repopulated, so valueChanged does not react
		// to the reset.
		this.queries.removeListSelectionListener(this);
		UIUtilities.populateListModel( (DefaultListModel)queries.getModel(),cq.toArray());
		this.queries.addListSelectionListener(this);
		// Clearing a non-empty name fires removeUpdate, which disables both buttons until a new
		// selection is made.
		this.name.setText("");
		this.desc.setText("");
	}

	/**
	 * Fills the user combo with every user on the logged-in user's current distribution protocol.
	 */
	private void loadCurrentUserList() {
		CaTIES_MiddleTierImpl.getInstance();
		CaTIES_UserImpl user = ClientConfiguration.getCurrentUser(); 
		List l = CaTIES_MiddleTierImpl.getUsersOnProtocol(
				user.getCurrentDistributionProtocolAssignment().
				obj.getDistributionProtocolOrganization().getDistributionProtocol(),
				false);
		
		UIUtilities.populateComboBoxModel( (DefaultComboBoxModel)users.getModel(), l.toArray());
	}
	
	private void initGUI() {
		this.setModal(true);
		users = new JComboBox<CaTIES_UserImpl>( new DefaultComboBoxModel());
		JLabel ul = new JLabel("Created By:");
		
		JPanel up = new JPanel( new BorderLayout());
		up.add(ul, BorderLayout.WEST);
		up.add(users, BorderLayout.CENTER);
		
		queries = new JList( new DefaultListModel() );
		JPanel qp = new JPanel( new BorderLayout());
		JScrollPane qs = new JScrollPane(queries);
		qp.add(qs,BorderLayout.CENTER);
		
		JLabel nl =  new JLabel("Name:");
		JPanel np =  new JPanel( new BorderLayout());
		np.add(nl, BorderLayout.WEST);
		np.add(name, BorderLayout.CENTER);
		
		JPanel dp =  new JPanel( new BorderLayout());
		JScrollPane s =new JScrollPane(desc);
		dp.add(s, BorderLayout.CENTER);
		
		JPanel lp = new JPanel( new BorderLayout());
		lp.add(np,BorderLayout.NORTH);
		lp.add(dp,BorderLayout.CENTER);
		
		okButton = new JButton("Select");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A typed name takes precedence over the list selection. The emptiness test trims
				// the text, but the lookup uses the untrimmed text, so "  " falls back to the
				// selection while " abc" matches only a query literally named " abc".
				CaTIES_QueryImpl q = name.getText().trim().length() > 0 ? getQueryByName(name.getText()) : (CaTIES_QueryImpl) queries.getSelectedValue();
				if (q != null) {
					CaTIES_Desktop.getInstance().addQueryTab(q);
					dispose();
				}
			}
		});
		// Pressing Enter in the dialog triggers Select.
		this.getRootPane().setDefaultButton(okButton);
		deleteButton = new JButton("Remove");
		deleteButton.addActionListener(
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
							
							CaTIES_QueryImpl q = null;
							// Chooses the query the same way as Select: a non-blank typed name
							// wins, otherwise the selected list item.
							if( name.getText().trim().length() > 0) {
								q = getQueryByName(name.getText());
							}
							else {
								q = (CaTIES_QueryImpl)queries.getSelectedValue();
							}
							if( q != null ) {
								int ans = JOptionPane.showConfirmDialog(
										CaTIES_Desktop.getInstance(),
										"Are you sure you want to remove the query labelled '" + q.toString() +"'?",
										"Remove Query",
										JOptionPane.YES_NO_OPTION);
								
								if( ans == JOptionPane.YES_OPTION ) {
									CaTIES_MiddleTierImpl mt  = CaTIES_MiddleTierImpl.getInstance();
									// The query is taken out of its assignment's in-memory
									// collection before the delete call. If the delete returns
									// false, it is put back so that the collection matches the
									// stored state.
									q.obj.getDistributionProtocolAssignment().getQueryCollection().remove(q.obj);
									if(! mt.deleteObject(q.obj) ) {
										q.obj.getDistributionProtocolAssignment().getQueryCollection().add(q.obj);
										JOptionPane.showMessageDialog(CaTIES_Desktop.getInstance(), 
												"An error occured when trying to remove the query", 
												"Removal Failed", 
												JOptionPane.ERROR_MESSAGE);
									}
									else {
										// After a successful delete, any open tab for the query is
										// closed, and the list is reloaded so the removed entry
										// disappears.
										CaTIES_Desktop.getInstance().closeTabForQuery(q);	
										name.setText("");
										desc.setText("");
										refresh();
									}
								}
							}
					}
				});
		JButton cancel = new JButton("Cancel");
		cancel.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				self.dispose();
			}
		});
		JPanel buttons = new JPanel( new SpringLayout());
		buttons.add(okButton);
		buttons.add(deleteButton);
		buttons.add(cancel);
		// Lays the three buttons out as a grid of three rows and one column.
		SpringUtilities.makeCompactGrid(buttons, 3, 1, 5, 0, 5, 10);
		
		
		
		JPanel bbuffer = new JPanel();
		bbuffer.setLayout(new BoxLayout(bbuffer, BoxLayout.Y_AXIS));
		bbuffer.add(buttons);
		// The glue pushes the button column to the top of the right-hand area.
		bbuffer.add(Box.createVerticalGlue());
		
		// Both buttons start disabled until a query is selected or a name is typed.
		okButton.setEnabled(false);
		deleteButton.setEnabled(false);
	
		okButton.setMinimumSize(new Dimension(80,22));
		deleteButton.setMinimumSize(new Dimension(80,22));
		cancel.setMinimumSize(new Dimension(80,22));
		okButton.setPreferredSize(new Dimension(80,22));
		deleteButton.setPreferredSize(new Dimension(80,22));
		cancel.setPreferredSize(new Dimension(80,22));
		okButton.setMaximumSize(new Dimension(80,22));
		deleteButton.setMaximumSize(new Dimension(80,22));
		cancel.setMaximumSize(new Dimension(80,22));
		
		
		JPanel bp = new JPanel( new BorderLayout());
		bp.add(lp, BorderLayout.CENTER);
		bp.add(bbuffer, BorderLayout.EAST);
		
		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(up,BorderLayout.NORTH);
		this.getContentPane().add(qp,BorderLayout.CENTER);
		this.getContentPane().add(bp,BorderLayout.SOUTH);
		
		
		desc.setPreferredSize(new Dimension(100,75));
		desc.setBorder(BorderFactory.createLineBorder(new Color(128,128,128)));
		
		qs.setPreferredSize(new Dimension(300,150));
		// Vertical wrap with a row count of -1 fills as many rows as the height allows and then
		// wraps into further columns.
		queries.setLayoutOrientation(JList.VERTICAL_WRAP);
		queries.setVisibleRowCount(-1);
		
		
		nl.setBorder(BorderFactory.createEmptyBorder(0,0,0,5));
		ul.setBorder(BorderFactory.createEmptyBorder(0,0,0,5));
		
		np.setBorder(BorderFactory.createEmptyBorder(0,0,5,2));
		qp.setBorder(BorderFactory.createEmptyBorder(5,0,5,0));
		queries.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		dp.setBorder(
				BorderFactory.createCompoundBorder(
						BorderFactory.createTitledBorder("Description"),
						BorderFactory.createEmptyBorder(1,1,1,1)));
		s.setBorder(BorderFactory.createEmptyBorder());
		((JComponent)getContentPane()).setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		
		
		
		this.pack();
		
	}
	
	
	/**
	 * The constructor reads the current user and its protocol assignment from ClientConfiguration,
	 * so these must already be set up.
	 */
	public static void main(String[] args) {
		CaTIES_QuerySelectDialog d = new CaTIES_QuerySelectDialog(null);
		d.show();
	}


	/**
	 * Enables the buttons for a non-null selection and copies the query's name and description
	 * into the fields, showing an empty string for a null description.
	 */
	public void valueChanged(ListSelectionEvent e) {
		if( queries.getSelectedValue() != null ) {
			okButton.setEnabled(true);
			deleteButton.setEnabled(true);
		}
		CaTIES_QueryImpl q = (CaTIES_QueryImpl) queries.getSelectedValue();
		if( q == null ) return;
		name.setText(q.obj.getName());
		desc.setText( (q.obj.getDescription()==null ? "" : q.obj.getDescription()));
	}
	
	 
	/**
	 * Scans only the queries shown in the list for the selected user. It returns the first
	 * case-sensitive exact match, or null when none matches. The parameter hides the name field.
	 */
	public CaTIES_QueryImpl getQueryByName(String name) {
		for(int i=0;i < queries.getModel().getSize();i++) {
			CaTIES_QueryImpl q = (CaTIES_QueryImpl)queries.getModel().getElementAt(i);
			if( q.obj.getName().equals(name) ) {
				return q;
			}
		}
		
		return null;
	}
	
	
}
