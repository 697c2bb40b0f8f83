package edu.jalvanex.opi.caBIG.caTIES.installer.task;

import org.apache.log4j.Logger;

/**
 * Base type for installer steps. Each subclass does all of its work in execute().
 */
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

}
