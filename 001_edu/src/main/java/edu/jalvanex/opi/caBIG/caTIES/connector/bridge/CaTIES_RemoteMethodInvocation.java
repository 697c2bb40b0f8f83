package edu.jalvanex.opi.caBIG.caTIES.connector.bridge;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One JDBC call sent to the server: the cached object it goes to, the method with its declared
 * parameter types and its arguments, and the class the caller expects back. Calls are chained
 * through next and run in order; only the result of the last one is returned.
 */
public class CaTIES_RemoteMethodInvocation implements Serializable
{
	private static final long serialVersionUID = 1L;

	public Class<?> returnClass = null;

	public String objectId = null;

	public String methodName = null;

	public ArrayList<Serializable> methodSignature = new ArrayList<Serializable>();

	public ArrayList<Serializable> methodParameters = new ArrayList<Serializable>();

	public CaTIES_RemoteMethodInvocation next = null;

	/**
	 * The result of the call, set on the server and sent back on its own.
	 */
	public transient Object returnObj = null;
}
