package edu.jalvanex.opi.caBIG.caTIES.installer.task;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

/**
 * Drains one output stream of a child process into the log, so the child never blocks on a full
 * pipe.
 */
public class CaTIES_StreamGobbler extends Thread {

	private final InputStream is;
	private final Logger logger;

	public CaTIES_StreamGobbler(InputStream is, Logger logger) {
		this.is = is;
		this.logger = logger;
		setDaemon(true);
	}

	public void run() {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
			String line;
			while ((line = reader.readLine()) != null)
				logger.info(line);
		} catch (IOException e) {
			logger.warn(e.getMessage());
		}
	}
}
