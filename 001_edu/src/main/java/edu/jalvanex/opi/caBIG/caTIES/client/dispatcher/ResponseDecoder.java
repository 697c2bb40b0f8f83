package edu.jalvanex.opi.caBIG.caTIES.client.dispatcher;

import edu.jalvanex.opi.caBIG.common.CaBIG_LobUtilities;

import java.io.StringReader;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;

/**
 * Reads a dispatcher's reply: the command wrapper the server sent back, whose root carries the
 * status and the server's version, and whose Response child holds the encoded result object.
 */
public class ResponseDecoder
{
	public static final String STATUS_SUCCESS = "success";

	public static final String STATUS_ERROR = "error";

	public static final String STATUS_UNAUTHORIZED = "unauthorized";

	private final Document commandWrapper;

	public ResponseDecoder(String response) throws Exception
	{
		commandWrapper = new SAXBuilder().build(new StringReader(response));
	}

	public Document getCommandWrapper()
	{
		return commandWrapper;
	}

	public Element getResponseElement()
	{
		return commandWrapper.getRootElement().getChild("Response");
	}

	public boolean responseStatusIsSuccess()
	{
		return STATUS_SUCCESS.equals(commandWrapper.getRootElement().getAttributeValue("status"));
	}

	public boolean responseStatusIsError()
	{
		return STATUS_ERROR.equals(commandWrapper.getRootElement().getAttributeValue("status"));
	}

	public boolean responseStatusIsUnauthorized()
	{
		return STATUS_UNAUTHORIZED.equals(commandWrapper.getRootElement().getAttributeValue("status"));
	}

	/**
	 * The decoded result object; null when the reply has no Response.
	 */
	public Object getResponseObject()
	{
		Element responseElement = getResponseElement();
		return responseElement == null ? null : CaBIG_LobUtilities.decodeLob(responseElement.getText().getBytes());
	}

	public String getServerVersion()
	{
		return commandWrapper.getRootElement().getAttributeValue("version");
	}
}
