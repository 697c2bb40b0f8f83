package edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.views;

import java.util.Arrays;

/**
 * The US states and the District of Columbia by their postal codes, in order of name.
 */
public class CaTIES_StateComboBoxTask extends CaTIES_ComboBoxTask {

	private static final long serialVersionUID = 1L;

	private static final String[] STATES = { "AL", "AK", "AZ", "AR", "CA", "CO", "CT", "DE", "DC", "FL", "GA",
			"HI", "ID", "IL", "IN", "IA", "KS", "KY", "LA", "ME", "MD", "MA", "MI", "MN", "MS", "MO", "MT", "NE",
			"NV", "NH", "NJ", "NM", "NY", "NC", "ND", "OH", "OK", "OR", "PA", "RI", "SC", "SD", "TN", "TX", "UT",
			"VT", "VA", "WA", "WV", "WI", "WY" };

	public CaTIES_StateComboBoxTask() {
		super(Arrays.asList(STATES));
	}
}
