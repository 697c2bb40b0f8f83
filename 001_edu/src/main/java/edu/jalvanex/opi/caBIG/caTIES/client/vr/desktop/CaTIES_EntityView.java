package edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop;

/**
 * A view of one entity, opened by the desktop for the browser's selection.
 */
public interface CaTIES_EntityView {

	/** Shows the entity's current state again. */
	void reload();
}
