package edu.jalvanex.opi.caBIG.caTIES.middletier;

/**
 * The client's store of the node's data: saves and deletes are collected in one transaction until
 * commitTransaction.
 */
public interface CaTIES_MiddleTier {

	void saveOrUpdateObject(Object o);

	boolean deleteObject(Object o);

	/** False when the transaction failed and was rolled back. */
	boolean commitTransaction();
}
