/*
 * Presents one order item as a scrollable column of stacked panes: a task table, the order item
 * synoptics, the linked report's synoptics and text, and, for honest-broker users, the patient's
 * identifying details. Construction first loads the linked report in init, along with its
 * identified data for honest brokers, and then builds the views in initGUI, which read that
 * report. The task table offers removal while the order set is "Not Submitted". It also holds an
 * ordering-instructions editor whose Save button stays disabled until the editor is clicked.
 * reload rebuilds the task table in place after the order set's status may have changed.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.order.views;

import edu.jalvanex.opi.caBIG.caTIES.client.config.ClientConfiguration;
import edu.jalvanex.opi.caBIG.caTIES.client.dispatcher.IdentifiedDataServices;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Desktop;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_EntityView;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.views.CaTIES_ButtonTaskImpl;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.query.views.CaTIES_ReportSynopticsSubView;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.query.views.CaTIES_ReportTextSubView;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.App;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.SpringUtilities;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.JCollapsibleTitledPane;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_DocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_MiddleTier;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_MiddleTierImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_OrderItemImpl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.SpringLayout;
import javax.swing.SwingConstants;

public class CaTIES_OrderItemView extends JPanel implements CaTIES_EntityView{
	JTextPane inst;
	private CaTIES_OrderItemImpl oi;
	private CaTIES_OrderItemView self;
	/**
	 * Placeholder shown when the item has no stored comment; the click handler compares the editor
	 * text against it to decide whether to clear the editor.
	 */
	private static final String NO_INSTRUCTION_MESG = "Click to edit";
	private JPanel taskpanel;
	private JLabel deo;
	private CaTIES_ButtonTaskImpl dbt;
	private JLabel instl;
	private JScrollPane scroll;
	private JLabel savel;
	CaTIES_ButtonTaskImpl saveButton;
	
	
	public CaTIES_OrderItemView(CaTIES_OrderItemImpl oi){		
		this.oi = oi;
		init();
		initGUI();
	}

	/**
	 * Must run before initGUI, because the report subviews built there, including the identified
	 * one for honest brokers, take their data from oi.pr.
	 */
	private void init(){
		self = this;
		//preload the pr.
		oi.pr.loadObject();
		if (ClientConfiguration.getCurrentUser().isHonestBroker())
			IdentifiedDataServices.loadIdentifiedDocuments(Collections.<CaTIES_DocumentImpl>singletonList(oi.pr));
	}
	
	private void initGUI(){			

		taskpanel = new JPanel(new SpringLayout());
		// There are two fixed rows (instructions and save), plus one for removal when the order
		// set is not submitted. For example, "Not Submitted" gives 3 rows and 6 children, and any
		// other status gives 2 rows and 4 children.
		int rows = 2;
				
		if (oi.obj.getOrderSet().getStatus().equals("Not Submitted")){
			deo = new JLabel("Remove from Order",SwingConstants.LEADING);
			dbt = new CaTIES_ButtonTaskImpl();
			dbt.setButtonText("Remove");
			dbt.addButtonActionListener(new ActionListener(){
	
				// Deletes the item and commits; the desktop's order tab is refreshed only when the
				// commit reports success.
				public void actionPerformed(ActionEvent e) {
					CaTIES_MiddleTierImpl mt = (CaTIES_MiddleTierImpl)App.getAppObject("MiddleTier");					
					CaTIES_OrderItemImpl.prepareForDeletion(oi.obj);
					mt.deleteObject(oi.obj);
					if(mt.commitTransaction()) {
						CaTIES_Desktop d = (CaTIES_Desktop)App.getAppObject("Desktop");
						d.orderTabChanged();
					}
				}					
			});
			
			taskpanel.add(deo);
			taskpanel.add(dbt);
			
			deo.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createMatteBorder(0,0,1,0,Color.lightGray),
					BorderFactory.createEmptyBorder(3,3,3,30)));
			dbt.setBorder(BorderFactory.createMatteBorder(0,1,1,0,Color.lightGray));
			rows++;
		}
		
		instl = new JLabel("Specify Ordering Instructions");
		instl.setVerticalAlignment(SwingConstants.TOP);
		
		inst = new JTextPane();		
		// A null or whitespace-only comment shows the placeholder instead.
		if (oi.obj.getComment() != null && oi.obj.getComment().trim().length() != 0){
			inst.setText(oi.obj.getComment());
		}else{
			inst.setText(NO_INSTRUCTION_MESG);
		}
		
		scroll = new JScrollPane(inst);
		taskpanel.add(instl);	
		taskpanel.add(scroll);
		
		savel = new JLabel("Save Changes");		
		saveButton = new CaTIES_ButtonTaskImpl();
		saveButton.setButtonText("Save");		
		saveButton.setButtonEnabled(false);
		// Save disables the button again only when saveChanges returns true; on a blank editor or
		// a failed commit the button stays enabled for another try.
		saveButton.addButtonActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {		
				if(saveChanges()){
					saveButton.setButtonEnabled(false);
				}
			}
							
		});
		taskpanel.add(savel);
		taskpanel.add(saveButton);		
			
		// The row count must match the label/control pairs added above, since the grid is built
		// from that many children.
		SpringUtilities.makeCompactGrid(taskpanel, rows, 2, 0 ,0, 0, 0);
		
		JCollapsibleTitledPane tasks = new JCollapsibleTitledPane("Available Tasks",taskpanel);
		
		CaTIES_OrderItemSynopticsSubView oist = new CaTIES_OrderItemSynopticsSubView(oi);
		CaTIES_ReportSynopticsSubView st = new CaTIES_ReportSynopticsSubView(oi.pr);
			
		CaTIES_ReportTextSubView rt = new CaTIES_ReportTextSubView(oi.pr);
		
		JPanel panel = new JPanel();
		panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
		panel.add(tasks);
		panel.add(oist);
		panel.add(st);
		panel.add(rt);
		if (ClientConfiguration.getCurrentUser().isHonestBroker())
			panel.add(new CaTIES_IdentifiedPatientSynopticsSubView(oi.pr));
		panel.add(Box.createGlue());
		
		JPanel contentPanel = new JPanel(new BorderLayout());
		// Placed at NORTH, the stack keeps its preferred height instead of stretching to fill the
		// scroll viewport.
		contentPanel.add(panel,BorderLayout.NORTH);
		
		JScrollPane sp = new JScrollPane(contentPanel);
		
		setLayout(new BorderLayout());
		add(sp,BorderLayout.CENTER);
		
		
		taskpanel.setBackground(Color.white);
		
		tasks.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.darkGray));
		sp.setBorder(BorderFactory.createEmptyBorder());
		
		instl.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0,0,1,0,Color.lightGray),
				BorderFactory.createEmptyBorder(3,3,3,30)));
		scroll.setBorder(BorderFactory.createMatteBorder(0,1,1,0,Color.lightGray));
		savel.setBorder(BorderFactory.createEmptyBorder(3,3,3,30));
		saveButton.setBorder(BorderFactory.createMatteBorder(0,1,0,0,Color.lightGray));
		
		
		scroll.setPreferredSize(new Dimension(100,50));		
		setBorder(BorderFactory.createMatteBorder(0, 1, 0, 0, new Color(128,128,128)));		
		setMinimumSize(new Dimension(0,0));
		
		
		
		// Any click removes the placeholder text, but not a real comment, and enables Save even if
		// nothing is typed afterwards.
		inst.addMouseListener(new MouseAdapter(){
			
			public void mouseClicked(MouseEvent e){
				 if (inst.getText().equals(NO_INSTRUCTION_MESG)){
					 inst.setText("");				
				 }
				 saveButton.setButtonEnabled(true);
			}		
		});
		
	}
	
	/**
	 * Writes the editor text, untrimmed, as the item's comment and returns the commit result. Text
	 * that is empty after trimming returns false before saveOrUpdateObject is called.
	 */
	protected boolean saveChanges(){
		
		CaTIES_MiddleTier mt = (CaTIES_MiddleTier)App.getAppObject("MiddleTier");
		if (inst.getText().trim().length()==0){	
			return false;
		}
		oi.obj.setComment(inst.getText());
		mt.saveOrUpdateObject(oi.obj);
		return mt.commitTransaction();
		
	}

	/**
	 * Rebuilds the task table with the same row rule as initGUI, so initGUI must have run first.
	 * The removal row and its listener are created afresh, while the instructions editor and Save
	 * button are reused and keep their text and enabled state. The two row rules must stay in step
	 * so that the grid's row count matches the children added.
	 */
	public void reload(){				
		taskpanel.removeAll();
		int rows = 2;
				
		if (oi.obj.getOrderSet().getStatus().equals("Not Submitted")){
			deo = new JLabel("Remove from Order",SwingConstants.LEADING);
			dbt = new CaTIES_ButtonTaskImpl();
			dbt.setButtonText("Remove");
			dbt.addButtonActionListener(new ActionListener(){
	
				public void actionPerformed(ActionEvent e) {
					CaTIES_MiddleTierImpl mt = (CaTIES_MiddleTierImpl)App.getAppObject("MiddleTier");					
					CaTIES_OrderItemImpl.prepareForDeletion(oi.obj);
					mt.deleteObject(oi.obj);
					if(mt.commitTransaction()) {
						CaTIES_Desktop d = (CaTIES_Desktop)App.getAppObject("Desktop");
						d.orderTabChanged();
					}
				}					
			});
			
			taskpanel.add(deo);
			taskpanel.add(dbt);
			
			deo.setBorder(BorderFactory.createCompoundBorder(
					BorderFactory.createMatteBorder(0,0,1,0,Color.lightGray),
					BorderFactory.createEmptyBorder(3,3,3,30)));
			dbt.setBorder(BorderFactory.createMatteBorder(0,1,1,0,Color.lightGray));
			rows++;
		}		
				
		taskpanel.add(instl);	
		taskpanel.add(scroll);
				
		taskpanel.add(savel);
		taskpanel.add(saveButton);		
			
		SpringUtilities.makeCompactGrid(taskpanel, rows, 2, 0 ,0, 0, 0);
		
	}
	
}
