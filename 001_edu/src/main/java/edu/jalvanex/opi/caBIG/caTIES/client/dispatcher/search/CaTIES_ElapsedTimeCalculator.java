package edu.jalvanex.opi.caBIG.caTIES.client.dispatcher.search;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Whole days, weeks, calendar months and years from a start to an end time.
 */
public class CaTIES_ElapsedTimeCalculator {

	private static final long MILLISECONDS_PER_DAY = 24L * 60 * 60 * 1000;

	public long getDays(GregorianCalendar start, GregorianCalendar end) {
		return (end.getTimeInMillis() - start.getTimeInMillis()) / MILLISECONDS_PER_DAY;
	}

	public long getWeeks(GregorianCalendar start, GregorianCalendar end) {
		return getDays(start, end) / 7;
	}

	/** A month counts once the end has reached the start's day of the month. */
	public long getMonths(GregorianCalendar start, GregorianCalendar end) {
		long months = (end.get(Calendar.YEAR) - start.get(Calendar.YEAR)) * 12L
				+ end.get(Calendar.MONTH) - start.get(Calendar.MONTH);
		if (end.get(Calendar.DAY_OF_MONTH) < start.get(Calendar.DAY_OF_MONTH))
			months--;
		return months;
	}

	public long getYears(GregorianCalendar start, GregorianCalendar end) {
		return getMonths(start, end) / 12;
	}
}
