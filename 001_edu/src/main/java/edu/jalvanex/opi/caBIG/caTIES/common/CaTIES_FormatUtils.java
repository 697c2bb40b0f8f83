package edu.jalvanex.opi.caBIG.caTIES.common;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Fixed-width number formats (so that index terms sort as numbers), right justification, the
 * event-year Lucene clauses and the HL7 date formats.
 */
public class CaTIES_FormatUtils {

	/** The format of date-time values stored in the Lucene index. */
	public static final DateFormat indexDateFormatter = new SimpleDateFormat("yyyyMMddHHmmss");

	private static final String YEAR_PATTERN = "0000";

	private static final int TRUNCATE_LENGTH = 80;

	/** Pads with zeros to the width of the pattern, e.g. 747 with "000000" gives "000747". */
	public static String formatIntegerAsDigitString(Integer value, String pattern) {
		return new DecimalFormat(pattern).format(value.intValue());
	}

	public static String formatLongAsDigitString(long value, String pattern) {
		return new DecimalFormat(pattern).format(value);
	}

	/** Pads with spaces on the left to the width of the pattern. */
	public static String rightJustify(Long value, String pattern) {
		return rightJustify(String.valueOf(value), pattern.length());
	}

	public static String rightJustify(String value, int width) {
		return repeatCharacterSequence(' ', width - value.length()) + value;
	}

	public static String repeatCharacterSequence(char c, int count) {
		StringBuffer sb = new StringBuffer();
		for (int idx = 0; idx < count; idx++)
			sb.append(c);
		return sb.toString();
	}

	public static String trimBothEnds(String value) {
		return (value == null) ? null : value.trim();
	}

	/** A short, null-safe form of a large text for toString(). */
	public static String truncate(String value) {
		if (value == null || value.length() <= TRUNCATE_LENGTH)
			return value;
		return value.substring(0, TRUNCATE_LENGTH) + "...";
	}

	public static String formatEqualsYear(String field, String year) {
		return " " + field + ":( " + formatYear(year, 0) + " ) ";
	}

	public static String formatNotEqualsYear(String field, String year) {
		return " ( " + field + ":[0000 TO " + formatYear(year, -1) + "] || " + field + ":[" + formatYear(year, 1)
				+ " TO 9999] ) ";
	}

	public static String formatLessThanYear(String field, String year) {
		return " " + field + ":[0000 TO " + formatYear(year, -1) + "] ";
	}

	public static String formatLessOrEqualToYear(String field, String year) {
		return " " + field + ":[0000 TO " + formatYear(year, 0) + "] ";
	}

	public static String formatGreaterThanYear(String field, String year) {
		return " " + field + ":[" + formatYear(year, 1) + " TO 9999] ";
	}

	public static String formatGreaterThanOrEqualToYear(String field, String year) {
		return " " + field + ":[" + formatYear(year, 0) + " TO 9999] ";
	}

	private static String formatYear(String year, int offset) {
		return formatIntegerAsDigitString(Integer.valueOf(year.trim()) + offset, YEAR_PATTERN);
	}

	/** HL7 TS: yyyyMMddHHmmss, or yyyyMMddHHmm without seconds. */
	public static String dateTimeToHl7String(Date date, boolean showSeconds) {
		return new SimpleDateFormat(showSeconds ? "yyyyMMddHHmmss" : "yyyyMMddHHmm").format(date);
	}

	/** HL7 DT: yyyyMMdd. */
	public static String dateToHl7String(Date date) {
		return new SimpleDateFormat("yyyyMMdd").format(date);
	}
}
