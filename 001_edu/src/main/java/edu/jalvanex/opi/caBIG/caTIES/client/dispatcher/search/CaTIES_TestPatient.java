package edu.jalvanex.opi.caBIG.caTIES.client.dispatcher.search;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * A patient found by a temporal test query, with its reports in time order; patients order by id.
 */
public class CaTIES_TestPatient implements Comparable<CaTIES_TestPatient> {

	private String uuid;

	private final TreeSet<CaTIES_TestPathologyReport> sortedEvents = new TreeSet<CaTIES_TestPathologyReport>();

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/** A report that comes back twice is held once. */
	public TreeSet<CaTIES_TestPathologyReport> getSortedEvents() {
		return sortedEvents;
	}

	public ArrayList<CaTIES_TestPathologyReport> getSortedEventsAsList() {
		return new ArrayList<CaTIES_TestPathologyReport>(sortedEvents);
	}

	@Override
	public int compareTo(CaTIES_TestPatient other) {
		return String.valueOf(uuid).compareTo(String.valueOf(other.uuid));
	}
}
