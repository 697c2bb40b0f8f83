/*
 * Orders result keys by patient UUID first and collection date-time second, both as plain string
 * comparisons. The three tests are consistent: for two instances of this class exactly one of
 * less, greater or equal holds. Against any other CaTIES_SequenceInf implementation all three
 * return false, so such values are never ordered against each other.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search;

/**
 * <p>
 * Represents a two-part sequence interface implementation for supporting
 * custom sort (by union) of two keys (patient uuid and collection date).
 */
public class CaTIES_SequencePatientEvent implements CaTIES_SequenceInf
{
	/**
	 * Both keys are compared with String.compareTo, character by character, so ordering is
	 * lexicographic. A null key throws NullPointerException when compared.
	 */
	private String patientUuid 			= null;
	private String collectionDateTime 	= null;
	
	public static CaTIES_SequenceInf getSentinel()
	{
		// Builds a new instance on every call from two fixed constant strings.
		return new CaTIES_SequencePatientEvent("000000-0000-0000-0000-000000000000", "0000-00-00-00-00-00-0000");
	}
	
	public CaTIES_SequencePatientEvent(String patientUuid, String collectionDateTime)
	{
		this.setPatientUuid(patientUuid);
		this.setCollectionDateTime(collectionDateTime);
	}
	
	@Override
	public boolean isLessThan(CaTIES_SequenceInf otherSequenceInterface)
	{
		boolean result = false;
		
		if (otherSequenceInterface instanceof CaTIES_SequencePatientEvent) 
		{
			CaTIES_SequencePatientEvent otherSequence = (CaTIES_SequencePatientEvent)otherSequenceInterface;
			int patientUuidCompareValue = this.patientUuid.compareTo(otherSequence.getPatientUuid());
			
			if (patientUuidCompareValue < 0)
			{
				result = true;
			}
			else if (patientUuidCompareValue > 0)
			{
				result = false;
			}
			else
			{
				int collectionDateTimeCompareValue = this.collectionDateTime.compareTo(otherSequence.getCollectionDateTime());
				
				// On a UUID tie the date-time decides, and an equal date-time is not "less". For
				// example, ("u1","t1") is less than ("u1","t2"), and a pair compared with itself
				// is neither less nor greater.
				if (collectionDateTimeCompareValue >= 0)
				{
					result = false;
				}
				else
				{
					result = true;
				}
			}
		}
				
		return result;
	}
	
	@Override
	public boolean isGreaterThan(CaTIES_SequenceInf otherSequenceInterface)
	{
		boolean result = false;
		
		if (otherSequenceInterface instanceof CaTIES_SequencePatientEvent) 
		{
			CaTIES_SequencePatientEvent otherSequence = (CaTIES_SequencePatientEvent)otherSequenceInterface;
			int patientUuidCompareValue = this.patientUuid.compareTo(otherSequence.getPatientUuid());
			
			if (patientUuidCompareValue > 0)
			{
				result = true;
			}
			else if (patientUuidCompareValue < 0)
			{
				result = false;
			}
			else
			{
				int collectionDateTimeCompareValue = this.collectionDateTime.compareTo(otherSequence.getCollectionDateTime());
				
				// Mirror of isLessThan: an equal date-time is not "greater", so only a strictly
				// later date-time counts.
				if (collectionDateTimeCompareValue <= 0)
				{
					result = false;
				}
				else
				{
					result = true;
				}
			}
		}
		
		return result;
	}
	
	@Override
	public boolean isEqualTo(CaTIES_SequenceInf otherSequenceInterface)
	{
		boolean result = false;
		
		if (otherSequenceInterface instanceof CaTIES_SequencePatientEvent)
		{
			CaTIES_SequencePatientEvent otherSequence = (CaTIES_SequencePatientEvent)otherSequenceInterface;
			int patientUuidCompareValue = this.patientUuid.compareTo(otherSequence.getPatientUuid());
			// Both comparisons run before either result is checked, so a null date-time throws
			// even when the UUIDs already differ.
			int collectionDateTimeCompareValue = this.collectionDateTime.compareTo(otherSequence.getCollectionDateTime());
      
			result = (patientUuidCompareValue == 0);
			result &= (collectionDateTimeCompareValue == 0);
		}
		
		return result;
	}

	public String getPatientUuid() {
		return patientUuid;
	}

	public void setPatientUuid(String patientUuid) {
		this.patientUuid = patientUuid;
	}

	public String getCollectionDateTime() {
		return collectionDateTime;
	}

	public void setCollectionDateTime(String collectionDateTime) {
		this.collectionDateTime = collectionDateTime;
	}
	
	@Override
	public String toString()
	{
		// Renders as "uuid, dateTime", with no quoting or escaping of either part.
		return this.patientUuid + ", " + this.collectionDateTime;
	}
}
