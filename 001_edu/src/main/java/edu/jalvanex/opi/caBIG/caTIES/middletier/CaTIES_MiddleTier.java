package edu.jalvanex.opi.caBIG.caTIES.middletier;

/**
 * The client's store of the node's data: saves are collected in one transaction until
 * commitTransaction; a delete commits it (a saved query is removed by deleteObject alone).
 */
public interface CaTIES_MiddleTier {

	void saveOrUpdateObject(Object o);

	/** False when the delete or its commit failed. */
	boolean deleteObject(Object o);

	/** False when the transaction failed and was rolled back. */
	boolean commitTransaction();
}
