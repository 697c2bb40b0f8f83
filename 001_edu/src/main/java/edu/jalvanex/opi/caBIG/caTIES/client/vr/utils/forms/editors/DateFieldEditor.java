/*
 * Presents the inherited date component's getDate and setDate under the getValue and setValue
 * names that form editors use.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.forms.editors;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.views.CaTIES_DateTask;

import java.util.Date;

/**
 * The form editor of a date field.
 */
public class DateFieldEditor extends CaTIES_DateTask {

	private static final long serialVersionUID = 1L;

	public Date getValue() {
		return getDate();
	}

	public void setValue(Date d) {
		setDate(d);
	}
}
