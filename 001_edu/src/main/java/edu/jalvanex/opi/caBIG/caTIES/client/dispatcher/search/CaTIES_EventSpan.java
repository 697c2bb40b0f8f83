package edu.jalvanex.opi.caBIG.caTIES.client.dispatcher.search;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_FormatUtils;

import java.util.Date;
import java.util.GregorianCalendar;

import org.apache.log4j.Logger;

/**
 * Holds the elapsed time between two reports in a patient's ordered series, as digit strings for
 * Lucene fields, plus a key built from the two positions.
 */
public class CaTIES_EventSpan {
	private static final Logger logger = Logger.getLogger(CaTIES_EventSpan.class);
	private String eventSpanKey;
	private String elapsedDaysLuceneField;	
	private String elapsedWeeksLuceneField;
	private String elapsedMonthsLuceneField;
	private String elapsedYearsLuceneField;	
	
	public static void main(String[] args) {
	    
	}

	/**
	 * Given a series of pathology reports ordered historically from 0 to n
	 * this method will find the elapsed time between the two reports given
	 * by startIdx and endIdx and the publishing dates of the documents.
	 * The indices into the array are the startIdx and endIdx and the
	 * dates of publication are the startDate and endDate.
	 * @param startIdx the starting array index
	 * @param endIdx the ending array index
	 * @param startDate the starting date
	 * @param endDate the ending date
	 */
	public CaTIES_EventSpan(int startIdx, int endIdx, Date startDate, Date endDate) {
		// Indices above 7 are only logged; the span is still built.
		if(startIdx > 7 || endIdx > 7) {
			logger.warn("Large indices found in event span "+startIdx+", "+endIdx);
		}
		// startDate and endDate must not be null, since GregorianCalendar.setTime reads the date
		// and throws NullPointerException.
		GregorianCalendar startCalendar = new GregorianCalendar();
		startCalendar.setTime(startDate);
		GregorianCalendar endCalendar = new GregorianCalendar();
		endCalendar.setTime(endDate);
		CaTIES_ElapsedTimeCalculator elapsedTimeCalculator = new CaTIES_ElapsedTimeCalculator();
		long elapsedDays = elapsedTimeCalculator.getDays(startCalendar, endCalendar);
		long elapsedWeeks = elapsedTimeCalculator.getWeeks(startCalendar, endCalendar);
		long elapsedMonths = elapsedTimeCalculator.getMonths(startCalendar, endCalendar);
		long elapsedYears = elapsedTimeCalculator.getYears(startCalendar, endCalendar);
		// All four elapsed values are formatted against this same 24-character zero pattern, so
		// they share one format.
		String formattingField = CaTIES_FormatUtils.repeatCharacterSequence('0', 24);
		String formattedStartIdx = CaTIES_FormatUtils.formatIntegerAsDigitString(new Integer(startIdx), "00");
		String formattedEndIdx = CaTIES_FormatUtils.formatIntegerAsDigitString(new Integer(endIdx), "00");
		// Start index first, then end index, joined by an underscore. The text of each part comes
		// from the "00" pattern.
		this.eventSpanKey = formattedStartIdx+"_"+formattedEndIdx;
		this.elapsedDaysLuceneField = CaTIES_FormatUtils.formatLongAsDigitString(elapsedDays, formattingField);
		this.elapsedWeeksLuceneField = CaTIES_FormatUtils.formatLongAsDigitString(elapsedWeeks, formattingField);
		this.elapsedMonthsLuceneField = CaTIES_FormatUtils.formatLongAsDigitString(elapsedMonths, formattingField);
		this.elapsedYearsLuceneField = CaTIES_FormatUtils.formatLongAsDigitString(elapsedYears, formattingField);
		
	}
	public String getElapsedDaysLuceneField() {
		return elapsedDaysLuceneField;
	}
	/**
	 * Setters replace a field on its own; nothing recomputes the fields from the dates.
	 */
	public void setElapsedDaysLuceneField(String elapsedDaysLuceneField) {
		this.elapsedDaysLuceneField = elapsedDaysLuceneField;
	}
	public String getElapsedMonthsLuceneField() {
		return elapsedMonthsLuceneField;
	}
	public void setElapsedMonthsLuceneField(String elapsedMonthsLuceneField) {
		this.elapsedMonthsLuceneField = elapsedMonthsLuceneField;
	}
	public String getElapsedWeeksLuceneField() {
		return elapsedWeeksLuceneField;
	}
	public void setElapsedWeeksLuceneField(String elapsedWeeksLuceneField) {
		this.elapsedWeeksLuceneField = elapsedWeeksLuceneField;
	}
	public String getElapsedYearsLuceneField() {
		return elapsedYearsLuceneField;
	}
	public void setElapsedYearsLuceneField(String elapsedYearsLuceneField) {
		this.elapsedYearsLuceneField = elapsedYearsLuceneField;
	}

	public String getEventSpanKey() {
		return eventSpanKey;
	}

	public void setEventSpanKey(String eventSpanKey) {
		this.eventSpanKey = eventSpanKey;
	}
	
}
