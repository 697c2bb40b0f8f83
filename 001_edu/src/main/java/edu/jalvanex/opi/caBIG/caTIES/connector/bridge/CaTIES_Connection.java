/*
 * Implements a JDBC Connection whose work is done on a remote server. Each supported call is
 * packed into a CaTIES_RemoteMethodInvocation naming a remote object id, a method name, parameter
 * types and values. That invocation is encoded with CaBIG_LobUtilities and sent through a
 * CaTIES_Dispatcher. The constructor parses host and port from the URL and makes a remote connect
 * call on the object id "Driver", keeping the returned id for the connection's own later calls.
 * Statements and metadata built here get their own remote ids plus this connection. The dispatcher
 * is opened lazily, replaced after failures and released by close or finalize; remote failures
 * come back as CaTIES_Error values that callers such as commit turn into SQLException.
 */
package edu.jalvanex.opi.caBIG.caTIES.connector.bridge;

import edu.jalvanex.opi.caBIG.caTIES.client.dispatcher.CaTIES_Dispatcher;
import edu.jalvanex.opi.caBIG.caTIES.client.dispatcher.CaTIES_DispatcherFactory;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_Error;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_Null;
import edu.jalvanex.opi.caBIG.caTIES.database.Cloner;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrganizationImpl;
import edu.jalvanex.opi.caBIG.common.CaBIG_LobUtilities;

import java.io.Serializable;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.ArrayList;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import org.apache.log4j.Logger;

import uk.org.ogsadai.client.toolkit.DataRequestExecutionResource;

public class CaTIES_Connection implements Connection
{
	private static final Logger logger = Logger.getLogger(CaTIES_Connection.class);

	private DataRequestExecutionResource dataService=null;
	
	/**
	 * Id of the server-side connection returned by the remote connect call; it is cleared only
	 * after a successful close, and a null id makes close return at once.
	 */
	private String remoteObjectUuid;

	/**
	 * Normalized in the constructor to exactly "false" or "true".
	 */
	private String isSecure = null;
	
	/**
	 * Local cache of the auto-commit mode, starting true as a new JDBC connection does.
	 * getAutoCommit answers from it while it is non-null, and setAutoCommit sends a remote call
	 * only when the requested mode differs from it.
	 */
	private Boolean isAutoCommit = new Boolean(true);

	/**
	 * Host and port parsed from the URL; establishDispatcherConnectivity puts them on the
	 * organization record the dispatcher is built from.
	 */
	private String remoteIpAddress;

	private String remotePort;

	/**
	 * Lazily created channel to the server. It is null before the first call, after a failed try,
	 * and after close or finalize; tryRemoteCall recreates it on demand.
	 */
	private CaTIES_Dispatcher dispatcher;

	/**
	 * Parses the endpoint, normalizes is.secure, then asks the remote object "Driver" to connect
	 * with the same url and properties. The id it returns becomes remoteObjectUuid. A CaTIES_Error
	 * reply is thrown as SQLException, so no connection object results from a failed connect.
	 */
	public CaTIES_Connection(String url, Properties info) throws SQLException 
	{
		logger.debug("Building a connection...");
		
		extractRemoteIpAddressFromUrl(url);
		
		extractRemotePortFromUrl(url);
		
		logger.debug("remoteIpAddres = " + this.remoteIpAddress);
		
		logger.debug("remotePort = " + this.remotePort);
		
		info.getProperty("remote.drer.handle");

		this.isSecure = info.getProperty("is.secure");
		
		// Any value other than "false" ignoring case, including a missing property, is stored as
		// "true".
		this.isSecure = (this.isSecure != null && this.isSecure.equalsIgnoreCase("false")) ? "false" : "true";
		
		String methodName = "connect";

		// Signature and parameter lists are built in parallel: entry i of the signature is the
		// declared type of entry i of the parameters, here String then Properties.
		ArrayList<Serializable> methodSignature = new ArrayList<Serializable>();
		methodSignature.add(String.class);
		methodSignature.add(Properties.class);

		ArrayList<Serializable> methodParameters = new ArrayList<Serializable>();
		methodParameters.add(url);
		methodParameters.add(info);

		// The String return class makes unPackAndEvaluateResponse expect an id string back;
		// "Driver" is used as the target because no remote connection id exists yet.
		Object resultObj = remoteCall(String.class, "Driver", methodName, methodSignature, methodParameters);

		if (resultObj instanceof CaTIES_Error)
		{
			throw new SQLException(((CaTIES_Error) resultObj).getException());
		}
		this.remoteObjectUuid = (String) resultObj;
	}	
	
	/**
	 * Releases the dispatcher if the object is collected while one is open; close nulls the field
	 * after disconnecting, so the null check stops a second disconnect here.
	 */
	public void finalize()
	{
		if (dispatcher != null)
		{
			logger.debug("Disconnected Dispatcher");

			dispatcher.disconnect();
			dispatcher = null;
		}
	}
	
	private void extractRemoteIpAddressFromUrl(String url)
	{
		int sPos = "http://".length();
		int ePos = url.indexOf(":", sPos);

		this.remoteIpAddress = url.substring(sPos, ePos);
	}

