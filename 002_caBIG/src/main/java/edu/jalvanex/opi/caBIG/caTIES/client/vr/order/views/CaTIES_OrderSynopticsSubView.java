/*
 * Builds a grid of caption and value labels once, then fills in the values from the order set's
 * domain object. reload can be called again to show changes. The captions and values arrays are
 * parallel, so index i of one belongs to index i of the other.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.order.views;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Aesthetics;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.SpringUtilities;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.JCollapsibleTitledPane;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_OrderSetImpl;

import java.awt.Color;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;

/**
 * Read-only summary of an order set: name, study, status, dates and number of items.
 */
public class CaTIES_OrderSynopticsSubView extends JCollapsibleTitledPane {

	private static final long serialVersionUID = 1L;

	private final CaTIES_OrderSetImpl set;
	private final JLabel[] values = new JLabel[6];

	public CaTIES_OrderSynopticsSubView(CaTIES_OrderSetImpl set) {
		super("Synoptics", new JPanel(new SpringLayout()));
		this.set = set;
		JPanel panel = (JPanel) getChildComponent();
		String[] captions = { "Name", "Study", "Status", "Submitted On", "Completed On", "Number of Items" };
		for (int i = 0; i < captions.length; i++) {
			JLabel caption = new JLabel(captions[i]);
			values[i] = new JLabel();
			// A bottom rule under each caption and left and bottom rules on each value draw the
			// grid lines; the right padding of 30 spaces the columns.
			caption.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.lightGray),
					BorderFactory.createEmptyBorder(3, 3, 3, 30)));
			values[i].setBorder(BorderFactory.createCompoundBorder(BorderFactory.createMatteBorder(0, 1, 1, 0, Color.lightGray),
					BorderFactory.createEmptyBorder(3, 3, 3, 30)));
			panel.add(caption);
			panel.add(values[i]);
		}
		// One row per caption and two columns, with no offset or gap, so the borders meet.
		SpringUtilities.makeCompactGrid(panel, captions.length, 2, 0, 0, 0, 0);
		panel.setBackground(Color.white);
		setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.darkGray));
		reload();
	}

	public void reload() {
		values[0].setText(set.obj.getName());
		// Every link in this chain, from the assignment to the protocol, has to be non-null.
		values[1].setText(set.obj.getDistributionProtocolAssignment().getDistributionProtocolOrganization()
				.getDistributionProtocol().getTitle());
		values[2].setText(set.obj.getStatus());
		values[3].setText(format(set.obj.getSubmissionDate()));
		values[4].setText(format(set.obj.getCompletionDate()));
		values[5].setText(String.valueOf(set.obj.getOrderItemCollection().size()));
	}

	private static String format(Date date) {
		// A date that is not set shows as an empty label.
		return date == null ? "" : CaTIES_Aesthetics.DATEFORMAT.format(date);
	}
}
