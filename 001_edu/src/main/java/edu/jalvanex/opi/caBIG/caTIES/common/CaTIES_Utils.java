package edu.jalvanex.opi.caBIG.caTIES.common;

import edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;

import org.hibernate.Session;
import org.hibernate.Transaction;

public class CaTIES_Utils {

	/**
	 * Copies the source over the target when the target exists.
	 */
	public static void replaceFileIfExists(File source, File target) throws IOException {
		if (target.exists())
			copyFile(source, target);
	}

	public static void copyFile(File source, File target) throws IOException {
		Files.copy(source.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * A new copy, without ids, of everything the organization reaches: its address, key, users
	 * and their keys, parent and member organizations.
	 */
	public static OrganizationImpl cloneOrgGraph(OrganizationImpl org) {
		return cloneOrgGraph(org, new ArrayList<Object>());
	}

	/**
	 * As cloneOrgGraph, leaving out the given objects and what only they reach.
	 */
	public static OrganizationImpl cloneOrgGraph(OrganizationImpl org, ArrayList<Object> excludeObjs) {
		return (OrganizationImpl) buildOrgGraphReplicator(excludeObjs).deepCopy(org);
	}

	private static CaTIES_ObjectGraphReplicator buildOrgGraphReplicator(ArrayList<Object> excludeObjs) {
		CaTIES_ObjectGraphReplicator replicator = new CaTIES_ObjectGraphReplicator();
		replicator.setCopyIds(false);
		replicator.setCrawlingCollections(true);
		replicator.setMaximumDepth(Short.MAX_VALUE);
		for (Object excludeObj : excludeObjs)
			replicator.addExcludeObj(excludeObj);
		return replicator;
	}

	/**
	 * Saves a copy of the organization's graph (see cloneOrgGraph) as new rows, in its own
	 * transaction.
	 */
	public static void cloneAndSaveOrgGraph(Session session, OrganizationImpl org) {
		CaTIES_ObjectGraphReplicator replicator = buildOrgGraphReplicator(new ArrayList<Object>());
		replicator.deepCopy(org);
		Transaction tx = session.beginTransaction();
		try {
			for (Object copy : replicator.getFinishedCopiesMap().values())
				session.saveOrUpdate(copy);
			tx.commit();
		} catch (RuntimeException e) {
			tx.rollback();
			throw e;
		}
	}

	public static void nullSafeSaveOrUpdate(Session session, Object obj) {
		if (obj != null)
			session.saveOrUpdate(obj);
	}
}