	private void extractRemotePortFromUrl(String url)
	{
		int sPos = ("http://" + this.remoteIpAddress + ":").length();
		int ePos = url.indexOf("/", sPos);

		this.remotePort = url.substring(sPos, ePos);
	}
	
	public String getRemoteObjectUuid()
	{
		return this.remoteObjectUuid;
	}

	public void setRemoteObjectUuid(String remoteObjectUuid)
	{
		this.remoteObjectUuid = remoteObjectUuid;
	}

	/**
	 * Builds a single-link invocation from the parts and delegates to the retrying overload. The
	 * elements are copied into the invocation's own lists with addAll, so the caller's lists are
	 * not kept. The result is either the decoded reply or a CaTIES_Error.
	 */
	public Object remoteCall(Class<?> returnClass, String remoteObjectUuid, String methodName,
		ArrayList<Serializable> methodSignature, ArrayList<Serializable> methodParameters)
	{
		CaTIES_RemoteMethodInvocation remoteMethodInvocation = new CaTIES_RemoteMethodInvocation();

		remoteMethodInvocation.returnClass = returnClass;
		remoteMethodInvocation.objectId = remoteObjectUuid;
		remoteMethodInvocation.methodName = methodName;
		remoteMethodInvocation.methodSignature.addAll(methodSignature);
		remoteMethodInvocation.methodParameters.addAll(methodParameters);

		return remoteCall(remoteMethodInvocation);
	}

	/**
	 * Each pass calls tryRemoteCall. Any exception counts as one try, drops the dispatcher so the
	 * next pass builds a new one, and loops. For example, if the first two tries throw and the
	 * third succeeds, the caller just gets the third result.
	 */
	public Object remoteCall(CaTIES_RemoteMethodInvocation remoteMethodInvocationChain)
	{
		Object resultObj = null;
		
		// After three failed tries the last exception is printed and wrapped in a CaTIES_Error,
		// which is returned rather than thrown.
		final int maximumNumberOfTries = 3;
		int numberOfTries = 0;
		Exception remoteException = null;
		
		// Retry with a fresh dispatcher; after the last failure the exception is returned as a CaTIES_Error
		while (numberOfTries < maximumNumberOfTries)
		{
			try
			{
				remoteException = null;
				resultObj = tryRemoteCall(remoteMethodInvocationChain);
				
				return resultObj;
			}
			catch (Exception x)
			{
				numberOfTries++;
				remoteException = x;
				
				reEstablishDispatcher();
				
				logger.warn("Need to re-establish Dispatcher");
			}
		}

		// The loop ends only by returning or after three caught exceptions, so at this point the
		// last exception is set.
		if (remoteException != null)
		{
			remoteException.printStackTrace();
			resultObj = new CaTIES_Error(remoteException);
		}

		return resultObj;
	}
	
	/**
	 * Only disconnects and forgets the current dispatcher; the replacement is built lazily by the
	 * next tryRemoteCall.
	 */
	private void reEstablishDispatcher()
	{
		if (this.dispatcher != null)
		{
			this.dispatcher.disconnect();
			this.dispatcher = null;
		}
	}

	/**
	 * Synchronized so that threads sharing this connection use the dispatcher one call at a time
	 * and the lazy creation is not raced. The whole chain goes out as one encoded command. The
	 * reply is checked against the return class of the chain's last link.
	 */
	private synchronized Object tryRemoteCall(CaTIES_RemoteMethodInvocation remoteMethodInvocationChain) throws Exception
	{
		Object resultObj = null;

		if (this.dispatcher == null)
		{
			this.dispatcher = establishDispatcherConnectivity();
		}

		// encodeLob turns the invocation object into a string command; the reply string is turned
		// back into an object by decodeLob in unPackAndEvaluateResponse.
		String command = CaBIG_LobUtilities.encodeLob(remoteMethodInvocationChain);

		String response = this.dispatcher.processCommand(command);

		resultObj = unPackAndEvaluateResponse(response, traverseToLast(remoteMethodInvocationChain));

		return resultObj;
	}

	/**
	 * A null reply stays null. A reply that decodes to null becomes a CaTIES_Error, and so does a
	 * chain whose last link has no return class. A CaTIES_Error sent by the server is logged and
	 * passed on. An object of the wrong type is logged but still returned as is.
	 */
	private Object unPackAndEvaluateResponse(String response, CaTIES_RemoteMethodInvocation lastMethodInvocation)
	{
		Object resultObj = null;

		if (response != null)
		{
			resultObj = CaBIG_LobUtilities.decodeLob(response.getBytes());

			if (resultObj == null)
			{
				resultObj = new CaTIES_Error(new Exception("CaTIES Dispatcher result objects should never be null."));
			}
			else if (CaTIES_Error.class.isInstance(resultObj))
			{
				logger.fatal(((CaTIES_Error) resultObj).getExceptionAsString());
			}
			else if (lastMethodInvocation.returnClass == null)
			{
				resultObj = new CaTIES_Error(new Exception("CaTIES Request chain last method return is not specified."));
			}
			else if (lastMethodInvocation.returnClass.isInstance(resultObj) == false)
			{
				// The log names the method, the expected simple class name and the one actually
				// received.
				StringBuffer sb = new StringBuffer();

				sb.append("Failed to get correct Class from " + lastMethodInvocation.methodName);
				sb.append("Expectating " + lastMethodInvocation.returnClass.getSimpleName() + "\n");
				sb.append("Received " + resultObj.getClass().getSimpleName() + "\n");

				logger.fatal(sb.toString());
			}
		}

		return resultObj;
	}

