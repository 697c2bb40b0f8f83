/*
 * Shows an order item's identifier, status, ordering user and filling user in a collapsible
 * "Synoptics" pane, as a four-row table of caption and value cells. The constructor builds the
 * table once from the order item. After that, reload refreshes only the status label, while the
 * other three values keep what they showed at construction.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.order.views;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.SpringUtilities;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.JCollapsibleTitledPane;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_OrderItemImpl;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

public class CaTIES_OrderItemSynopticsSubView extends JPanel {

	private CaTIES_OrderItemSynopticsSubView self;
	private CaTIES_OrderItemImpl oi;
	
	/**
	 * Kept as a field, unlike the other value labels, so that reload can rewrite it; it is null
	 * until initGUI runs.
	 */
	JLabel orderStatus;
	
	public CaTIES_OrderItemSynopticsSubView(CaTIES_OrderItemImpl oi){
		this.oi = oi;
		init();
		initGUI();
	}
	
	private void init(){
		self = this;
	}
	
	private void initGUI(){
		JPanel synpanel = new JPanel(new SpringLayout());
		
		// column values: 1 = identifier, 3 = ordering user, 4 = filling user
		JLabel oidl = new JLabel("Identifier");		
		JPanel oid = new JPanel(new BorderLayout());
		// The casts require column values 1, 3 and 4 to be Strings or null. Each value sits at the
		// WEST of its BorderLayout panel, so it keeps its preferred width at the left of the cell.
		oid.add(new JLabel((String)(oi.getColumnValue(1))),BorderLayout.WEST);
		orderStatus = new JLabel(oi.obj.getStatus());		
		JLabel osl = new JLabel("Order Item Status");		
		JPanel os = new JPanel(new BorderLayout());
		os.add(orderStatus,BorderLayout.WEST);	
		JLabel rul = new JLabel("Ordered By");		
		JPanel rup = new JPanel(new BorderLayout());
		rup.add(new JLabel((String)(oi.getColumnValue(3))),BorderLayout.WEST);
		JLabel ful = new JLabel("Filled By");		
		JPanel fup = new JPanel(new BorderLayout());
		fup.add(new JLabel((String)(oi.getColumnValue(4))),BorderLayout.WEST);

		

		synpanel.add(oidl);
		synpanel.add(oid);
		synpanel.add(osl);
		synpanel.add(os);
		synpanel.add(rul);
		synpanel.add(rup);
		synpanel.add(ful);
		synpanel.add(fup);
		// Arranges the eight children as 4 rows by 2 columns, which matches the four caption/value
		// pairs added above in row order.
		SpringUtilities.makeCompactGrid(synpanel, 4, 2, 0 ,0, 0, 0);
		JCollapsibleTitledPane syn = new JCollapsibleTitledPane("Synoptics",synpanel);
		
		setLayout(new BorderLayout());
		add(syn,BorderLayout.CENTER);
		
		oid.setOpaque(false);
		oid.setBorder(BorderFactory.createCompoundBorder(					
				BorderFactory.createMatteBorder(0,1,1,0, Color.lightGray),
				BorderFactory.createEmptyBorder(3,3,3,30)
		));			
		oidl.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0,0,1,0,Color.lightGray),
				BorderFactory.createEmptyBorder(3,3,3,30)));	
		os.setOpaque(false);
		os.setBorder(BorderFactory.createCompoundBorder(					
				BorderFactory.createMatteBorder(0,1,1,0, Color.lightGray),
				BorderFactory.createEmptyBorder(3,3,3,30)
		));			
		osl.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0,0,1,0,Color.lightGray),
				BorderFactory.createEmptyBorder(3,3,3,30)));	
		rup.setOpaque(false);
		rup.setBorder(BorderFactory.createCompoundBorder(					
				BorderFactory.createMatteBorder(0,1,1,0, Color.lightGray),
				BorderFactory.createEmptyBorder(3,3,3,30)
		));			
		rul.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0,0,1,0,Color.lightGray),
				BorderFactory.createEmptyBorder(3,3,3,30)));	
		// The last row drops the bottom rule, and the caption's matte border is zero on every
		// side, so the pane's dark bottom border is the only line under the table.
		fup.setOpaque(false);
		fup.setBorder(BorderFactory.createCompoundBorder(					
				BorderFactory.createMatteBorder(0,1,0,0, Color.lightGray),
				BorderFactory.createEmptyBorder(3,3,3,30)
		));			
		ful.setBorder(BorderFactory.createCompoundBorder(
				BorderFactory.createMatteBorder(0,0,0,0,Color.lightGray),
				BorderFactory.createEmptyBorder(3,3,3,30)));	
		
		synpanel.setBackground(Color.white);
		syn.setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.darkGray));
		setMinimumSize(new Dimension(0,0));
		
	}
	/**
	 * Re-reads the status from the order item's object; the identifier and user columns are not
	 * refreshed here.
	 */
	public void reload(){
		orderStatus.setText(oi.obj.getStatus());
	}
}
