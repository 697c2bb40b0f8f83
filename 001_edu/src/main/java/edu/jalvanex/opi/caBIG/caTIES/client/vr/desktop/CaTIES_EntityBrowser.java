package edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop;

import java.util.HashMap;

import javax.swing.JComponent;

/**
 * The left side of a desktop tab: it lists entities and tells its listeners which one is
 * selected. Its view map names, for each entity class, the view class (with a public constructor
 * taking the entity) that shows such an entity.
 */
public interface CaTIES_EntityBrowser {

	void addEntitySelectionListener(CaTIES_EntitySelectionListener listener);

	void removeEntitySelectionListener(CaTIES_EntitySelectionListener listener);

	HashMap<Class, Class> getViewMap();

	/** The view shown while nothing is selected, or null. */
	JComponent getDefaultView();

	void changeSelectionTo(Object entity);

	void reload();

	Object getSelectedEntity();

	boolean addEntity(Object entity);

	boolean removeEntity(Object entity);

	void entityChanged(Object entity);
}