	/**
	 * Follows next links to the tail; for a one-link chain the argument itself is returned. The
	 * for loop has an empty body and does all the work.
	 */
	private CaTIES_RemoteMethodInvocation traverseToLast(CaTIES_RemoteMethodInvocation remoteMethodInvocationChain)
	{
		CaTIES_RemoteMethodInvocation current;

		for (current = remoteMethodInvocationChain; current.next != null; current = current.next);

		return current;
	}

	/**
	 * Builds an organization record holding the parsed host and port, clones it with
	 * Cloner.getOrgCommClone, and asks CaTIES_DispatcherFactory for a user dispatcher bound to the
	 * named server-side JDBC bridge class. A false connect() becomes SQLException, which
	 * remoteCall counts as one failed try.
	 */
	private CaTIES_Dispatcher establishDispatcherConnectivity() throws Exception
	{
		String className = "edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.jdbc.CaTIES_JdbcDriverBridge";
		OrganizationImpl spiritOrg = new OrganizationImpl();
		spiritOrg.setPublicIP(remoteIpAddress);
		spiritOrg.setPublicHTTPPort(remotePort);

		CaTIES_Dispatcher dispatcher = CaTIES_DispatcherFactory.createUserDispatcher(Cloner
			.getOrgCommClone(spiritOrg), className);

		if (dispatcher.connect() == false)
		{
			logger.error("Failed to initialize hub remote command processor");
			throw new SQLException("Failed to connect to dispatcher");
		}

		return dispatcher;
	}

	public DataRequestExecutionResource getDataService()
	{
        logger.debug(" getDataService() ");

        return dataService;
    }

    public void setDataService(DataRequestExecutionResource dataService)
    {
        logger.debug(" setDataService(DataService dataService) ");

        this.dataService = dataService;
    }

    /**
     * Asks the remote connection for its holdability as an Integer. A CaTIES_Error, including one
     * built after three failed tries, is rethrown as SQLException.
     */
    public int getHoldability() throws SQLException
    {
		logger.debug(" getHoldability() throws SQLException ");

		String methodName = "getHoldability";

		ArrayList<Serializable> methodSignature = new ArrayList<Serializable>();

		ArrayList<Serializable> methodParameters = new ArrayList<Serializable>();

		Object resultObj = remoteCall(Integer.class, this.remoteObjectUuid, methodName, methodSignature, methodParameters);

		if (resultObj instanceof CaTIES_Error)
		{
			throw new SQLException(((CaTIES_Error) resultObj).getException());
		}

		return (Integer) resultObj;
    }

	/**
	 * Same request pattern as getHoldability, for the transaction isolation level.
	 */
	public int getTransactionIsolation() throws SQLException
    {
		logger.debug(" getTransactionIsolation() throws SQLException ");

		String methodName = "getTransactionIsolation";

		ArrayList<Serializable> methodSignature = new ArrayList<Serializable>();

		ArrayList<Serializable> methodParameters = new ArrayList<Serializable>();

		Object resultObj = remoteCall(Integer.class, this.remoteObjectUuid, methodName, methodSignature, methodParameters);

		if (resultObj instanceof CaTIES_Error)
		{
			throw new SQLException(((CaTIES_Error) resultObj).getException());
		}

		return (Integer) resultObj;
    }

    public void clearWarnings() throws SQLException
    {
    }

    /**
     * Returns at once when the id is already null. Otherwise it sends close, disconnects the
     * dispatcher whether or not the call failed, and clears the id only on success. A failed close
     * therefore leaves the id set, so a later close tries again over a new dispatcher.
     */
    public void close() throws SQLException
    {
    	logger.debug(" close() throws SQLException ");

		if (this.remoteObjectUuid == null)
		{
			return;
		}

		String methodName = "close";

		ArrayList<Serializable> methodSignature = new ArrayList<Serializable>();

		ArrayList<Serializable> methodParameters = new ArrayList<Serializable>();

		Object resultObj = remoteCall(CaTIES_Null.class, this.remoteObjectUuid, methodName, methodSignature, methodParameters);

		// Done before the error check so the channel is released even when the remote close
		// failed.
		if (this.dispatcher != null)
		{
			this.dispatcher.disconnect();
			this.dispatcher = null;
		}

		if (resultObj instanceof CaTIES_Error)
		{
			throw new SQLException(((CaTIES_Error) resultObj).getException());
		}
		this.remoteObjectUuid = null;
    }

