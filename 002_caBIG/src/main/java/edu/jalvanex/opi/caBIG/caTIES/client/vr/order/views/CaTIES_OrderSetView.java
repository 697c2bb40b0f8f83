/*
 * Shows one order set as a scrollable panel holding a status-dependent task pane, a synopsis
 * sub-view and a table of order items. Construction registers the table's check listener, preloads
 * uncached pathology reports into the shared "PRCache" app object, builds the GUI, then fills the
 * table through reload. Status buttons change fields on order.obj, save them through the
 * "MiddleTier" app object, commit, and report the result in a dialog. Print and Export pass the
 * order and the shared table to dialogs, and rowChecked retitles their labels to match the row
 * selection.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.order.views;

import edu.jalvanex.opi.caBIG.caTIES.client.search.CaTIES_SearchEngine;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Desktop;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_EntityView;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.views.CaTIES_ButtonTaskImpl;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.order.dialogs.CaTIES_OrderSetExporter;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.order.dialogs.CaTIES_OrderSetPrinter;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.App;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.GeneralUtilities;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.SpringUtilities;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.JCollapsibleTitledPane;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.pagedtable.CheckBoxTableDataModel;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.pagedtable.PagedTableDataModel;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.pagedtable.RowCheckStatusListener;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.pagedtable.RowCheckedEvent;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrderItemImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_MiddleTier;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_OrderSetImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_PathologyReportImpl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SpringLayout;

import org.apache.log4j.Logger;

/**
 * Implements RowCheckStatusListener so the Print and Export labels follow the check state of the
 * order item table.
 */
public class CaTIES_OrderSetView extends JPanel implements CaTIES_EntityView, RowCheckStatusListener
{
	private static Logger logger = Logger.getLogger(CaTIES_OrderSetView.class);

	/**
	 * Holds this panel so the anonymous button listeners, where this means the listener, can pass
	 * it as the parent of their dialogs.
	 */
	private CaTIES_OrderSetView self;
	private CaTIES_OrderSetImpl order;
	/**
	 * Created in the constructor and shared with the print and export dialogs as well as reload.
	 */
	private CaTIES_OrderTable casetable = null;
	/**
	 * Shown in place of the table whenever the order has no items.
	 */
	private JLabel noitemslabel = new JLabel("No cases added.");

	/**
	 * Emptied and refilled on every reload.
	 */
	private JPanel orderitempanel = new JPanel(new BorderLayout());

	/**
	 * The text of pl and el is switched between "All" and "Selected" by rowChecked.
	 */
	JLabel pl = new JLabel("Print All Order Items", JLabel.LEADING);
	JLabel el = new JLabel("Export All Order Items", JLabel.LEADING);
	CaTIES_OrderSynopticsSubView syn;

	/**
	 * ot, bt, deo and dbt are assigned only when the status is "Not Submitted"; in the other
	 * branches locals of the same names shadow them and these fields stay null.
	 */
	JLabel ot;
	CaTIES_ButtonTaskImpl bt;
	JLabel deo;
	CaTIES_ButtonTaskImpl dbt;

	public CaTIES_OrderSetView(CaTIES_OrderSetImpl order)
	{
		// The table must exist before initGUI hands it to the print and export listeners and
		// before reload fills it.
		casetable = new CaTIES_OrderTable();
		((CheckBoxTableDataModel) casetable.getModel()).addCheckStatusListener(this);

		this.order = order;
		init();
		initGUI();
		// reload runs last because it uses syn, which initGUI creates.
		reload();
	}

	private void init()
	{
		// Set before initGUI so every listener created there sees the panel.
		self = this;
		preloadPathReports();
	}

