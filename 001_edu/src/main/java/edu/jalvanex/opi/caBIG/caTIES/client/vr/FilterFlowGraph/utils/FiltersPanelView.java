/*
 * Builds a one-column grid holding the filter buttons the controller's filters map allows, the OR
 * check box, Sub Query and Delete. Every button reports to this view, which forwards its command
 * to the controller. Filter commands are prefixed with "OR" while the box is ticked. The view
 * registers itself with the controller at the end of construction.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.utils;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * The Filters panel: a button per filter the configuration offers, Sub Query and Delete. With "as
 * an alternative (OR)" ticked, a filter is added beside the selected box instead of below it. Each
 * button hands its command to the controller.
 */
public class FiltersPanelView extends JPanel implements ActionListener {

	private static final long serialVersionUID = 1L;

	/**
	 * Fixes the order of the filter buttons; commands missing from the controller's filters map
	 * get no button.
	 */
	private static final String[] FILTERS = { FiltersPanelController.ACTION_ADD_SOURCE,
			FiltersPanelController.ACTION_ADD_SEARCHTERM, FiltersPanelController.ACTION_ADD_EXAMCODE,
			FiltersPanelController.ACTION_ADD_EVENTYEAR, FiltersPanelController.ACTION_ADD_TAG,
			FiltersPanelController.ACTION_ADD_GENDER, FiltersPanelController.ACTION_ADD_AGE };

	private final FiltersPanelController controller;

	private final JCheckBox orBox = new JCheckBox("as an alternative (OR)");

	private final JButton deleteButton = new JButton("Delete");

	public FiltersPanelView(FiltersPanelController controller) {
		// Zero rows means any number of rows in one column, with 2-pixel gaps.
		super(new GridLayout(0, 1, 2, 2));
		this.controller = controller;
		setBorder(BorderFactory.createTitledBorder("Filters"));
		for (String command : FILTERS)
			if (controller.filters.containsKey(command))
				addButton(controller.filters.get(command).getDisplayName(), command);
		add(orBox);
		addButton("Sub Query", FiltersPanelController.ACTION_ADD_SUBQUERY);
		deleteButton.setActionCommand(FiltersPanelController.ACTION_DELETE);
		deleteButton.addActionListener(this);
		// Disabled until the controller enables it through setDeleteButtonVisibility.
		deleteButton.setEnabled(false);
		add(deleteButton);
		// Called last, so the controller gets a view whose buttons all exist.
		controller.setView(this);
	}

	private void addButton(String text, String command) {
		JButton button = new JButton(text);
		button.setActionCommand(command);
		button.addActionListener(this);
		add(button);
	}

	public void actionPerformed(ActionEvent e) {
		// Only commands that are keys of the filters map get the prefix: a filter command X with
		// the box ticked arrives as "OR" + X. Other commands pass unchanged.
		boolean filter = controller.filters.containsKey(e.getActionCommand());
		controller.panelActionPerformed((filter && orBox.isSelected() ? "OR" : "") + e.getActionCommand());
	}

	public void setDeleteButtonVisibility(boolean visible) {
		// Enables or disables the button; it stays shown either way.
		deleteButton.setEnabled(visible);
	}
}
