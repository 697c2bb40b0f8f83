package edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop;

public interface CaTIES_EntitySelectionListener {

	/** The entity is null when the selection was cleared. */
	void entitySelected(CaTIES_EntityEvent e);

	void entityUpdated(CaTIES_EntityEvent e);
}