	/**
	 * Groups the uuids of uncached reports by the organization of their document, fetches each
	 * group through the search engine, and stores every returned report's obj under its uuid.
	 * Example: items A and B from organization X and C from Y, none cached, give {X:[A,B], Y:[C]};
	 * only X is fetched because a group needs more than one uuid, so C stays uncached.
	 */
	private void preloadPathReports()
	{
		// Preload path reports from each institution
		CaTIES_SearchEngine se = (CaTIES_SearchEngine) App.getAppObject("SearchEngine");
		Collection c = this.order.obj.getOrderItemCollection();
		// One cache map shared through the App registry; it is created and registered on first use
		// so later views reuse it.
		HashMap prcache = (HashMap) App.getAppObject("PRCache");
		if (prcache == null)
		{
			prcache = new HashMap();
			App.setAppObject("PRCache", prcache);
		}
		HashMap orgmap = new HashMap();
		for (Iterator i = c.iterator(); i.hasNext();)
		{
			OrderItemImpl oi = (OrderItemImpl) i.next();

			// Only collect reports that are not cached yet
			String uuid = oi.getDocument().getUuid();

			// Only reports whose uuid is not yet in the cache are grouped by organization.
			if (prcache.get(uuid) == null)
			{
				// Organizations are HashMap keys, so grouping relies on their equals and hashCode.
				List l = (List) orgmap.get(oi.getDocument().getOrganization());
				if (l == null)
				{
					l = new ArrayList();
					orgmap.put(oi.getDocument().getOrganization(), l);
				}
				l.add(uuid);
			}
		}
		// Go through each list and get the report from this institution
		Set keys = orgmap.keySet();
		Iterator keyIterator = keys.iterator();
		while (keyIterator.hasNext())
		{
			OrganizationImpl o = (OrganizationImpl) keyIterator.next();
			List l = (List) orgmap.get(o);
			if (l.size() > 1)
			{

				List prs = se.getPathologyReports(l, o, false);
				// A null result stops the whole preload; reports already stored stay cached and
				// the remaining organizations are not fetched.
				if (prs == null)
				{
					logger.warn("Could not preload reports");
					return;
				}
				for (int j = 0; j < prs.size(); j++)
				{
					CaTIES_PathologyReportImpl pr = (CaTIES_PathologyReportImpl) prs.get(j);
					// Keyed by the returned report's own uuid, the same key the lookup above
					// checks.
					prcache.put(pr.obj.getUuid(), pr.obj);
				}
			}
		}
	}