    /**
     * CaTIES_Null is the return class passed for remote methods that return nothing; only a
     * CaTIES_Error reply raises SQLException.
     */
    public void commit() throws SQLException
    {
    	logger.debug(" commit()  ");
    	
		String methodName = "commit";

		ArrayList<Serializable> methodSignature = new ArrayList<Serializable>();

		ArrayList<Serializable> methodParameters = new ArrayList<Serializable>();

		Object resultObj = remoteCall(CaTIES_Null.class, this.remoteObjectUuid, methodName, methodSignature, methodParameters);

		if (resultObj instanceof CaTIES_Error)
		{
			throw new SQLException(((CaTIES_Error) resultObj).getException());
		}
    }

    /**
     * Rolls back the remote connection's current transaction, with the same error handling as
     * commit.
     */
    public void rollback() throws SQLException
    {
    	logger.debug(" rollback() throws SQLException ");
    	
		String methodName = "rollback";

		ArrayList<Serializable> methodSignature = new ArrayList<Serializable>();

		ArrayList<Serializable> methodParameters = new ArrayList<Serializable>();

		Object resultObj = remoteCall(CaTIES_Null.class, this.remoteObjectUuid, methodName, methodSignature, methodParameters);

		if (resultObj instanceof CaTIES_Error)
		{
			throw new SQLException(((CaTIES_Error) resultObj).getException());
		}
    }

    /**
     * Answers from the cached isAutoCommit. The remote getAutoCommit is sent only when the cache
     * is null, and its answer then refills the cache.
     */
    public boolean getAutoCommit() throws SQLException
    {
    	Boolean result = null;
    	
    	if (this.isAutoCommit != null)
    	{
    		result = this.isAutoCommit;
    	}
    	else
    	{
	    	logger.debug(" getAutoCommit() throws SQLException ");
	    	
			String methodName = "getAutoCommit";
	
			ArrayList<Serializable> methodSignature = new ArrayList<Serializable>();
	
			ArrayList<Serializable> methodParameters = new ArrayList<Serializable>();
	
			Object resultObj = remoteCall(Boolean.class, this.remoteObjectUuid, methodName, methodSignature, methodParameters);
	
			if (resultObj instanceof CaTIES_Error)
			{
				throw new SQLException(((CaTIES_Error) resultObj).getException());
			}
	
			result = this.isAutoCommit = (Boolean) resultObj;
	
			logger.debug("Exiting setAutoCommit() with value = " + result);
    	}
    		
		return result;
    }

    public boolean isClosed() throws SQLException
    {
    	return false;
    }

    public boolean isReadOnly() throws SQLException
    {
    	return false;
    }

    /**
     * The holdability is sent as an Integer paired with int.class in the signature, so the remote
     * method is named by its primitive parameter type.
     */
    public void setHoldability(int holdability) throws SQLException
    {
    	logger.debug(" setHoldability(int holdability) throws SQLException ");

		String methodName = "setHoldability";

		ArrayList<Serializable> methodSignature = new ArrayList<Serializable>();
		methodSignature.add(int.class);

		ArrayList<Serializable> methodParameters = new ArrayList<Serializable>();
		methodParameters.add(new Integer(holdability));

		remoteCall(CaTIES_Null.class, this.remoteObjectUuid, methodName, methodSignature, methodParameters);
    }

    public void setTransactionIsolation(int level) throws SQLException
    {
    	logger.debug(" setTransactionIsolation(int level) throws SQLException ");

		String methodName = "setTransactionIsolation";

		ArrayList<Serializable> methodSignature = new ArrayList<Serializable>();
		methodSignature.add(int.class);

		ArrayList<Serializable> methodParameters = new ArrayList<Serializable>();
		methodParameters.add(new Integer(level));

		remoteCall(CaTIES_Null.class, this.remoteObjectUuid, methodName, methodSignature, methodParameters);
    }

    /**
     * Skips the round trip when the cached mode already matches. The cache changes only after the
     * remote call succeeds, so a failure leaves it as it was. Example: with the cache true,
     * setAutoCommit(false) sends one call and stores false, and a second setAutoCommit(false)
     * sends nothing.
     */
    public void setAutoCommit(boolean autoCommit) throws SQLException 
    {
    	if (this.isAutoCommit.booleanValue() != autoCommit)
    	{
	    	logger.debug(" setAutoCommit(boolean autoCommit) throws SQLException ");
	
			String methodName = "setAutoCommit";
	
			ArrayList<Serializable> methodSignature = new ArrayList<Serializable>();
			methodSignature.add(boolean.class);
	
			ArrayList<Serializable> methodParameters = new ArrayList<Serializable>();
			methodParameters.add(new Boolean(autoCommit));
	
			Object resultObj = remoteCall(CaTIES_Null.class, this.remoteObjectUuid, methodName, methodSignature, methodParameters);
			
			if (resultObj instanceof CaTIES_Error)
			{
				throw new SQLException(((CaTIES_Error) resultObj).getException());
			}
			
			this.isAutoCommit = new Boolean(autoCommit);
    	}
    }

    public void setReadOnly(boolean readOnly) throws SQLException
    {
    }

