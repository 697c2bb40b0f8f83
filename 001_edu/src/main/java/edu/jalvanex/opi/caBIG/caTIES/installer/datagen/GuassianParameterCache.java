/*
 * Estimates six normal-distribution parameters for generating fake patients, all in whole days.
 * When sampling is on, initialize reads the identified patients' birth dates and their documents'
 * event dates through a Hibernate session, and computes the mean and sample deviation of each
 * series. Without sampling, or when a series has fewer than two values, the preset values stay.
 * Callers must set the datastore manager and the sampling flag before initialize; the getters
 * return whatever initialize has left.
 */
package edu.jalvanex.opi.caBIG.caTIES.installer.datagen;

import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.Session;
import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * The mean and deviation, in days, of the generated patients' birth dates (counted from year 0,
 * January 1), of the time from birth to the first report and of the time between reports. When
 * sampling, they are measured on the identified patients and documents of the database; otherwise,
 * or where the database holds too few, they keep their defaults.
 */
public class GuassianParameterCache {

	/**
	 * The epoch for birth dates. The default mean birth date counts the days from here to
	 * 1950-07-01, roughly 1950 years of days.
	 */
	private static final DateTime timeZero = new DateTime(0, 1, 1, 0, 0, 0, 0);

	private CaTIES_DataSourceManager datastoreManager;
	private boolean isSampling;
	private Integer avgBirthDate = Days.daysBetween(timeZero, new DateTime(1950, 7, 1, 0, 0, 0, 0)).getDays();
	private Integer stdBirthDate = 15 * 365;
	private Integer avgTimeToDiagnosis = 50 * 365;
	private Integer stdTimeToDiagnosis = 10 * 365;
	private Integer avgTimeToFollowUp = 365;
	private Integer stdTimeToFollowUp = 180;

	/**
	 * With sampling off it returns at once and never touches the datastore manager, which may then
	 * stay unset.
	 */
	public void initialize() {
		if (!isSampling)
			return;
		Session session = datastoreManager.getSession();
		List<Integer> births = new ArrayList<Integer>();
		for (Object o : session.createQuery("select p.birthDate from IdentifiedPatientImpl p where p.birthDate is not null").list())
			births.add(days(timeZero.toDate(), (Date) o));
		List<Integer> diagnoses = new ArrayList<Integer>();
		List<Integer> followUps = new ArrayList<Integer>();
		Object lastPatient = null;
		Date lastEvent = null;
		// Ordering by patient then event date lets one pass split the gaps. For example, reports
		// 100, 400 and 500 days after birth give a diagnosis time of 100 and follow-ups of 300 and
		// 100.
		for (Object o : session.createQuery("select d.patient.id, d.patient.birthDate, d.eventDateTime from IdentifiedDocumentImpl d"
				+ " where d.patient.birthDate is not null and d.eventDateTime is not null order by d.patient.id, d.eventDateTime").list()) {
			Object[] row = (Object[]) o;
			// The first row of each patient measures from birth. Later rows measure from that
			// patient's previous report, which lastEvent carries across iterations.
			if (!row[0].equals(lastPatient))
				diagnoses.add(days((Date) row[1], (Date) row[2]));
			else
				followUps.add(days(lastEvent, (Date) row[2]));
			lastPatient = row[0];
			lastEvent = (Date) row[2];
		}
		// Two values are needed because std divides by size - 1; one value would divide by zero.
		if (births.size() > 1) {
			avgBirthDate = mean(births);
			stdBirthDate = std(births, avgBirthDate);
		}
		if (diagnoses.size() > 1) {
			avgTimeToDiagnosis = mean(diagnoses);
			stdTimeToDiagnosis = std(diagnoses, avgTimeToDiagnosis);
		}
		if (followUps.size() > 1) {
			avgTimeToFollowUp = mean(followUps);
			stdTimeToFollowUp = std(followUps, avgTimeToFollowUp);
		}
	}

	private static int days(Date from, Date to) {
		return Days.daysBetween(new DateTime(from), new DateTime(to)).getDays();
	}

	private static int mean(List<Integer> values) {
		double sum = 0;
		for (int v : values)
			sum += v;
		// The mean is summed in double and rounded to an int, so [1, 2] gives 2.
		return (int) Math.round(sum / values.size());
	}

	private static int std(List<Integer> values, int mean) {
		double sum = 0;
		for (int v : values)
			sum += (v - mean) * (double) (v - mean);
		// A sample deviation around the already rounded mean. For example, [10, 20] with mean 15
		// gives sqrt(50 / 1) ≈ 7.07, which rounds to 7.
		return (int) Math.round(Math.sqrt(sum / (values.size() - 1)));
	}

	public void setDatastoreManager(CaTIES_DataSourceManager datastoreManager) {
		this.datastoreManager = datastoreManager;
	}

	public void setSampling(boolean isSampling) {
		this.isSampling = isSampling;
	}

	public Integer getAvgBirthDate() {
		return avgBirthDate;
	}

	public Integer getStdBirthDate() {
		return stdBirthDate;
	}

	public Integer getAvgTimeToDiagnosis() {
		return avgTimeToDiagnosis;
	}

	public Integer getStdTimeToDiagnosis() {
		return stdTimeToDiagnosis;
	}

	public Integer getAvgTimeToFollowUp() {
		return avgTimeToFollowUp;
	}

	public Integer getStdTimeToFollowUp() {
		return stdTimeToFollowUp;
	}

	public String toString() {
		return "Days (mean, deviation): birth date (" + avgBirthDate + ", " + stdBirthDate + "), time to diagnosis ("
				+ avgTimeToDiagnosis + ", " + stdTimeToDiagnosis + "), time to follow-up (" + avgTimeToFollowUp + ", "
				+ stdTimeToFollowUp + ")";
	}
}
