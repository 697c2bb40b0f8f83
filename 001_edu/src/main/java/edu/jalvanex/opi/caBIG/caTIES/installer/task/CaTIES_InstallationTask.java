/*
 * Base type for installer steps: each subclass does its work in execute() and carries a sequence
 * number and an active flag, and downloadFromHub lets subclasses fetch installer files from the
 * hub.
 */
package edu.jalvanex.opi.caBIG.caTIES.installer.task;

import edu.jalvanex.opi.caBIG.caTIES.client.config.ClientConfiguration;
import edu.jalvanex.opi.caBIG.caTIES.common.GeneralUtilities;

import java.io.File;
import java.io.IOException;
import java.net.URL;

import org.apache.log4j.Logger;

public abstract class CaTIES_InstallationTask
{
	private static final Logger	logger		= Logger.getLogger(CaTIES_InstallationTask.class);
	protected Integer			sequence	= 0;
	protected Boolean			isActive	= true;

	public Integer getSequence()
	{
		return sequence;
	}

	public void setSequence(Integer sequence)
	{
		this.sequence = sequence;
	}

	public abstract void execute() throws Exception;

	/**
	 * Downloads http://${caties.hub.ip}:${caties.hub.port}/installer/<path> from the hub to the
	 * target file.
	 */
	protected static void downloadFromHub(String path, File target) throws IOException {
		// Resolved by java.net.URL rules, so if the hub URL's path lacks a trailing slash, its
		// last segment is replaced by installer/.
		URL url = new URL(ClientConfiguration.getHubLocationURL(), "installer/" + path);
		logger.info("Downloading " + url + " to " + target);
		GeneralUtilities.downloadFileFromURL(target, url);
	}

}
