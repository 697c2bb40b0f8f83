package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.search;

/**
 * <p>
 * Interface representing key relation operations defined on comparable sequences.
 * Sequences are compared due to an (ordered) distributed merge operation performed
 * on a list of search results.
 */
public interface CaTIES_SequenceInf
{
	/**
	 * Both implementations return false from all three methods when the other sequence is of a
	 * different class.
	 */
	public boolean isLessThan(CaTIES_SequenceInf otherSequenceInterface);
	public boolean isGreaterThan(CaTIES_SequenceInf otherSequenceInterface);
	public boolean isEqualTo(CaTIES_SequenceInf otherSequenceInterface);
}
