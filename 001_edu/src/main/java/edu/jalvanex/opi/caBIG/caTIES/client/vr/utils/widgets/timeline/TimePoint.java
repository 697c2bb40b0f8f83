/*
 * Contract for a dated, colored point that the timeline widget sorts by date, draws, hit-tests
 * through its shape and marks selected.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.timeline;

import java.awt.Color;
import java.awt.Shape;
import java.util.Date;

public interface TimePoint extends Comparable {

	public Date getDate();
	public Color getColor();
	public void setShape(Shape s);
	public Shape getShape();
	public void setSelected(boolean selected);
	public boolean isSelected();
	
}
