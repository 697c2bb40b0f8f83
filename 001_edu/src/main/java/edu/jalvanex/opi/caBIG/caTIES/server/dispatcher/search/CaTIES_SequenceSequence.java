/*
 * Wraps a Long parsed from a string and orders instances numerically for the merge comparisons.
 * Comparisons against any other CaTIES_SequenceInf implementation return false from all three
 * tests.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search;

/**
 * <p>
 * Represents a single-variable sequence implementation for providing a custom
 * sort (by union) of integer sequence members.
 */
public class CaTIES_SequenceSequence implements CaTIES_SequenceInf
{
	/**
	 * The -1L default is always replaced by the constructor, though setSequence can later store
	 * null.
	 */
	private Long sequence = -1L;
	
	public static CaTIES_SequenceInf getSentinel()
	{
		return new CaTIES_SequenceSequence("00000000000000000000");
	}
	
	public CaTIES_SequenceSequence(String sequenceAsString)
	{
		// new Long throws NumberFormatException for non-numeric text or values outside the long
		// range.
		this.setSequence(new Long(sequenceAsString));
	}	
	
	@Override
	public boolean isLessThan(CaTIES_SequenceInf otherSequenceInterface)
	{
		boolean result = false;
		
		if (otherSequenceInterface instanceof CaTIES_SequenceSequence)
		{
			CaTIES_SequenceSequence otherSequence = (CaTIES_SequenceSequence)otherSequenceInterface;
			// The Long values are unboxed for the numeric comparison, so a null sequence on either
			// side throws NullPointerException.
			result = (this.sequence < otherSequence.getSequence());
		}
		
		return result;
	}
	
	@Override
	public boolean isGreaterThan(CaTIES_SequenceInf otherSequenceInterface)
	{
		boolean result = false;
	
		if (otherSequenceInterface instanceof CaTIES_SequenceSequence)
		{
			CaTIES_SequenceSequence otherSequence = (CaTIES_SequenceSequence)otherSequenceInterface;
			result = (this.sequence > otherSequence.getSequence());
		}
		
		return result;
	}
	
	@Override
	public boolean isEqualTo(CaTIES_SequenceInf otherSequenceInterface)
	{
		boolean result = false;
	
		if (otherSequenceInterface instanceof CaTIES_SequenceSequence)
		{
			CaTIES_SequenceSequence otherSequence = (CaTIES_SequenceSequence)otherSequenceInterface;
			// equals compares values, whereas == on two Long objects would compare references. The
			// null check lets two null sequences count as equal.
			result = (this.sequence == null) ? (otherSequence.getSequence() == null) : this.sequence.equals(otherSequence.getSequence());
		}
		
		return result;
	}

	public Long getSequence() {
		return sequence;
	}

	public void setSequence(Long sequence) {
		this.sequence = sequence;
	}
}
