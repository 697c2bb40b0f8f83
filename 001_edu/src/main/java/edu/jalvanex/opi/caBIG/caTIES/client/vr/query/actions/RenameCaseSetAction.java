/*
 * Prompts with the current name, saves the trimmed, non-blank new name through the middle tier,
 * and calls the subclass's refresh only after the commit succeeds.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.query.actions;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Desktop;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.App;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.UIUtilities;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_MiddleTier;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_OrderSetImpl;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

/**
 * Asks for a new name of a case set and saves it; refresh then shows the change.
 */
public abstract class RenameCaseSetAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	private final CaTIES_OrderSetImpl set;

	public RenameCaseSetAction(CaTIES_OrderSetImpl set) {
		super("Rename");
		this.set = set;
	}

	public void actionPerformed(ActionEvent e) {
		String name = (String) JOptionPane.showInputDialog(CaTIES_Desktop.getInstance(), "New name of the case set:",
				"Rename Case Set", JOptionPane.PLAIN_MESSAGE, null, null, set.obj.getName());
		// Cancel gives null and a blank entry is ignored, so neither changes the set.
		if (name == null || name.trim().length() == 0)
			return;
		String oldName = set.obj.getName();
		set.obj.setName(name.trim());
		CaTIES_MiddleTier mt = (CaTIES_MiddleTier) App.getAppObject("MiddleTier");
		mt.saveOrUpdateObject(set.obj);
		if (mt.commitTransaction())
			refresh();
		else {
			// On a failed commit the object gets back the name it had before the edit.
			set.obj.setName(oldName);
			UIUtilities.showGeneralSaveErrorMessage();
		}
	}

	protected abstract void refresh();
}
