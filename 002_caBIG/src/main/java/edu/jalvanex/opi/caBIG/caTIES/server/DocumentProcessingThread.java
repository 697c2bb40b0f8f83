package edu.jalvanex.opi.caBIG.caTIES.server;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl;

import org.apache.log4j.Logger;

/**
 * A pipeline stage. After initialize, it wakes up, processes and saves every document it can
 * fetch, goes to sleep and wakes up again, until it is stopped; then it cleans up. A failure
 * within one wake-up is logged, and the stage sleeps and tries again.
 */
public abstract class DocumentProcessingThread extends Thread {

	private static final Logger logger = Logger.getLogger(DocumentProcessingThread.class);

	private long sleepDurationInMillis = 60000;

	private volatile boolean isStopped = false;

	private final Object sleepLock = new Object();

	private int documentsProcessedCount = 0;

	/** The next document to process, or null when there is none for now. */
	protected abstract DocumentImpl fetchUnProcessedDocument() throws Exception;

	protected abstract void processDocument(DocumentImpl document) throws Exception;

	protected abstract void saveProcessedDocument(DocumentImpl document) throws Exception;

	public void initialize() throws Exception {
	}

	protected void prepareToWakeup() throws Exception {
	}

	protected void prepareToSleep() throws Exception {
	}

	protected void finalCleanup() throws Exception {
	}

	@Override
	public void run() {
		try {
			initialize();
			while (!isStopped) {
				try {
					prepareToWakeup();
					DocumentImpl document;
					while (!isStopped && (document = fetchUnProcessedDocument()) != null) {
						// counted first, so processDocument sees 1 for the first document
						documentsProcessedCount++;
						processDocument(document);
						saveProcessedDocument(document);
					}
					prepareToSleep();
				} catch (Exception x) {
					logger.error(getName() + " failed in this wake-up", x);
				}
				synchronized (sleepLock) {
					if (!isStopped)
						sleepLock.wait(sleepDurationInMillis);
				}
			}
		} catch (Exception x) {
			logger.error(getName() + " failed to initialize", x);
		} finally {
			try {
				finalCleanup();
			} catch (Exception x) {
				logger.error(getName() + " failed to clean up", x);
			}
		}
	}

	/** Stops after the document in hand; a sleeping stage stops at once. */
	public void stopProcessing() {
		synchronized (sleepLock) {
			isStopped = true;
			sleepLock.notifyAll();
		}
	}

	protected void resetMetrics() {
		documentsProcessedCount = 0;
	}

	/** Documents taken since the last resetMetrics. */
	public int getDocumentsProcessedCount() {
		return documentsProcessedCount;
	}

	public void setSleepDurationInMillis(long sleepDurationInMillis) {
		this.sleepDurationInMillis = sleepDurationInMillis;
	}
}
