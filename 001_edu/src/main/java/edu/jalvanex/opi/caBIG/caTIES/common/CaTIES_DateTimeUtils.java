package edu.jalvanex.opi.caBIG.caTIES.common;

import java.util.Calendar;
import java.util.Date;

public class CaTIES_DateTimeUtils {

	/**
	 * @return the age in whole years on the acquisition date of someone born on the birth date
	 */
	public static int computeAgeAtAcquisition(Date acquisitionDate, Date birthDate) {
		Calendar acquired = Calendar.getInstance();
		acquired.setTime(acquisitionDate);
		Calendar born = Calendar.getInstance();
		born.setTime(birthDate);
		int age = acquired.get(Calendar.YEAR) - born.get(Calendar.YEAR);
		if (acquired.get(Calendar.MONTH) < born.get(Calendar.MONTH)
				|| (acquired.get(Calendar.MONTH) == born.get(Calendar.MONTH)
						&& acquired.get(Calendar.DAY_OF_MONTH) < born.get(Calendar.DAY_OF_MONTH)))
			age--;
		return age;
	}
}
