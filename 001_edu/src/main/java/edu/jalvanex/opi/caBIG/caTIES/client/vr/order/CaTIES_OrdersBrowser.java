/*
 * Shows case sets (order sets) in a three-tab outlook bar, one tree per tab, sorting each set by
 * the prefix of its status string: not submitted, submitted, or cancelled/distributed. loadBar
 * rebuilds all trees on a SwingWorker; it reads the cache manager in the background and inserts
 * each set on the event thread. Each set node holds one child per organization, and each
 * organization node holds that organization's order items. nodeMap links domain objects to their
 * tree nodes and is shared by the add, remove and selection methods. Tree and tab selection
 * changes are forwarded to registered CaTIES_EntitySelectionListener objects as selection events,
 * and node edits are forwarded as update events.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.order;

import com.l2fprod.common.swing.JOutlookBar;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Aesthetics;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Desktop;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_EntityBrowser;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_EntityEvent;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_EntitySelectionListener;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaseSetCacheManager;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.order.views.CaTIES_OrderItemView;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.order.views.CaTIES_OrderSetView;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.query.actions.RenameCaseSetAction;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.UIUtilities;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.treeutils.JTreeUtilities;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.JMessageBar;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DistributionProtocolOrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrderItemImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrderSetImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_MiddleTierImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_OrderItemImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_OrderSetImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_OrganizationImpl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

public class CaTIES_OrdersBrowser extends JPanel implements 
					CaTIES_EntityBrowser,
					TreeSelectionListener{
	
	/**
	 * Refers to this panel from inside the anonymous SwingWorker in loadBar, where plain this
	 * would mean the worker.
	 */
	CaTIES_OrdersBrowser self;
	
	Logger logger = Logger.getLogger(getClass());
	
	/**
	 * Listeners notified by fireEntitySelectionEvent and fireEntityUpdationEvent; init replaces
	 * this vector, so listeners must be added after construction.
	 */
	private Vector selectionListeners = new Vector();
	
	JOutlookBar bar = new JOutlookBar();
	
	JMessageBar status;
	
	/**
	 * Keyed by the wrapped domain objects (the obj field of order set and order item wrappers),
	 * not the wrappers. Organization nodes are never stored here.
	 */
	HashMap<Object,DefaultMutableTreeNode> nodeMap = new HashMap<Object,DefaultMutableTreeNode>();
	
	/**
	 * Each entry is {node, source tree}, pushed or popped by valueChanged when a node whose user
	 * object is a String is selected.
	 */
	List orgNodeHistory = new ArrayList();
	
	/**
	 * Root labels double as markers: the remove methods compare an order node's parent label
	 * against these strings to learn which tree holds it.
	 */
	String openTreeRootLabel = "Case Sets";
	JTree openTree = new JTree (new DefaultTreeModel(
			new DefaultMutableTreeNode(openTreeRootLabel))
		);

	String submitTreeRootLabel = "Submitted Orders";
	JTree submitTree = new JTree (new DefaultTreeModel(
			new DefaultMutableTreeNode(submitTreeRootLabel))
		);
	
	String finishedTreeRootLabel = "Completed Orders";
	JTree finishedTree = new JTree (new DefaultTreeModel(
			new DefaultMutableTreeNode(finishedTreeRootLabel))
		);

	/**
	 * Shared by every instance; maps each wrapper class shown in the trees to the view class used
	 * to display it.
	 */
	private static HashMap<Class,Class> viewMap = new HashMap<Class,Class>();

	static{
		viewMap.put(CaTIES_OrderItemImpl.class, CaTIES_OrderItemView.class);
		viewMap.put(CaTIES_OrderSetImpl.class, CaTIES_OrderSetView.class);
	}

	public static HashMap<Class,Class> getEntityViewMap(){
		return viewMap;
	}
	
	
	/**
	 * Order matters: init attaches selection listeners, initGUI builds the tabs, loadBar starts
	 * the background fill, and hookListeners adds key and mouse handling.
	 */
	public CaTIES_OrdersBrowser(){
		init();
		initGUI();
		loadBar();
		hookListeners();
	}
	
	private void init(){
		self = this;
		selectionListeners = new Vector();
		openTree.addTreeSelectionListener(this);
		submitTree.addTreeSelectionListener(this);
		finishedTree.addTreeSelectionListener(this);
		// Switching tabs fires a selection event for the newly visible tree, which may auto-select
		// its first order (see getVisibleSelectedEntity).
		bar.addChangeListener(new ChangeListener(){
			public void stateChanged(ChangeEvent e){
				selectVisibleBarsSelectedEntity();
			}
		});
	}
	
	private void initGUI(){
		CaTIES_OrdersBrowserCellRenderer renderer = new CaTIES_OrdersBrowserCellRenderer();
		openTree.setCellRenderer(renderer);
		submitTree.setCellRenderer(renderer);
		finishedTree.setCellRenderer(renderer);
		
		openTree.setRowHeight(20);
		submitTree.setRowHeight(20);
		finishedTree.setRowHeight(20);
		
		JPanel openpanel = new JPanel(new BorderLayout());
		JPanel submitpanel = new JPanel(new BorderLayout());
		JPanel shippedpanel = new JPanel(new BorderLayout());
		
		openpanel.add(openTree,BorderLayout.CENTER);
		submitpanel.add(submitTree,BorderLayout.CENTER);
		shippedpanel.add(finishedTree,BorderLayout.CENTER);
		JScrollPane sc= null;
		
		sc = new JScrollPane(openpanel);
		sc.setBorder(BorderFactory.createEmptyBorder());
		// Tab indices 0, 1 and 2 are relied on by updateCounts, getVisibleSelectedEntity and
		// changeSelectionTo.
		bar.addTab("Case Sets",sc);
		
		sc = new JScrollPane(submitpanel);
		sc.setBorder(BorderFactory.createEmptyBorder());
		bar.addTab("Submitted Orders",sc);
		
		sc = new JScrollPane(shippedpanel);
		sc.setBorder(BorderFactory.createEmptyBorder());
		bar.addTab("Completed Orders",sc);
		
		// Shown until loadBar's worker finishes, then hidden in its finally block.
		status = new JMessageBar(JMessageBar.MSG_TYPE_LOADING,"Loading...");
		
		this.setLayout(new BorderLayout());
		this.add(status,BorderLayout.NORTH);
		this.add(bar,BorderLayout.CENTER);
		
		openTree.setShowsRootHandles(true);
		finishedTree.setShowsRootHandles(true);
		submitTree.setShowsRootHandles(true);
		
		// Hidden roots make order sets appear as the top-level rows, which is why getFirstEntity
		// returns the root's first child.
		openTree.setRootVisible(false);
		submitTree.setRootVisible(false);
		finishedTree.setRootVisible(false);
    	
		status.setBorder(BorderFactory.createEmptyBorder(2,2,2,2));
		bar.setBorder(BorderFactory.createEmptyBorder());
		setBorder(CaTIES_Aesthetics.pageBorder);
		bar.setBackground(Color.white);
		openpanel.setOpaque(false);
		submitpanel.setOpaque(false);
		shippedpanel.setOpaque(false);
	}

	/**
	 * F2 renames only when the selection is an order set. The overridden refresh runs
	 * entityChanged, which removes and re-adds the node so the new name is displayed.
	 */
	KeyAdapter F2Listener = new KeyAdapter(){	
		public void keyPressed(KeyEvent e){
			if(getSelectedEntity() != null){
				if(e.getKeyCode() == e.VK_F2 && getSelectedEntity() instanceof CaTIES_OrderSetImpl){
					RenameCaseSetAction renameOrderAction = new RenameCaseSetAction(
							(CaTIES_OrderSetImpl)CaTIES_OrdersBrowser.this.getSelectedEntity()
							) {					
						protected void refresh() {
							entityChanged(getSelectedEntity());
						}
					};
					renameOrderAction.actionPerformed(null);					
				}
			}
		}
	};

	/**
	 * The row under the pointer is selected before the menu is built, so getSelectedEntity returns
	 * the clicked node. A row of -1 means the click missed every row, and no menu is shown.
	 */
	MouseAdapter popupListener = new MouseAdapter(){	
		public void mouseReleased(MouseEvent e) {
			if (e.isPopupTrigger()) {
				int row = ((JTree)e.getSource()).getRowForLocation(e.getX(),e.getY());
				if(row == -1)
					return;
				((JTree)e.getSource()).setSelectionRow(row);
				showPopup(e);
			}
		}
		
		private void showPopup(MouseEvent e){
			if(getSelectedEntity() instanceof CaTIES_OrderSetImpl){
				JPopupMenu popup = createPopup((CaTIES_OrderSetImpl)getSelectedEntity());
				popup.show((JTree) e.getSource(), e.getX(), e.getY());
			}
		}
	};

	/**
	 * The rename action is built from getSelectedEntity(), which the popup listener has already
	 * set to the clicked row; refresh re-inserts the renamed set through entityChanged.
	 */
	protected JPopupMenu createPopup(final CaTIES_OrderSetImpl selectedEntity) {
		RenameCaseSetAction renameOrderAction = new RenameCaseSetAction( (CaTIES_OrderSetImpl)getSelectedEntity()) {					
			protected void refresh() {
				entityChanged(getSelectedEntity());
			}
		};
		final JPopupMenu popup = new JPopupMenu();
		popup.add(new JMenuItem(renameOrderAction));
		return popup;
	}

	private void hookListeners(){
		openTree.addKeyListener(F2Listener);
		submitTree.addKeyListener(F2Listener);
		finishedTree.addKeyListener(F2Listener);
		
		openTree.addMouseListener(popupListener);
		submitTree.addMouseListener(popupListener);
		finishedTree.addMouseListener(popupListener);
	}
	
	/**
	 * Duplicate registrations are ignored, so a listener is notified once per event.
	 */
	public void addEntitySelectionListener(CaTIES_EntitySelectionListener listener) {
		if(selectionListeners.contains(listener)){
			return;
		}
		selectionListeners.addElement(listener);
	}
	
	public HashMap<Class,Class> getViewMap(){
    	return viewMap;
    }
	
	/**
	 * Selection listeners are detached while roots are replaced and nodes are inserted, so the
	 * rebuild fires no selection events; done() reattaches them. Clearing nodeMap is required, or
	 * addOrderToTree would skip every set as already present.
	 */
	private void loadBar(){
		openTree.removeTreeSelectionListener(this);
		submitTree.removeTreeSelectionListener(this);
		finishedTree.removeTreeSelectionListener(this);
		
		((DefaultTreeModel)openTree.getModel()).setRoot(
												new DefaultMutableTreeNode(openTreeRootLabel)
												);
		((DefaultTreeModel)submitTree.getModel()).setRoot(
												new DefaultMutableTreeNode(submitTreeRootLabel)
												);
		((DefaultTreeModel)finishedTree.getModel()).setRoot(
												new DefaultMutableTreeNode(finishedTreeRootLabel)
												);

		nodeMap.clear();
		
		SwingWorker worker = new SwingWorker<String,String>(){			
			// Filled on the worker thread and read on the event thread, inside invokeAndWait and
			// in done().
			List<CaTIES_OrderSetImpl> orders = new ArrayList<CaTIES_OrderSetImpl>();

			public String doInBackground(){				
				Thread.currentThread().setName("CaTIES_OrdersBrowser:loadBar");
				
				// Each cached collection may be null and is then skipped. Sets are queued in this
				// order: not submitted, submitted, completed.
				if(CaseSetCacheManager.getInstance().getNotSubmittedCaseSets()!=null)
					orders.addAll(CaseSetCacheManager.getInstance().getNotSubmittedCaseSets());

				if(CaseSetCacheManager.getInstance().getSubmittedCaseSets()!=null)			    	 
					orders.addAll(CaseSetCacheManager.getInstance().getSubmittedCaseSets());

				if(CaseSetCacheManager.getInstance().getCompletedCaseSets()!=null)					
					orders.addAll(CaseSetCacheManager.getInstance().getCompletedCaseSets());
				

				// Each insert runs on the event thread because Swing tree models are not
				// thread-safe, and invokeAndWait keeps inserts in list order. For example, with
				// five sets, i=0 gives count=1, shows "Adding caseset(1/5)..." and adds
				// orders.get(0).
				for(int i=0;i<orders.size();i++){
					final int count = i + 1;
					try {
						SwingUtilities.invokeAndWait(new Runnable(){
							public void run(){
								status.setMessage("Adding caseset("+count+"/"+orders.size()+")...");	
								addOrderToTree(orders.get(count - 1));
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
					} catch (InvocationTargetException e) {
						e.printStackTrace();
					}
				}
				// done() treats this token as success; any other result shows the error dialog.
				return "DONE";
			}
			
			public void done(){
				try {
					openTree.addTreeSelectionListener(self);
					submitTree.addTreeSelectionListener(self);
					finishedTree.addTreeSelectionListener(self);
					if("DONE".equals(get())){
						// addOrderToTree refreshes tab titles after each insert, so with no sets
						// it never runs and the titles are set to zero here.
						if(orders.size() == 0)
							updateCounts();
						// A selection made through changeSelectionTo before the reload is
						// restored; otherwise the first tab and its first order are selected.
						if(currentSelection != null)
							changeSelectionTo(currentSelection);
						else{
							bar.setSelectedIndex(0);
							DefaultMutableTreeNode node = getFirstEntity(openTree); 
							if(node != null)
								openTree.setSelectionPath(new TreePath(node.getPath()));
						}
					}else
						JOptionPane.showMessageDialog(CaTIES_Desktop.getInstance(),
								"An error occured when trying to refresh the order list. Try re-opening the Orders tab",
								"Refreshing Orders",
								JOptionPane.ERROR_MESSAGE
								);
				} catch (InterruptedException e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(CaTIES_Desktop.getInstance(),
							"An error occured when trying to refresh the order list. Try re-opening the Orders tab",
							"Refreshing Orders",
							JOptionPane.ERROR_MESSAGE
							);						
				} catch (ExecutionException e) {
					e.printStackTrace();
					JOptionPane.showMessageDialog(CaTIES_Desktop.getInstance(),
							"An error occured when trying to refresh the order list. Try re-opening the Orders tab",
							"Refreshing Orders",
							JOptionPane.ERROR_MESSAGE
							);						
				}finally{
					// Runs on success and failure alike, so the loading bar and wait cursor never
					// outlive the worker.
					status.setVisible(false);
					UIUtilities.setGlobalNoWaitCursor(self);
				}
			}
		};
		// The wait cursor is set before the worker starts and cleared in done()'s finally block.
		UIUtilities.setGlobalWaitCursor(self);
		worker.execute();
		
	}

	/**
	 * Counts only the root's children, meaning order sets, not organizations or items. For
	 * example, three sets in the open tree give "Case Sets (3)".
	 */
	protected void updateCounts() {
		int count = 0;
		count = ((DefaultMutableTreeNode) openTree.getModel().getRoot()).getChildCount();
		bar.setTitleAt(0, "Case Sets ("+count+")");
		
		count = ((DefaultMutableTreeNode) submitTree.getModel().getRoot()).getChildCount();
		bar.setTitleAt(1, "Submitted Orders ("+count+")");
		
		count = ((DefaultMutableTreeNode) finishedTree.getModel().getRoot()).getChildCount();
		bar.setTitleAt(2, "Completed Orders ("+count+")");
	}
	
	
	/**
	 * An empty visible tab sends a null selection so listeners can clear their views.
	 */
	private void selectVisibleBarsSelectedEntity(){
		DefaultMutableTreeNode n = getVisibleSelectedEntity();
		if(n == null){
			fireEntitySelectionEvent(null);
		}else{
			fireEntitySelectionEvent(n.getUserObject());
		}
					
	}
	
	public void removeEntitySelectionListener(CaTIES_EntitySelectionListener listener) {
		selectionListeners.remove(listener);		
	}
	
	/**
	 * Tab index 1 maps to submitTree and 2 to finishedTree; any other index, including -1, maps to
	 * openTree. With no selection, the first order is selected, which also fires valueChanged when
	 * the tree's listener is attached.
	 */
	private DefaultMutableTreeNode getVisibleSelectedEntity(){
		
		JTree t;
		switch(bar.getSelectedIndex()){
		case 1:
			t=submitTree;
			break;
		case 2:
			t=finishedTree;
			break;
		default:
			t=openTree;
		}
		
		TreePath  path = t.getSelectionPath();
		if(path == null){
			DefaultMutableTreeNode n = getFirstEntity(t);
			if(n == null)
				return null;
			path = new TreePath(n.getPath());
			t.setSelectionPath(path);
		}
		return (DefaultMutableTreeNode)path.getLastPathComponent();
	}

	/**
	 * Returns the first order node under the hidden root, or null when the tree is empty.
	 */
	private DefaultMutableTreeNode getFirstEntity(JTree t){
		if(((DefaultMutableTreeNode)t.getModel().getRoot()).getChildCount() > 0)
			return (DefaultMutableTreeNode) ((DefaultMutableTreeNode)
					t.getModel().getRoot()).getFirstChild();	
		else
			return null;
	}
	
	/**
	 * Sets already in nodeMap are ignored, so adding the same set twice has no effect. Items come
	 * from the middle tier as [organization, order item] pairs and are grouped through the local
	 * orgnodemap. For example, pairs (A,i1), (B,i2), (A,i3) produce A with i1 and i3, then B with
	 * i2.
	 */
	private void addOrderToTree(CaTIES_OrderSetImpl o){
				
		if(nodeMap.containsKey(o.obj)){
			logger.info("Order already present in browser.");
			return;
		}
			
		JTree tree;
		// Status prefix picks the tree: "Not Submitted" goes to the open tree, "Cancelled" or
		// "Distributed" to the finished tree, and any other status to submitTree.
		// addOrderItemToTree and changeSelectionTo repeat this rule and must stay in step with it.
		if(o.obj.getStatus().startsWith("Not Submitted")){
			tree = openTree;
		}else if(o.obj.getStatus().startsWith("Cancelled")
											|| o.obj.getStatus().startsWith("Distributed")){
			tree = finishedTree;
		}else{
			tree = submitTree;
		}
		
		
		DefaultMutableTreeNode ordernode = new DefaultMutableTreeNode(o);
		nodeMap.put(o.obj,ordernode);
		
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
		
		JTreeUtilities.insertIntoTree(tree,ordernode,root);
		
		HashMap orgnodemap = new HashMap();
		
		List<Object[]> orgoimap = CaTIES_MiddleTierImpl.getInstance().getOrganizationOrderItemMap(o);
		for(Object[] arr : orgoimap){
			OrganizationImpl org1 = (OrganizationImpl)arr[0];
			CaTIES_OrderItemImpl oi = new CaTIES_OrderItemImpl((OrderItemImpl)arr[1]);

			DefaultMutableTreeNode orgnode = (DefaultMutableTreeNode) orgnodemap.get(org1);
			if(orgnode == null){
				// Label reads "name (role)", with the role looked up in the set's distribution
				// protocol.
				String displayText = org1.getName()
										+" ("+getOrgRoleinDP(org1,o.obj)+")" ;

				CaTIES_OrganizationImpl orgimpl = new CaTIES_OrganizationImpl(org1);
				orgimpl.setDisplayText(displayText);
				
				DefaultMutableTreeNode neworgnode = new DefaultMutableTreeNode(orgimpl);
				
				JTreeUtilities.insertIntoTree(tree,neworgnode,ordernode);
				orgnodemap.put(org1,neworgnode);
				orgnode = neworgnode;
			}
			
			DefaultMutableTreeNode oinode = new DefaultMutableTreeNode(oi);
			nodeMap.put(oi.obj,oinode);

			JTreeUtilities.insertIntoTree(tree,oinode,orgnode);
		}

		updateCounts();
	}

	/**
	 * Places a single item under its set. If the set is not shown yet, the whole set is added
	 * instead, loading its items from the middle tier. Otherwise the item is appended under its
	 * organization's node, and update events fire for the set and the organization.
	 */
	private void addOrderItemToTree(CaTIES_OrderItemImpl oi){

		JTree tree=null;
		if(oi.obj.getOrderSet().getStatus().startsWith("Not Submitted")){
			tree = openTree;
		}else if(oi.obj.getOrderSet().getStatus().startsWith("Cancelled")
				|| oi.obj.getOrderSet().getStatus().startsWith("Distributed")){
			tree = finishedTree;
		}else{
			tree = submitTree;
		}
		
		CaTIES_OrderSetImpl o = new CaTIES_OrderSetImpl(oi.obj.getOrderSet());
		// Looked up by the wrapper's obj field, the same key addOrderToTree stores.
		DefaultMutableTreeNode ordernode = nodeMap.get(o.obj);
		
		if(ordernode == null){
			addOrderToTree(o);
			return;
		}
			
		OrganizationImpl org = oi.obj.getDocument().getOrganization();
		DefaultMutableTreeNode orgnode=null;
		
		// Every child of an order node holds a CaTIES_OrganizationImpl, as built by the add
		// methods, so the cast holds; matching compares the wrapped organization objects.
		for(int i=0;i < ordernode.getChildCount();i++){
			DefaultMutableTreeNode child = (DefaultMutableTreeNode)ordernode.getChildAt(i);
			if(org.equals(((CaTIES_OrganizationImpl)child.getUserObject()).obj)){
				orgnode = child;
				break;
			}
		}
		
		if(orgnode == null){
			String displayText = org.getName()
									+" ("+getOrgRoleinDP(org,o.obj)+")" ;

			CaTIES_OrganizationImpl orgimpl = new CaTIES_OrganizationImpl(org);
			orgimpl.setDisplayText(displayText);
			
			orgnode = new DefaultMutableTreeNode(orgimpl);
			
			((DefaultTreeModel)tree.getModel())
				.insertNodeInto(orgnode,ordernode,ordernode.getChildCount());
		}
		
		DefaultMutableTreeNode oinode = new DefaultMutableTreeNode(oi);
		((DefaultTreeModel)tree.getModel())
			.insertNodeInto(oinode,orgnode,orgnode.getChildCount());
		nodeMap.put(oi.obj,oinode);

		fireEntityUpdationEvent(ordernode.getUserObject());
		fireEntityUpdationEvent(orgnode.getUserObject());		
	}
	
	/**
	 * An order node is a direct child of a root, so its parent's label identifies the tree. Keys
	 * for the set's items are dropped along with the set's own key, so a later add rebuilds them
	 * all.
	 */
	private void removeOrderFromTree(CaTIES_OrderSetImpl o){
		
		logger.debug("Removing Order:"+o.toString());
		DefaultMutableTreeNode ordernode = nodeMap.get(o.obj);
		JTree tree=null;
		String label = (String) ((DefaultMutableTreeNode)ordernode.getParent()).getUserObject();
		
		if(label.equals(openTreeRootLabel))
			tree = openTree;
		else if(label.equals(submitTreeRootLabel))
			tree = submitTree;
		else if(label.equals(finishedTreeRootLabel))
			tree = finishedTree;
		else{
			logger.error("Could not determine which tree to delete from.");
			return;
		}
		
		for(CaTIES_OrderItemImpl oi : o.getOrderItems()){
			nodeMap.remove(oi.obj);
		}
		nodeMap.remove(o.obj);
		try{
			((DefaultTreeModel)tree.getModel()).removeNodeFromParent(ordernode);
		}catch(IllegalArgumentException e){
			logger.error("The order is not present in the tree.");
		}

		updateCounts();
		
	}
	
	/**
	 * The owning tree is found from the set node's parent label, as in removeOrderFromTree. After
	 * removal the set wrapper is refreshed and an update event is fired for it.
	 */
	private void removeOrderItemFromTree(CaTIES_OrderItemImpl oi){

		DefaultMutableTreeNode ordernode = 
				nodeMap.get(oi.obj.getOrderSet());		
		JTree tree=null;
		if(((DefaultMutableTreeNode)ordernode.getParent())
				.getUserObject().equals(openTreeRootLabel))
			tree = openTree;
		else if(((DefaultMutableTreeNode)ordernode.getParent())
				.getUserObject().equals(submitTreeRootLabel))
			tree = submitTree;
		else if(((DefaultMutableTreeNode)ordernode.getParent())
				.getUserObject().equals(finishedTreeRootLabel))
			tree = finishedTree;

		DefaultMutableTreeNode oinode = nodeMap.get(oi.obj);
		nodeMap.remove(oi.obj);
		try{
			((DefaultTreeModel)tree.getModel())
				.removeNodeFromParent(oinode);
		}catch(IllegalArgumentException e){
			logger.error("The order item is not present in the  tree.");
		}

		((CaTIES_OrderSetImpl)ordernode.getUserObject()).refresh();
		fireEntityUpdationEvent(ordernode.getUserObject());
	}
	
	/**
	 * Builds an organization-to-role map from every organization in the set's distribution
	 * protocol. If an organization appears twice, the later role wins. Organizations not found
	 * return a fixed error text, which then appears in the node label.
	 */
	private String getOrgRoleinDP(OrganizationImpl org,OrderSetImpl o){
		HashMap map = new HashMap();

		Collection dpos = o.getDistributionProtocolAssignment()
					.getDistributionProtocolOrganization()
					.getDistributionProtocol()
					.getDistributionProtocolOrganizationCollection();
		
		Iterator i = dpos.iterator();
		while(i.hasNext()){
			DistributionProtocolOrganizationImpl dpo = (DistributionProtocolOrganizationImpl)i.next(); 
			map.put(dpo.getOrganization(), dpo.getRole());
		}
		
		if(map.get(org) != null)
			return (String)map.get(org);
		else
			return "Error:role not found";
	}
		
	public JComponent getDefaultView() {
		return null;
	}

	/**
	 * Set only by changeSelectionTo; loadBar's done() uses it to restore the selection after a
	 * reload.
	 */
	private Object currentSelection;
	
    private void fireEntitySelectionEvent(Object node){
    	// Iterates over a copy so listeners that add or remove themselves during dispatch do not
    	// disturb the loop; each listener gets its own event object.
    	Vector vtemp=(Vector)selectionListeners.clone();
		for (int x = 0; x < vtemp.size(); x++) {
			CaTIES_EntitySelectionListener target 
				= (CaTIES_EntitySelectionListener) vtemp.elementAt(x);
			target.entitySelected(new CaTIES_EntityEvent(this, node));
		}
    }

    public void fireEntityUpdationEvent(Object node){
    	Vector vtemp=(Vector)selectionListeners.clone();
		for (int x = 0; x < vtemp.size(); x++) {
			CaTIES_EntitySelectionListener target 
				= (CaTIES_EntitySelectionListener) vtemp.elementAt(x);
			target.entityUpdated(new CaTIES_EntityEvent(this, node));
		}
    }
    
    /**
     * A null node means the selection was cleared and is reported as a null selection. Nodes whose
     * user object is a String are tracked in orgNodeHistory: reselecting the label on top of the
     * history pops it, and any other such label is pushed.
     */
    public void valueChanged(TreeSelectionEvent e) {
    	DefaultMutableTreeNode node = (DefaultMutableTreeNode)
            ((JTree) e.getSource()).getLastSelectedPathComponent();

	    if (node == null){
	    	fireEntitySelectionEvent(null);
	    	return;
	    }else{
	    	if(node.getUserObject() instanceof String){
	    		if(orgNodeHistory.size() > 0){
	    			Object[] set = (Object[])orgNodeHistory.get(orgNodeHistory.size()-1);
	    			if(((DefaultMutableTreeNode)set[0]).getUserObject().equals(node.getUserObject()))
	    				orgNodeHistory.remove(orgNodeHistory.size()-1);
	    			else
			    		orgNodeHistory.add(new Object[] {node,e.getSource()} );
	    		}else
		    		orgNodeHistory.add(new Object[] {node,e.getSource()} );
	    	}
	    }
	    
	    fireEntitySelectionEvent(node.getUserObject());
    }
    
    
	/**
	 * Accepts an order set wrapper, a raw OrderSetImpl or an order item wrapper, each mapped to
	 * its domain object for the nodeMap lookup. Other types are logged and ignored, though
	 * currentSelection is already stored. The tab switches even when no node is found.
	 */
	public void changeSelectionTo(Object node) {
		currentSelection = node;
		
		int barindex = 0;
		OrderSetImpl o = null;
		JTree tree = null;
		Object tn = null;

		if(node instanceof CaTIES_OrderSetImpl){
			o = ((CaTIES_OrderSetImpl)node).obj;
		// I have to order the tnode types correctly referencing tnode won't work for caties impl objects
			tn = nodeMap.get(o);
		}else if(node instanceof OrderSetImpl){
			o = (OrderSetImpl)node;
			tn = nodeMap.get(node);
		}else if(node instanceof CaTIES_OrderItemImpl){
			o = ((CaTIES_OrderItemImpl)node).obj.getOrderSet();
			tn = nodeMap.get(((CaTIES_OrderItemImpl)node).obj);
		}else{
			logger.error("Currently does not support selection of "+node.getClass().getName()+" objects");
			return;
		}
		if(o.getStatus().startsWith("Not Submitted")){
			tree = openTree;
			barindex = 0;
		}else if(o.getStatus().startsWith("Cancelled")
				|| o.getStatus().startsWith("Distributed")){
			tree = finishedTree;
			barindex = 2;
		}else{
			tree = submitTree;
			barindex = 1;
		}
		bar.setSelectedIndex(barindex);
		if(tn != null){
			TreePath path = new TreePath(((DefaultMutableTreeNode)tn).getPath());
			if(path != null){
				tree.setSelectionPath(path);
				tree.scrollPathToVisible(path);
			}
		}		
	}

	/**
	 * Rebuilds every tree from the cache, restoring currentSelection when loading finishes.
	 */
	public void reload() {
		loadBar();
	}

	public Object getSelectedEntity() {
		DefaultMutableTreeNode node = getVisibleSelectedEntity();
		if(node != null)
			return node.getUserObject();
		else
			return null;
	}

	/**
	 * Returns true for any argument; types other than order sets and order items are ignored.
	 */
	public boolean addEntity(Object entity) {
		if(entity instanceof CaTIES_OrderSetImpl)
			addOrderToTree((CaTIES_OrderSetImpl)entity);
		else if(entity instanceof CaTIES_OrderItemImpl)
			addOrderItemToTree((CaTIES_OrderItemImpl)entity);
		return true;
	}

	/**
	 * Removing and then re-adding moves the node to the tree matching its current status and
	 * rebuilds its label and children.
	 */
	public void entityChanged(Object entity) {
		if(entity instanceof CaTIES_OrderItemImpl)
			removeOrderItemFromTree((CaTIES_OrderItemImpl)entity);		
		else if(entity instanceof CaTIES_OrderSetImpl)
			removeOrderFromTree((CaTIES_OrderSetImpl)entity);		
		if(entity instanceof CaTIES_OrderSetImpl){
			addOrderToTree((CaTIES_OrderSetImpl)entity);
		}else if(entity instanceof CaTIES_OrderItemImpl){
			addOrderItemToTree((CaTIES_OrderItemImpl)entity);
		}	
	}

	/**
	 * Returns false only for unsupported types; supported entities report true even when nothing
	 * was found to remove.
	 */
	public boolean removeEntity(Object entity) {
		if(entity instanceof CaTIES_OrderItemImpl)
			removeOrderItemFromTree((CaTIES_OrderItemImpl)entity);
		else if(entity instanceof CaTIES_OrderSetImpl)
			removeOrderFromTree((CaTIES_OrderSetImpl)entity);
		else
			return false;
		return true;
	}
}