    /**
     * A null or CaTIES_Null reply yields a null catalog and a String is returned as is; any other
     * type also ends as null.
     */
    public String getCatalog() throws SQLException
    {
    	logger.debug(" getCatalog() throws SQLException ");
    	
		String methodName = "getCatalog";

		ArrayList<Serializable> methodSignature = new ArrayList<Serializable>();

		ArrayList<Serializable> methodParameters = new ArrayList<Serializable>();

		Object resultObj = remoteCall(String.class, this.remoteObjectUuid, methodName, methodSignature, methodParameters);

		if (resultObj instanceof CaTIES_Error)
		{
			throw new SQLException(((CaTIES_Error) resultObj).getException());
		}

		String resultStr = null;
		if (resultObj == null || resultObj instanceof CaTIES_Null)
		{
			resultStr = null;
		}
		else if (resultObj instanceof String)
		{
			resultStr = (String) resultObj;
		}

		return resultStr;
    }

    /**
     * Sends the catalog name with String.class as its declared type.
     */
    public void setCatalog(String catalog) throws SQLException
    {
    	logger.debug(" setCatalog(String catalog) throws SQLException ");
    	
		String methodName = "setCatalog";

		ArrayList<Serializable> methodSignature = new ArrayList<Serializable>();
		methodSignature.add(String.class);

		ArrayList<Serializable> methodParameters = new ArrayList<Serializable>();
		methodParameters.add(catalog);

		remoteCall(CaTIES_Null.class, this.remoteObjectUuid, methodName, methodSignature, methodParameters);
    }

	/**
	 * The remote call returns only the id of a server-side metadata object. The
	 * CaTIES_DatabaseMetaData built here is given this connection, that id and
	 * CaTIES_MySql5DatabaseMetaDataDefaults.
	 */
	public DatabaseMetaData getMetaData() throws SQLException
    {
		String methodName = "getMetaData";

		ArrayList<Serializable> methodSignature = new ArrayList<Serializable>();

		ArrayList<Serializable> methodParameters = new ArrayList<Serializable>();

		Object resultObj = remoteCall(String.class, this.remoteObjectUuid, methodName, methodSignature, methodParameters);

		if (resultObj instanceof CaTIES_Error)
		{
			throw new SQLException(((CaTIES_Error) resultObj).getException());
		}
		String dataBaseMetaDataUuid = (String) resultObj;
    	return new CaTIES_DatabaseMetaData(this, dataBaseMetaDataUuid,new CaTIES_MySql5DatabaseMetaDataDefaults());
	}

	
    /**
     * This method and the savepoint methods below throw SQLException without making any remote
     * call.
     */
    public SQLWarning getWarnings() throws SQLException
    {
    	logger.debug(" getWarnings() throws SQLException ");

    	throw new SQLException("Not implemented");
    }

	public Savepoint setSavepoint() throws SQLException
    {
    	logger.debug(" setSavepoint() throws SQLException ");

    	throw new SQLException("Not implemented");
    }

    public void releaseSavepoint(Savepoint savepoint) throws SQLException
    {
    	logger.debug(" releaseSavepoint(Savepoint savepoint) throws SQLException ");

    	throw new SQLException("Not implemented");
    }


    public void rollback(Savepoint savepoint) throws SQLException
    {
    	logger.debug("Called rollback(Savepiont savepoint");
    	
    	throw new SQLException("Not implemented");
    }

	/**
	 * Creates the statement remotely and wraps the returned id in a CaTIES_Statement holding this
	 * connection. The overloads that follow forward their extra int arguments both to the remote
	 * call and to the wrapper.
	 */
	public Statement createStatement() throws SQLException 
	{
		logger.debug("Calling createStatement");
		String methodName = "createStatement";

		ArrayList<Serializable> methodSignature = new ArrayList<Serializable>();

		ArrayList<Serializable> methodParameters = new ArrayList<Serializable>();

		Object resultObj = remoteCall(String.class, this.remoteObjectUuid, methodName, methodSignature, methodParameters);

		if (resultObj instanceof CaTIES_Error)
		{
			throw new SQLException(((CaTIES_Error) resultObj).getException());
		}
		String remoteObjectUuid = (String) resultObj;

		return new CaTIES_Statement(this, remoteObjectUuid);
	}

	/**
	 * Result set type and concurrency travel as Integers declared as int.class.
	 */
	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException
	{
		logger.debug("Calling createStatement(int resultSetType, int resultSetConcurrency)");
		String methodName = "createStatement";

		ArrayList<Serializable> methodSignature = new ArrayList<Serializable>();
		methodSignature.add(int.class);
		methodSignature.add(int.class);

		ArrayList<Serializable> methodParameters = new ArrayList<Serializable>();
		methodParameters.add(new Integer(resultSetType));
		methodParameters.add(new Integer(resultSetConcurrency));

		Object resultObj = remoteCall(String.class, this.remoteObjectUuid, methodName, methodSignature, methodParameters);

		if (resultObj instanceof CaTIES_Error)
		{
			throw new SQLException(((CaTIES_Error) resultObj).getException());
		}
		
		String remoteObjectUuid = (String) resultObj;

		return new CaTIES_Statement(this, remoteObjectUuid,
				resultSetType, resultSetConcurrency);
	}