	private void initGUI()
	{
		// Order item synopses
		syn = new CaTIES_OrderSynopticsSubView(order);

		JPanel taskpanel = new JPanel(new SpringLayout());
		// Number of two-column rows in the task grid; the Print and Export rows account for the
		// starting 2, and each status branch adds one per label and button pair it adds. Example:
		// "Not Submitted" adds Submit and Delete, giving 4 rows for 8 components.
		int rows = 2;
		// Statuses matching none of these literal strings get only the Print and Export tasks.
		if (order.obj.getStatus().equals("Not Submitted"))
		{
			ot = new JLabel("Submit Order", JLabel.LEADING);
			bt = new CaTIES_ButtonTaskImpl();
			bt.setButtonText("Submit");
			bt.addButtonActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// The button stays disabled with "Submitting" as its text until one of the
					// exits below restores it.
					bt.setButtonEnabled(false);
					bt.setButtonText("Submitting");
					// The protocol's organization is passed to both item status updates below.
					OrganizationImpl o = order.obj.getDistributionProtocolAssignment().getDistributionProtocolOrganization().getOrganization();
					// A failed check changes nothing on the order and restores the button before
					// returning.
					if (!order.IRBCheck())
					{
						JOptionPane.showMessageDialog(self, "You have requested tissue from organizations which aren't registered as Tissue providers or consumers on this protocol.\n Please remove the order items in question from your order and try again.", "Order Submitted",
								JOptionPane.ERROR_MESSAGE);
						bt.setButtonEnabled(true);
						bt.setButtonText("Submit");
						return;
					}
					// Order status, item statuses and submission date are all set before the
					// single save and commit.
					order.obj.setStatus("Pending");
					order.setAllLocalOrderItemsStatus(o, "Pending");
					order.setAllExternalOrderItemsStatus(o, "Not Found");
					order.obj.setSubmissionDate(new Date());
					CaTIES_MiddleTier mt = (CaTIES_MiddleTier) App.getAppObject("MiddleTier");
					mt.saveOrUpdateObject(order.obj);
					// Only a successful commit hides the submit and delete controls and tells the
					// desktop that the order tabs changed.
					if (mt.commitTransaction())
					{
						JOptionPane.showMessageDialog(self, "Your Order was successfully submitted and added to the Honest Broker's queue.", "Order Submitted", JOptionPane.INFORMATION_MESSAGE);
						updateUIForOrderSubmitted();
						CaTIES_Desktop d = (CaTIES_Desktop) App.getAppObject("Desktop");
						d.orderTabChanged();
					}
					else
					{
						JOptionPane.showMessageDialog(self, "There was an error while submitting your order in the system", "Order Submission Failed", JOptionPane.ERROR_MESSAGE);
					}
					bt.setButtonEnabled(true);
					bt.setButtonText("Submit");
				}
			});
			taskpanel.add(ot);
			taskpanel.add(bt);
			deo = new JLabel("Delete Order", JLabel.LEADING);
			dbt = new CaTIES_ButtonTaskImpl();
			dbt.setButtonText("Delete");
			dbt.addButtonActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					int confirm = JOptionPane.showConfirmDialog(self, "Are you sure you want to delete this order. This step cannot be reverted.", "Confirm Order Deletion", JOptionPane.YES_NO_OPTION);
					// Only an explicit Yes deletes; No or closing the dialog does nothing.
					if (confirm == JOptionPane.YES_OPTION)
					{
						CaTIES_MiddleTier mt = (CaTIES_MiddleTier) App.getAppObject("MiddleTier");
						// prepareForDeletion is called on the order before the object is handed to
						// deleteObject.
						order.prepareForDeletion();
						mt.deleteObject(order.obj);

						if (mt.commitTransaction())
						{
							JOptionPane.showMessageDialog(self, "The order was deleted", "Order Deleted", JOptionPane.INFORMATION_MESSAGE);
							CaTIES_Desktop d = (CaTIES_Desktop) App.getAppObject("Desktop");
							d.orderTabChanged();
						}
						else
						{
							JOptionPane.showMessageDialog(self, "There was an error while deleting the order", "Order Deletion Failed", JOptionPane.ERROR_MESSAGE);
						}
					}
				}
			});
			taskpanel.add(deo);
			taskpanel.add(dbt);
			ot.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.lightGray), BorderFactory.createEmptyBorder(3, 3, 3, 30)));
			bt.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 0, Color.lightGray));
			deo.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.lightGray), BorderFactory.createEmptyBorder(3, 3, 3, 30)));
			dbt.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 0, Color.lightGray));
			rows += 2;
		}
		else if (order.obj.getStatus().equals("Pending"))
		{
			// These locals shadow the fields, so updateUIForOrderSubmitted never touches the
			// Cancel controls.
			JLabel ot = new JLabel("Cancel Order", JLabel.LEADING);
			CaTIES_ButtonTaskImpl bt = new CaTIES_ButtonTaskImpl();
			bt.setButtonText("Cancel");
			bt.addButtonActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					// Cancelling asks for no confirmation and records the cancellation time as the
					// completion date.
					order.obj.setStatus("Cancelled");
					order.obj.setCompletionDate(new Date());
					CaTIES_MiddleTier mt = (CaTIES_MiddleTier) App.getAppObject("MiddleTier");
					mt.saveOrUpdateObject(order.obj);
					if (mt.commitTransaction())
					{
						JOptionPane.showMessageDialog(self, "Your Order was cancelled. It has been moved to the \"Completed Orders\" List", "Order Cancelled", JOptionPane.INFORMATION_MESSAGE);
						CaTIES_Desktop d = (CaTIES_Desktop) App.getAppObject("Desktop");
						d.orderTabChanged();
					}
					else
					{
						JOptionPane.showMessageDialog(self, "There was an error while cancelling your order", "Order Cancellation Failed", JOptionPane.ERROR_MESSAGE);
					}
				}
			});
			taskpanel.add(ot);
			taskpanel.add(bt);
			ot.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.lightGray), BorderFactory.createEmptyBorder(3, 3, 3, 30)));
			bt.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 0, Color.lightGray));
			// One label and button pair adds one grid row.
			rows += 1;
		}
		else if(order.obj.getStatus().equals("Incomplete")||order.obj.getStatus().equals("Retrieved")) {
			JLabel ot = new JLabel("Confirm order for shipping",JLabel.LEADING);
			CaTIES_ButtonTaskImpl bt = new CaTIES_ButtonTaskImpl();
			bt.setButtonText("Confirm");
			bt.addButtonActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Unlike the other status actions this does not notify the desktop; syn is
					// reloaded whether or not the commit succeeds.
					order.obj.setStatus("Confirmed");
					CaTIES_MiddleTier mt = (CaTIES_MiddleTier)App.getAppObject("MiddleTier");
					mt.saveOrUpdateObject(order.obj);
					if(mt.commitTransaction()) JOptionPane.showMessageDialog(self,"Your Order was confirmed for distribution.","Order Confirmed",JOptionPane.INFORMATION_MESSAGE);
					else JOptionPane.showMessageDialog(self,"There was an error while confirming your order","Order Confirmation Failed",JOptionPane.ERROR_MESSAGE);
					syn.reload();
				}
			});	
			taskpanel.add(ot); 
			taskpanel.add(bt);
			ot.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0,0,1,0,Color.lightGray),BorderFactory.createEmptyBorder(3,3,3,30)));
			bt.setBorder(BorderFactory.createMatteBorder(0,1,1,0,Color.lightGray));
	
			JLabel rt = new JLabel("Make changes to order",JLabel.LEADING);
			CaTIES_ButtonTaskImpl rbt = new CaTIES_ButtonTaskImpl();
			rbt.setButtonText("Change");
			rbt.addButtonActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Moving back to "Not Submitted" makes the order editable; the desktop
					// notification lets its order lists change.
					order.obj.setStatus("Not Submitted");
					CaTIES_MiddleTier mt = (CaTIES_MiddleTier)App.getAppObject("MiddleTier");
					mt.saveOrUpdateObject(order.obj);
					if(mt.commitTransaction()) {
						JOptionPane.showMessageDialog(self,"Your order can now be modified. It has been moved to the \"Open Orders\" list","Order open for modification",JOptionPane.INFORMATION_MESSAGE);
						CaTIES_Desktop d = (CaTIES_Desktop)App.getAppObject("Desktop");
						d.orderTabChanged();						
					}
					else JOptionPane.showMessageDialog(self,"There was an error completing the operation","Order Operation Failed",JOptionPane.ERROR_MESSAGE);
				}
			});			
			taskpanel.add(rt);
			taskpanel.add(rbt);
			rt.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0,0,1,0,Color.lightGray),BorderFactory.createEmptyBorder(3,3,3,30)));
			rbt.setBorder(BorderFactory.createMatteBorder(0,1,1,0,Color.lightGray));

			// Confirm and Change add two rows.
			rows +=2;
		}

		// Print
		CaTIES_ButtonTaskImpl pbt = new CaTIES_ButtonTaskImpl();
		pbt.setButtonText("Print");
		pbt.addButtonActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				// The dialog gets its owner frame from the Desktop component and receives the
				// order with the shared table.
				new CaTIES_OrderSetPrinter(GeneralUtilities.getFrame((Component) App.getAppObject("Desktop")), order, casetable);
			}
		});

		// Export
		CaTIES_ButtonTaskImpl ebt = new CaTIES_ButtonTaskImpl();
		ebt.setButtonText("Export");
		ebt.addButtonActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				new CaTIES_OrderSetExporter(GeneralUtilities.getFrame((Component) App.getAppObject("Desktop")), order, casetable);
			}
		});

		taskpanel.add(pl);
		taskpanel.add(pbt);
		taskpanel.add(el);
		taskpanel.add(ebt);

		// rows times 2 must equal the number of components added to taskpanel, or the grid layout
		// does not match its children.
		SpringUtilities.makeCompactGrid(taskpanel, rows, 2, 0, 0, 0, 0);
		JCollapsibleTitledPane tasks = new JCollapsibleTitledPane("Available Tasks", taskpanel);
		JCollapsibleTitledPane table = new JCollapsibleTitledPane("Order Items", orderitempanel);

		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(tasks);
		panel.add(syn);
		panel.add(table);
		// Glue below the panes takes up any extra height so the panes stay together at the top.
		panel.add(Box.createGlue());

		JPanel contentPanel = new JPanel(new BorderLayout());
		// Placing the stack at NORTH keeps it at its preferred height inside the scroll pane.
		contentPanel.add(panel, BorderLayout.NORTH);

		JScrollPane sp = new JScrollPane(contentPanel);
		setLayout(new BorderLayout());
		add(sp, BorderLayout.CENTER);

		pl.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.lightGray), BorderFactory.createEmptyBorder(3, 3, 3, 30)));
		el.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 30));
		ebt.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 0, Color.lightGray));
		pbt.setBorder(BorderFactory.createMatteBorder(0, 1, 1, 0, Color.lightGray));
		sp.setBorder(BorderFactory.createEmptyBorder());
		// Scrolls 10 pixels per wheel or arrow step instead of the default unit.
		sp.getVerticalScrollBar().setUnitIncrement(10);
		tasks.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.darkGray));
		table.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.darkGray));
		taskpanel.setBackground(Color.white);
		setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, new Color(128, 128, 128)));

	}

	/**
	 * Rebuilds the item area from the order's current items; the table is not inside a scroll
	 * pane, so its header has to be added by hand to appear.
	 */
	public void reload()
	{
		syn.reload();
		orderitempanel.removeAll();
		// An empty item list shows only the label and leaves the table model's data unchanged.
		if (order.getOrderItems().size() == 0)
		{
			orderitempanel.add(noitemslabel, BorderLayout.WEST);
		}
		else
		{
			((PagedTableDataModel) casetable.getModel()).setDataList(order.getOrderItems());
			orderitempanel.add(casetable.getTableHeader(), BorderLayout.PAGE_START);
			orderitempanel.add(casetable, BorderLayout.CENTER);
		}
	}

	/**
	 * isAllchecked true selects the "All" wording and any other state selects "Selected".
	 */
	public void rowChecked(RowCheckedEvent e)
	{
		if (e.isAllchecked())
		{
			pl.setText("Print All Order Items");
			el.setText("Export All Order Items");
		}
		else
		{
			pl.setText("Print Selected Order Items");
			el.setText("Export Selected Order Items");
		}
	}

	/**
	 * Called only after a successful submit, which exists only in the "Not Submitted" branch where
	 * these four fields are assigned.
	 */
	private void updateUIForOrderSubmitted() {
		syn.reload();
		ot.setVisible(false);
		bt.setVisible(false);
		deo.setVisible(false);
		dbt.setVisible(false);
	}
}
