package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils;

/**
 * A value shown under a readable name (its toString), as in combo boxes. Equal when the values are.
 */
public class PrettyObject {

	private final String prettyName;
	private final Object object;

	public PrettyObject(String prettyName, Object object) {
		this.prettyName = prettyName;
		this.object = object;
	}

	public String getPrettyName() {
		return prettyName;
	}

	public Object getObject() {
		return object;
	}

	public boolean equals(Object o) {
		return o instanceof PrettyObject && object.equals(((PrettyObject) o).object);
	}

	public int hashCode() {
		return object.hashCode();
	}

	public String toString() {
		return prettyName;
	}
}