	/**
	 * Adds holdability as a third int argument, passed both remotely and to the local wrapper.
	 */
	public Statement createStatement(int resultSetType, int resultSetConcurrency,
			int resultSetHoldability) throws SQLException
   {
		logger.debug("Calling createStatement(int resultSetType, int resultSetConcurrency)");
		String methodName = "createStatement";

		ArrayList<Serializable> methodSignature = new ArrayList<Serializable>();
		methodSignature.add(int.class);
		methodSignature.add(int.class);
		methodSignature.add(int.class);

		ArrayList<Serializable> methodParameters = new ArrayList<Serializable>();
		methodParameters.add(new Integer(resultSetType));
		methodParameters.add(new Integer(resultSetConcurrency));
		methodParameters.add(new Integer(resultSetHoldability));

		Object resultObj = remoteCall(String.class, this.remoteObjectUuid, methodName, methodSignature, methodParameters);

		if (resultObj instanceof CaTIES_Error)
		{
			throw new SQLException(((CaTIES_Error) resultObj).getException());
		}
		
		String remoteObjectUuid = (String) resultObj;

		return new CaTIES_Statement(this, remoteObjectUuid,
				resultSetType, resultSetConcurrency, resultSetHoldability);
   }

	public Map<String, Class<?>> getTypeMap() throws SQLException
	    {
	    	logger.debug(" getTypeMap() throws SQLException ");

	    	throw new SQLException("Not implemented");
	    }

	    public void setTypeMap(Map<String, Class<?>> map) throws SQLException
	    {
	    	logger.debug(" setTypeMap(Map map) throws SQLException ");

	    	throw new SQLException("Not implemented");
	    }
	    
	    public String nativeSQL(String sql) throws SQLException
	    {
	    	logger.debug(" nativeSQL(String sql) throws SQLException ");

	    	throw new SQLException("Not implemented");
	    }


	    public CaTIES_CallableStatement prepareCall(String sql) throws SQLException
	    {
	    	throw new SQLException("Not implemented");
	    }


