/*
 * Builds a command document with action process, the processor's class name, and a Request holding
 * the encoded payload. It sends the command's string form to processCommand and decodes the reply
 * with ResponseDecoder. Subclasses supply the processor and payload and may override
 * processResponse to inspect the result.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.test;

import edu.jalvanex.opi.caBIG.caTIES.client.dispatcher.ResponseDecoder;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_Error;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_JDomUtils;
import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.CaTIES_CommandProcessor;
import edu.jalvanex.opi.caBIG.common.CaBIG_LobUtilities;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Runs a command processor in process: sends it the payload object as one command and hands the
 * result to processResponse. The test succeeds when the processor answers without an error.
 */
public abstract class CaTIES_CommandProcessorTester
{
	private static final Logger logger = Logger.getLogger(CaTIES_CommandProcessorTester.class);

	public abstract Object getPayloadObject();

	public abstract CaTIES_CommandProcessor getCommandProcessorToBeTested();

	public boolean test()
	{
		CaTIES_CommandProcessor commandProcessor = getCommandProcessorToBeTested();
		commandProcessor.setAuthorized(true);

		Document command = new Document(new Element("CaTIESCommand"));
		command.getRootElement().setAttribute("action", "process");
		command.getRootElement().setAttribute("className", commandProcessor.getClass().getName());
		Element requestElement = new Element("Request");
		requestElement.setText(CaBIG_LobUtilities.encodeLob(getPayloadObject()));
		command.getRootElement().addContent(requestElement);

		ResponseDecoder responseDecoder;
		try
		{
			responseDecoder = new ResponseDecoder(commandProcessor.processCommand(CaTIES_JDomUtils.convertDocumentToString(command, null)));
		}
		catch (Exception x)
		{
			logger.error("Unreadable response", x);
			// A reply that cannot be produced or decoded fails the test, and processResponse is
			// not called.
			return false;
		}
		finally
		{
			// Runs whether processCommand succeeds or throws, so the processor is disposed of
			// before the reply is examined.
			commandProcessor.dispose();
		}
		Object responseObj = responseDecoder.getResponseObject();
		processResponse(responseObj);
		// Success needs both a success status and a decoded object that is not a CaTIES_Error;
		// processResponse has already seen the object either way.
		return responseDecoder.responseStatusIsSuccess() && !(responseObj instanceof CaTIES_Error);
	}

	protected void processResponse(Object responseObj)
	{
		logger.info("Response: " + responseObj);
	}
}
