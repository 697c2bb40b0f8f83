package edu.jalvanex.opi.caBIG.caTIES.activity;

import edu.jalvanex.opi.caBIG.caTIES.client.dispatcher.ResponseDecoder;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_JDomUtils;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_Null;
import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.CaTIES_CommandProcessor;
import edu.jalvanex.opi.caBIG.common.CaBIG_UUIdGenerator;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

import uk.org.ogsadai.activity.MatchedIterativeActivity;

/**
 * The server's dispatcher activity: each input is a CaTIESCommand wrapper. Action "new" makes the
 * command processor named by className and keeps it under a new uuid, which the reply carries;
 * "process" hands the command to the processor of that uuid; "dispose" disposes of it. The
 * processor is given this activity's settings file, and is authorized, as the server has admitted
 * its caller.
 */
public class CaTIES_DispatcherActivity extends MatchedIterativeActivity
{
	private static final Logger logger = Logger.getLogger(CaTIES_DispatcherActivity.class);

	private static final Map<String, CaTIES_CommandProcessor> commandProcessors =
		Collections.synchronizedMap(new HashMap<String, CaTIES_CommandProcessor>());

	@Override
	protected void processIteration(Object[] iterationData) throws Exception
	{
		String commandXml = (String) iterationData[0];
		Document command = CaTIES_JDomUtils.convertXmlToDocument(commandXml);
		Element root = command.getRootElement();
		String action = root.getAttributeValue("action");

		if ("new".equals(action))
		{
			String className = root.getAttributeValue("className");
			Class<?> processorClass = Class.forName(className, false, CaTIES_DispatcherActivity.class.getClassLoader());
			if (!CaTIES_CommandProcessor.class.isAssignableFrom(processorClass))
			{
				throw new Exception("Not a command processor: " + className);
			}
			CaTIES_CommandProcessor commandProcessor = (CaTIES_CommandProcessor) processorClass.newInstance();
			if (getSettingsFile() != null)
			{
				commandProcessor.setPropertiesFilePath(getSettingsFile().getAbsolutePath());
			}
			commandProcessor.setAuthorized(true);
			String uuid = CaBIG_UUIdGenerator.getUUID();
			commandProcessors.put(uuid, commandProcessor);
			root.setAttribute("uuid", uuid);
			logger.debug("New " + className + " at " + uuid);
			writeOutput(commandProcessor.buildReply(command, ResponseDecoder.STATUS_SUCCESS, new CaTIES_Null()));
			return;
		}

		String uuid = root.getAttributeValue("uuid");
		CaTIES_CommandProcessor commandProcessor = uuid == null ? null : commandProcessors.get(uuid);
		if (commandProcessor == null)
		{
			throw new Exception("No command processor at " + uuid);
		}
		if ("dispose".equals(action))
		{
			commandProcessors.remove(uuid);
			commandProcessor.dispose();
			writeOutput(commandProcessor.buildReply(command, ResponseDecoder.STATUS_SUCCESS, new CaTIES_Null()));
		}
		else
		{
			writeOutput(commandProcessor.processCommand(commandXml));
		}
	}
}
