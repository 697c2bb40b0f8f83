/*
 * Fills the combo box with the country code list in the order Locale returns it.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.views;

import java.util.Arrays;
import java.util.Locale;

/**
 * The ISO 3166 two-letter country codes.
 */
public class CaTIES_CountryComboBoxTask extends CaTIES_ComboBoxTask {

	private static final long serialVersionUID = 1L;

	public CaTIES_CountryComboBoxTask() {
		super(Arrays.asList(Locale.getISOCountries()));
	}
}
