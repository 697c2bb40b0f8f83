/*
 * Groups the search threads of one query under a thread group named after the query's uuid, and
 * holds the criteria that each CaTIES_SearchThread reads in its constructor. The group-wide
 * methods take a snapshot with activeCount and enumerate and act only on CaTIES_SearchThread
 * members, passing over any other threads in the group.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.search;

import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_QueryImpl;

import org.apache.log4j.Logger;

public class CaTIES_SearchThreadGroup extends ThreadGroup {
	private Logger logger = null;
	private static final String ACTIVE = "Active";
	private static final String SUSPENDED = "Suspended";
	private static final String STOPPED = "Stopped";
	private String state = ACTIVE;
	private CaTIES_QueryImpl queryCriteria = null;

	public CaTIES_QueryImpl getQueryCriteria() {
		return queryCriteria;
	}

	public CaTIES_SearchThreadGroup(ThreadGroup parent,
			CaTIES_QueryImpl criteria) {
		super(parent, criteria.obj.getUuid());
		queryCriteria = criteria;
		logger = Logger.getLogger(getClass().getName());
	}

	public int activeQueryCount() {
		int count = 0;
		try {
			try {

				// activeCount is an estimate. Threads that end before enumerate leave null slots,
				// which the instanceof test rejects, and threads that start after it fall outside
				// the array.
				int numThreads = this.activeCount();

				Thread[] activeThreads = new Thread[numThreads];

				this.enumerate(activeThreads); // Fill the array
				int idx;

			
				for (idx = 0; idx < activeThreads.length; idx++) {

					if (activeThreads[idx] instanceof CaTIES_SearchThread) 
						count++;
				}

			} catch (Exception x) {
				x.printStackTrace();
			}
		} catch (Throwable e) {
	
		}
		return count;
	}

	public synchronized void stopGroup() {
		try {

			int numThreads = this.activeCount();

			Thread[] activeThreads = new Thread[numThreads];

			this.enumerate(activeThreads); // Fill the array
			int idx;

			// Iterate through the threads and stop the CaTIES threads
			for (idx = 0; idx < activeThreads.length; idx++) {
				if (activeThreads[idx] instanceof CaTIES_SearchThread) {
					((CaTIES_SearchThread) activeThreads[idx]).stopQuery();
					logger
							.debug("requested stop; left:"
									+ (activeThreads.length - idx));

				}
			}

		} catch (Exception x) {
			x.printStackTrace();
		}

	}

	public synchronized void resumeGroup() {

	}

	public synchronized void suspendGroup() {

	}

	private synchronized String getState() {
		return state;
	}

	private synchronized void setState(String state) {
		this.state = state;
	}

	private boolean checkInactive() {
		boolean bReturn = false;
		try {
			try {
				int numThreads = this.activeCount();
				int numActiveQueries = 0;
				Thread[] listOfThreads = new Thread[numThreads];
				this.enumerate(listOfThreads);
				for (int i = 0; i < numThreads; i++) {
					logger.info(i + ") " + listOfThreads[i].getName());
					boolean isCaTIEsQuery = (listOfThreads[i] instanceof CaTIES_SearchThread);
					if (isCaTIEsQuery) {
						CaTIES_SearchThread theQuery = (CaTIES_SearchThread) listOfThreads[i];
						// Identity comparison matches here because the "Stopped" literal in both
						// classes is the same interned string.
						if (!(theQuery.getQueryState() == STOPPED)) {
							numActiveQueries++;
						}
					}
				}

				if (numActiveQueries == 0) // if all CaTIES threads in the group
											// are stopped, kill the group.
				{
					logger.info("Stopping the thread group called "
							+ this.getName());
					// Reached only when every CaTIES_SearchThread found was already stopped; it
					// then stops every thread left in the group.
					this.stop();
					bReturn = true;
				}
			} catch (Exception x) {
				x.printStackTrace();
			}
		} catch (Throwable e) {
		
		}
		return bReturn;
	}

	/**
	 * With an empty body, an exception that ends a thread of this group produces no default stack
	 * trace, unless that thread has its own handler.
	 */
	public void uncaughtException(Thread t, Throwable e) {

	}

	public Thread[] getAllThreads() {
		int numThreads = this.activeCount();

		Thread[] activeThreads = new Thread[numThreads];

		// Slots past the threads actually found stay null, so callers must check each entry.
		this.enumerate(activeThreads); // Fill the array
		return activeThreads;
	}

}
