/*
 * Base for timeline points: it holds the fill color (white unless set), the selection flag and the
 * hit shape the widget stores while painting, and leaves only getDate to subclasses.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.timeline;

import java.awt.Color;
import java.awt.Shape;
import java.util.Date;

public abstract class AbstractTimePoint implements TimePoint {
	
	
	private Shape shape;
	private Color color = Color.white;
	private boolean selected;

	public void setColor(Color color) {
		this.color = color;
	}

	/**
	 * Orders points by date; anything that is not a TimePoint sorts after this point.
	 */
	public int compareTo(Object o) {
		if( o instanceof TimePoint ) {
			return getDate().compareTo(((TimePoint)o).getDate());
		}else {
			return -1;
		}	
	}

	public abstract Date getDate();

	public Color getColor() {
		return color;
	}

	public Shape getShape() {
		return shape;
	}
	
	public void setShape( Shape s ) {
		shape = s;
	}
	
	public void setSelected(boolean b) {
		selected = b;
	}
	
	public boolean isSelected() {
		return selected;
	}
	
	public String toString() {
		return getDate().toString();
	}
	
	
}
