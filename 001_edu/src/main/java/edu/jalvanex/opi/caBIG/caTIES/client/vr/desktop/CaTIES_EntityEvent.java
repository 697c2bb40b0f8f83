/*
 * Carries the entity a selection listener hears about, beside the source that fired the event.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop;

import java.util.EventObject;

public class CaTIES_EntityEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private final Object entity;

	public CaTIES_EntityEvent(Object source, Object entity) {
		super(source);
		this.entity = entity;
	}

	public Object getEntity() {
		return entity;
	}
}