	    public CaTIES_CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) 
                throws SQLException
	    {
	    	throw new SQLException("Not implemented");
	    }
	    
		public CaTIES_CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, 
                int resultSetHoldability) throws SQLException
	    {
	    	throw new SQLException("Not implemented");
	    }


		/**
		 * The remote side prepares the SQL and returns an id. The local
		 * CaTIES_ChainedPreparedStatement also keeps the SQL text.
		 */
		public PreparedStatement prepareStatement(String sql) throws SQLException
	    {
			logger.debug("Calling prepareStatement");
			String methodName = "prepareStatement";

			ArrayList<Serializable> methodSignature = new ArrayList<Serializable>();
			methodSignature.add(String.class);

			ArrayList<Serializable> methodParameters = new ArrayList<Serializable>();
			methodParameters.add(sql);

			Object resultObj = remoteCall(String.class, this.remoteObjectUuid, methodName, methodSignature, methodParameters);

			if (resultObj instanceof CaTIES_Error)
			{
				throw new SQLException(((CaTIES_Error) resultObj).getException());
			}
			String remoteObjectUuid = (String) resultObj;

			return new CaTIES_ChainedPreparedStatement(this, remoteObjectUuid, sql);
	    }
		

		public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException
	    {
			logger.debug("Calling prepareStatement(String sql, int autoGeneratedKeys)");
			String methodName = "prepareStatement";

			ArrayList<Serializable> methodSignature = new ArrayList<Serializable>();
			methodSignature.add(String.class);
			methodSignature.add(int.class);

			ArrayList<Serializable> methodParameters = new ArrayList<Serializable>();
			methodParameters.add(sql);
			methodParameters.add(new Integer(autoGeneratedKeys));
			Object resultObj = remoteCall(String.class, this.remoteObjectUuid, methodName, methodSignature, methodParameters);

			if (resultObj instanceof CaTIES_Error)
			{
				throw new SQLException(((CaTIES_Error) resultObj).getException());
			}
			String remoteObjectUuid = (String) resultObj;

			return new CaTIES_ChainedPreparedStatement(this, remoteObjectUuid, sql, autoGeneratedKeys);
	    }
		
		/**
		 * Same as the single-argument form, plus result set type and concurrency forwarded to both
		 * sides.
		 */
		public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException
	    {
			logger.debug("Calling prepareStatement(String sql, int resultSetType, int resultSetConcurrency)");
			String methodName = "prepareStatement";

			ArrayList<Serializable> methodSignature = new ArrayList<Serializable>();
			methodSignature.add(String.class);
			methodSignature.add(int.class);
			methodSignature.add(int.class);

			ArrayList<Serializable> methodParameters = new ArrayList<Serializable>();
			methodParameters.add(sql);
			methodParameters.add(new Integer(resultSetType));
			methodParameters.add(new Integer(resultSetConcurrency));
			Object resultObj = remoteCall(String.class, this.remoteObjectUuid, methodName, methodSignature, methodParameters);

			if (resultObj instanceof CaTIES_Error)
			{
				throw new SQLException(((CaTIES_Error) resultObj).getException());
			}
			String remoteObjectUuid = (String) resultObj;

			return new CaTIES_ChainedPreparedStatement(this, remoteObjectUuid, sql, resultSetType, resultSetConcurrency);
	    }

		/**
		 * Forwards type, concurrency and holdability in that order, matching the order of the
		 * int.class entries in the signature.
		 */
		public PreparedStatement prepareStatement(String sql, int resultSetType, 
                int resultSetConcurrency, int resultSetHoldability) throws SQLException
	    {
			logger.debug("Calling prepareStatement(String sql, int resultSetType,"
				+ "int resultSetConcurrency, int resultSetHoldability)");
			
			String methodName = "prepareStatement";

			ArrayList<Serializable> methodSignature = new ArrayList<Serializable>();
			methodSignature.add(String.class);
			methodSignature.add(int.class);
			methodSignature.add(int.class);
			methodSignature.add(int.class);

			ArrayList<Serializable> methodParameters = new ArrayList<Serializable>();
			methodParameters.add(sql);
			methodParameters.add(new Integer(resultSetType));
			methodParameters.add(new Integer(resultSetConcurrency));
			methodParameters.add(new Integer(resultSetHoldability));
		
			Object resultObj = remoteCall(String.class, this.remoteObjectUuid, methodName, methodSignature, methodParameters);

			if (resultObj instanceof CaTIES_Error)
			{
				throw new SQLException(((CaTIES_Error) resultObj).getException());
			}
			String remoteObjectUuid = (String) resultObj;

			return new CaTIES_ChainedPreparedStatement(this, remoteObjectUuid, 
				sql, resultSetType, resultSetConcurrency, resultSetHoldability);
	    }

		/**
		 * The int array can go into the Serializable list as is, because Java arrays are
		 * Serializable; its declared type is int[].class.
		 */
		public PreparedStatement prepareStatement(String sql, int[] columnIndexes) throws SQLException
	    {
			logger.debug("Called prepareStatement(String sql, int[] columnIndexes)");
			
			logger.debug("Calling prepareStatement(String sql, int resultSetType,"
					+ "int resultSetConcurrency, int resultSetHoldability)");
				
			String methodName = "prepareStatement";
	
			ArrayList<Serializable> methodSignature = new ArrayList<Serializable>();
			methodSignature.add(String.class);
			methodSignature.add(int[].class);
	
			ArrayList<Serializable> methodParameters = new ArrayList<Serializable>();
			methodParameters.add(sql);
			methodParameters.add(columnIndexes);
		
			Object resultObj = remoteCall(String.class, this.remoteObjectUuid, methodName, methodSignature, methodParameters);
	
			if (resultObj instanceof CaTIES_Error)
			{
				throw new SQLException(((CaTIES_Error) resultObj).getException());
			}
			String remoteObjectUuid = (String) resultObj;
	
			return new CaTIES_ChainedPreparedStatement(this, remoteObjectUuid, 
				sql, columnIndexes);
	    }

		
		public Savepoint setSavepoint(String name) throws SQLException 
		{
			logger.debug("Called setSavepoint");

	    	throw new SQLException("Not implemented");
		}

		public PreparedStatement prepareStatement(String sql, String[] columnNames) throws SQLException 
        {
			logger.debug("Called prepareStatement(String sql, int[] columnNames)");
			
	    	throw new SQLException("Not implemented");
		}

		@Override
		public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
			
	    	throw new SQLException("Not implemented");
		}

		@Override
		public Blob createBlob() throws SQLException {
			
	    	throw new SQLException("Not implemented");
		}

		@Override
		public Clob createClob() throws SQLException {
			
	    	throw new SQLException("Not implemented");
		}

		@Override
		public NClob createNClob() throws SQLException {
			
	    	throw new SQLException("Not implemented");
		}

		@Override
		public SQLXML createSQLXML() throws SQLException {
			
	    	throw new SQLException("Not implemented");
		}

		@Override
		public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
			
			throw new SQLException("Not implemented");
		}

		@Override
		public Properties getClientInfo() throws SQLException {
			
	    	throw new SQLException("Not implemented");
		}

		@Override
		public String getClientInfo(String name) throws SQLException {
			
	    	throw new SQLException("Not implemented");
		}

		@Override
		public boolean isValid(int timeout) throws SQLException {
			
			throw new SQLException("Not implemented");
		}

		/**
		 * The SQLException is created and caught within the method, so it only prints a stack
		 * trace and returns normally.
		 */
		@Override
		public void setClientInfo(Properties properties) {
			try {
				
				throw new SQLException("Not implemented");

			} catch (SQLException e) {			
				
				e.printStackTrace();
			}
		}

		/**
		 * Connection declares this overload as throwing only SQLClientInfoException, so the
		 * message is carried in a chained SQLException.
		 */
		@Override
		public void setClientInfo(String name, String value) throws SQLClientInfoException {

			SQLClientInfoException e = new SQLClientInfoException();

			e.setNextException(new SQLException("Not implemented"));
			
			throw e;
		}

		@Override
		public boolean isWrapperFor(Class<?> iface) throws SQLException {
			
	    	throw new SQLException("Not implemented");
		}

		@Override
		public <T> T unwrap(Class<T> iface) throws SQLException {
			
			throw new SQLException("Not implemented");
		}

		@Override
		public void setSchema(String schema) throws SQLException {
			
			
		}

		@Override
		public String getSchema() throws SQLException {
			
			return null;
		}

		@Override
		public void abort(Executor executor) throws SQLException {
			
			
		}

		@Override
		public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
			
			
		}

		/**
		 * In JDBC a network timeout of 0 means no limit.
		 */
		@Override
		public int getNetworkTimeout() throws SQLException {
			
			return 0;
		}
		
		/**
		 * Unlike clearWarnings, this sends clearWarnings to the remote connection.
		 */
		public void clearWarningsInteractively() throws SQLException
	    {
	    	logger.debug(" clearWarnings() throws SQLException ");

			String methodName = "clearWarnings";

			ArrayList<Serializable> methodSignature = new ArrayList<Serializable>();

			ArrayList<Serializable> methodParameters = new ArrayList<Serializable>();

			remoteCall(CaTIES_Null.class, this.remoteObjectUuid, methodName, methodSignature, methodParameters);
	    }

	    /**
	     * Same cached lookup as getAutoCommit: the remote call happens only when the cache is
	     * null.
	     */
	    public boolean getAutoCommitInteractively() throws SQLException
	    {
	    	Boolean result = null;
	    	
	    	if (this.isAutoCommit != null)
	    	{
	    		result = this.isAutoCommit;
	    	}
	    	else
	    	{
		    	logger.debug(" getAutoCommit() throws SQLException ");
		    	
				String methodName = "getAutoCommit";
		
				ArrayList<Serializable> methodSignature = new ArrayList<Serializable>();
		
				ArrayList<Serializable> methodParameters = new ArrayList<Serializable>();
		
				Object resultObj = remoteCall(Boolean.class, this.remoteObjectUuid, methodName, methodSignature, methodParameters);
		
				if (resultObj instanceof CaTIES_Error)
				{
					throw new SQLException(((CaTIES_Error) resultObj).getException());
				}
		
				result = this.isAutoCommit = (Boolean) resultObj;
		
				logger.debug("Exiting setAutoCommit() with value = " + result);
	    	}
	    		
			return result;
	    }

	    /**
	     * Asks the remote connection directly. A null reply, as when the dispatcher returned no
	     * response, is reported as closed.
	     */
	    public boolean isClosedInteractively() throws SQLException
	    {
	    	String methodName = "isClosed";

			ArrayList<Serializable> methodSignature = new ArrayList<Serializable>();

			ArrayList<Serializable> methodParameters = new ArrayList<Serializable>();

			Object resultObj = remoteCall(Boolean.class, this.remoteObjectUuid, methodName, methodSignature, methodParameters);

			if (resultObj instanceof CaTIES_Error)
			{
				throw new SQLException(((CaTIES_Error) resultObj).getException());
			}

			Boolean result = (Boolean) resultObj;
			
			if (result == null)
			{
				result = new Boolean(true);
			}
			
			return result;
	    }

	    /**
	     * Asks the remote connection for its read-only flag; a CaTIES_Error reply becomes
	     * SQLException.
	     */
	    public boolean isReadOnlyInteractively() throws SQLException
	    {
	    	logger.debug(" isReadOnly() throws SQLException ");

			String methodName = "isReadOnly";

			ArrayList<Serializable> methodSignature = new ArrayList<Serializable>();

			ArrayList<Serializable> methodParameters = new ArrayList<Serializable>();

			Object resultObj = remoteCall(Boolean.class, this.remoteObjectUuid, methodName, methodSignature, methodParameters);

			if (resultObj instanceof CaTIES_Error)
			{
				throw new SQLException(((CaTIES_Error) resultObj).getException());
			}

			return (Boolean) resultObj;
	    }

	    /**
	     * Sends setAutoCommit only when the cached mode differs, then stores the new mode in the
	     * cache.
	     */
	    public void setAutoCommitInteractively(boolean autoCommit) throws SQLException 
	    {
	    	if (this.isAutoCommit.booleanValue() != autoCommit)
	    	{
		    	logger.debug(" setAutoCommit(boolean autoCommit) throws SQLException ");
		
				String methodName = "setAutoCommit";
		
				ArrayList<Serializable> methodSignature = new ArrayList<Serializable>();
				methodSignature.add(boolean.class);
		
				ArrayList<Serializable> methodParameters = new ArrayList<Serializable>();
				methodParameters.add(new Boolean(autoCommit));
		
				remoteCall(CaTIES_Null.class, this.remoteObjectUuid, methodName, methodSignature, methodParameters);
				
				this.isAutoCommit = new Boolean(autoCommit);
	    	}
	    }

	    /**
	     * Passes the flag as a Boolean paired with boolean.class in the signature.
	     */
	    public void setReadOnlyInteractively(boolean readOnly) throws SQLException
	    {
	    	logger.debug(" setReadOnly(boolean readOnly) throws SQLException ");

			String methodName = "setReadOnly";

			ArrayList<Serializable> methodSignature = new ArrayList<Serializable>();
			methodSignature.add(boolean.class);

			ArrayList<Serializable> methodParameters = new ArrayList<Serializable>();
			methodParameters.add(new Boolean(readOnly));

			remoteCall(Boolean.class, this.remoteObjectUuid, methodName, methodSignature, methodParameters);
	    }

}
