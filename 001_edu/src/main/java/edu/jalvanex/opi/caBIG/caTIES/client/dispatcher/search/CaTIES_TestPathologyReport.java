package edu.jalvanex.opi.caBIG.caTIES.client.dispatcher.search;

/**
 * A report found by a temporal test query: its id and collection time, ordered by that time (then
 * by id).
 */
public class CaTIES_TestPathologyReport implements Comparable<CaTIES_TestPathologyReport> {

	private String uuid;

	private String collectionDateTime;

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	public void setCollectionDateTime(String collectionDateTime) {
		this.collectionDateTime = collectionDateTime;
	}

	@Override
	public int compareTo(CaTIES_TestPathologyReport other) {
		int result = String.valueOf(collectionDateTime).compareTo(String.valueOf(other.collectionDateTime));
		return (result != 0) ? result : String.valueOf(uuid).compareTo(String.valueOf(other.uuid));
	}
}
