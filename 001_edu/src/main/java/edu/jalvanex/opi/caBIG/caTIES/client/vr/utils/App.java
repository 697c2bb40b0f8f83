package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils;

import java.util.HashMap;

/**
 * The client's shared objects by name ("MiddleTier", "Desktop", "SearchEngine", ...), registered
 * at start-up or created on demand by their users.
 */
public class App {

	private static final HashMap<String, Object> objects = new HashMap<String, Object>();

	public static synchronized Object getAppObject(String name) {
		return objects.get(name);
	}

	public static synchronized void setAppObject(String name, Object o) {
		objects.put(name, o);
	}
}
