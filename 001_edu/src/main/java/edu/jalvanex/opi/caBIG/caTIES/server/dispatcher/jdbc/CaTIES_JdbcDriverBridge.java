/*
 * Lets a remote client drive this server's JDBC connections by sending serialized method calls
 * inside a CaTIES command. processRequestElement decodes a chain of CaTIES_RemoteMethodInvocation
 * objects and runs each one in turn. A "Driver" "connect" call opens a connection from the
 * server's own properties. Every other call is looked up by objectId in a static map and invoked
 * through reflection. Returned connections, statements, metadata and updatable result sets are
 * stored in that map under a new UUID and the UUID is sent back, while other result sets are
 * copied into a CaTIES_ResultSet and closed. Closing or finalizing an object through a call
 * removes its map entries; main runs a sample connect, prepare, execute and close sequence.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.jdbc;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_Error;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_JDomUtils;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_Null;
import edu.jalvanex.opi.caBIG.caTIES.connector.bridge.CaTIES_RemoteMethodInvocation;
import edu.jalvanex.opi.caBIG.caTIES.connector.bridge.CaTIES_ResultSet;
import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.CaTIES_CommandProcessor;
import edu.jalvanex.opi.caBIG.common.CaBIG_LobUtilities;
import edu.jalvanex.opi.caBIG.common.CaBIG_UUIdGenerator;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.regex.Pattern;

import javax.sql.rowset.CachedRowSet;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;

/**
 * Command processor whose replies are either a plain value, a UUID handle for a live JDBC object
 * kept on the server, a copied row set, a CaTIES_Null marker or a CaTIES_Error.
 */
public class CaTIES_JdbcDriverBridge extends CaTIES_CommandProcessor
{
    private static final Logger logger = Logger.getLogger(CaTIES_JdbcDriverBridge.class);
    /**
     * Live JDBC objects keyed by UUID string. The map is static, so every instance in the JVM
     * shares it, and a handle from one request stays usable in later requests until a close or
     * finalize call removes it.
     */
    private static final HashMap<String, Object> jdbcObjs = new HashMap<String, Object>();

    /** The classes a request may hold: the chained calls, their parameter types and JDBC values (CaTIES_Null for null). */
    private static final Pattern REQUEST_CLASSES = Pattern.compile("java\\.(lang|util|math|sql)\\.[^.]+|edu\\.jalvanex\\.opi\\.caBIG\\.caTIES\\.(connector\\.bridge\\.[^.]+|common\\.CaTIES_Null)");

    /**
     * openConnection later reads the database settings from the inherited properties, so they must
     * be set before any connect request arrives.
     */
    public CaTIES_JdbcDriverBridge()
    {
        setPropertiesFromSystemProperties();
        setAuthorized(true);
    }

    /**
     * Returns null when the Request text is empty. Any decoding, cast or processing exception
     * becomes a CaTIES_Error instead of escaping. Calls earlier in a chain that stops on an error
     * keep their effects, because nothing is rolled back.
     */
    @Override
    protected Object processRequestElement(Element requestElement) throws Exception
    {
        Object resultObj = null;

        try
        {
            String requestPayLoad = requestElement.getText();
            logger.debug("Request ==> " + requestPayLoad);

            if (requestPayLoad != null && requestPayLoad.length() > 0)
            {
                // The payload must decode to a CaTIES_RemoteMethodInvocation, or the cast throws
                // and the catch below turns that into an error. Each link's objectId must name an
                // entry that is already cached when that link runs.
                CaTIES_RemoteMethodInvocation currentMethodInvocation = (CaTIES_RemoteMethodInvocation) CaBIG_LobUtilities.decodeLob(requestPayLoad.getBytes(), REQUEST_CLASSES);

                // Invocations are chained; the result of the last one, or the first error, is returned
                while (currentMethodInvocation != null)
                {
                    resultObj = processRemoteMethodInvocation(currentMethodInvocation);
                    if (resultObj instanceof CaTIES_Error)
                    {
                        break;
                    }
                    currentMethodInvocation = currentMethodInvocation.next;
                }
            }
        }
        catch (Exception x)
        {
            x.printStackTrace();
            resultObj = new CaTIES_Error(x);
        }

        return resultObj;
    }

    @Override
    public void dispose()
    {
        logger.debug("Disposing " + getClass().getSimpleName());

        super.dispose();
    }

    /**
     * Overrides Object.finalize with an empty body, so no superclass finalization runs for this
     * processor.
     */
    @Override
    public void finalize()
    {
    }

    /**
     * Connect is handled on its own path because "Driver" is never a key in jdbcObjs. Every other
     * call goes through the cached-object path, whose exceptions come back already wrapped as
     * CaTIES_Error.
     */
    private Object processRemoteMethodInvocation(CaTIES_RemoteMethodInvocation remoteMethodInvocation)
    {
        Object resultObj = null;

        if (remoteMethodInvocation.objectId.equals("Driver") && remoteMethodInvocation.methodName.equals("connect"))
        {
            remoteMethodInvocation = processDriverConnect(remoteMethodInvocation);
            resultObj = remoteMethodInvocation.returnObj;
        }
        else
        {
            remoteMethodInvocation = tryProcessCallOnCachedObjectUsingReflection(remoteMethodInvocation);
            if (remoteMethodInvocation != null)
            {
                resultObj = remoteMethodInvocation.returnObj;
            }
            else
            {
                resultObj = new CaTIES_Error(new Exception("Null remote method invocation."));
            }
        }

        return resultObj;
    }

    /**
     * The URL and Properties parameters that the client sends with connect are not read. The
     * connection always uses the server-side database settings.
     */
    private CaTIES_RemoteMethodInvocation processDriverConnect(CaTIES_RemoteMethodInvocation remoteMethodInvocation)
    {
        logger.debug("Opening new connection");
        Connection connection = openConnection();
        if (connection == null)
        {
            remoteMethodInvocation.returnObj = new CaTIES_Error(new Exception("Cannot connect to database server"));
            remoteMethodInvocation.returnClass = CaTIES_Error.class;
            return remoteMethodInvocation;
        }
        // The client receives the new connection's UUID as a String, and uses it as objectId in
        // later calls.
        remoteMethodInvocation.returnObj = cacheJdbcObject(connection);
        remoteMethodInvocation.returnClass = String.class;
        // The objectId and methodName are blanked after the handle is stored, so the log line
        // below prints an empty id.
        remoteMethodInvocation.objectId = "";
        remoteMethodInvocation.methodName = "";
        logger.debug("Opened new connection at " + remoteMethodInvocation.objectId);
        return remoteMethodInvocation;
    }

    /**
     * Each signature entry must be a Class object, for example int.class, or the cast throws
     * ClassCastException. The resulting array is used for an exact-type lookup with getMethod.
     */
    private Class<?>[] deriveSignatureClsesFromDelegate(Object delegateObject, CaTIES_RemoteMethodInvocation remoteMethodInvocation)
    {
        Class[] signatureClses = new Class[remoteMethodInvocation.methodSignature.size()];
        int idx = 0;

        for (Serializable serializedCls : remoteMethodInvocation.methodSignature)
        {
            Class<?> methodSignatureCls = (Class<?>) serializedCls;
            signatureClses[idx++] = methodSignatureCls;
        }

        return signatureClses;
    }

    /**
     * Copies the parameters in order. Their count and types must match the signature, or
     * Method.invoke throws IllegalArgumentException.
     */
    private Object[] deriveMethodParametersFromDelegate(CaTIES_RemoteMethodInvocation remoteMethodInvocation)
    {
        Object[] methodParameterObjs = new Object[remoteMethodInvocation.methodParameters.size()];
        int idx = 0;

        for (Object methodParameterObj : remoteMethodInvocation.methodParameters)
        {
            methodParameterObjs[idx++] = methodParameterObj;
        }
        return methodParameterObjs;
    }

    /**
     * Any exception from lookup, invocation or post-processing is reported as a fresh invocation
     * carrying a CaTIES_Error, so the request chain stops instead of failing outright.
     */
    private CaTIES_RemoteMethodInvocation tryProcessCallOnCachedObjectUsingReflection(CaTIES_RemoteMethodInvocation remoteMethodInvocation)
    {
        CaTIES_RemoteMethodInvocation result = null;

        try
        {
            result = processCallOnCachedObjectUsingReflection(remoteMethodInvocation);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            result = new CaTIES_RemoteMethodInvocation();
            result.returnClass = CaTIES_Error.class;
            result.returnObj = new CaTIES_Error(e);
        }

        return result;
    }

    /**
     * An objectId that is missing from the map gives a null delegate, and getClass then throws
     * NullPointerException, which the caller reports as an error.
     */
    private CaTIES_RemoteMethodInvocation processCallOnCachedObjectUsingReflection(CaTIES_RemoteMethodInvocation remoteMethodInvocation) throws SecurityException, IllegalArgumentException, NoSuchMethodException, IllegalAccessException, InvocationTargetException, SQLException
    {
        Object delegateObject = jdbcObjs.get(remoteMethodInvocation.objectId);

        Class<?> delegateCls = delegateObject.getClass();

        // A finalize request is never invoked on the JDBC object. It only answers CaTIES_Null and
        // lets unCacheClosedJdbcObjects drop the entry.
        if (remoteMethodInvocation.methodName.equals("finalize"))
        {
            remoteMethodInvocation.returnObj = new CaTIES_Null();
        }
        else
        {
            remoteMethodInvocation = callUsingReflection(delegateObject, delegateCls, remoteMethodInvocation);
        }

        // Runs only after the call has returned, so a close that throws leaves the object cached.
        unCacheClosedJdbcObjects(delegateObject, delegateCls, remoteMethodInvocation);

        // The result-set step runs first. The objects it produces, a UUID string or a
        // CaTIES_ResultSet, are neither a Statement nor DatabaseMetaData, so the two checks that
        // follow leave them alone.
        remoteMethodInvocation = postProcessReturnedResultSet(remoteMethodInvocation);

        remoteMethodInvocation = postProcessReturnedStatement(remoteMethodInvocation);

        remoteMethodInvocation = postProcessReturnedDatabaseMetaData(remoteMethodInvocation);

        return remoteMethodInvocation;
    }

    /**
     * Metadata stays on the server because it is tied to its connection. The client gets a UUID
     * handle and can release it with a finalize call.
     */
    private CaTIES_RemoteMethodInvocation postProcessReturnedDatabaseMetaData(CaTIES_RemoteMethodInvocation remoteMethodInvocation)
    {
        if (remoteMethodInvocation.returnObj instanceof DatabaseMetaData)
        {
            logger.debug("\nSTORING:      " + remoteMethodInvocation.returnObj.getClass().getName());
            String uuid = CaBIG_UUIdGenerator.getUUID();
            jdbcObjs.put(uuid, remoteMethodInvocation.returnObj);
            remoteMethodInvocation.returnClass = String.class;
            remoteMethodInvocation.returnObj = uuid;
        }

        return remoteMethodInvocation;
    }

    /**
     * Covers PreparedStatement and CallableStatement as well, since both extend Statement. An
     * example is the object returned by prepareStatement in the test below.
     */
    private CaTIES_RemoteMethodInvocation postProcessReturnedStatement(CaTIES_RemoteMethodInvocation remoteMethodInvocation)
    {
        if (remoteMethodInvocation.returnObj instanceof Statement)
        {
            logger.debug("\nSTORING:      " + remoteMethodInvocation.returnObj.getClass().getName());
            String uuid = CaBIG_UUIdGenerator.getUUID();
            jdbcObjs.put(uuid, remoteMethodInvocation.returnObj);
            remoteMethodInvocation.returnClass = String.class;
            remoteMethodInvocation.returnObj = uuid;
        }

        return remoteMethodInvocation;
    }

    /**
     * An updatable result set must stay live on the server so that later update calls can reach
     * it, and the client receives its handle. Any other result set is sent by value.
     */
    private CaTIES_RemoteMethodInvocation postProcessReturnedResultSet(CaTIES_RemoteMethodInvocation remoteMethodInvocation) throws SQLException
    {
        if (remoteMethodInvocation.returnObj instanceof ResultSet)
        {
            ResultSet resultResultSet = (ResultSet) remoteMethodInvocation.returnObj;
            int concurrency = resultResultSet.getConcurrency();

            if (concurrency == ResultSet.CONCUR_UPDATABLE)
            {
                logger.debug("\nStoring a remote ResultSet CONCUR_UPDATABLE");
                String uuid = CaBIG_UUIdGenerator.getUUID();
                jdbcObjs.put(uuid, resultResultSet);
                remoteMethodInvocation.returnClass = String.class;
                remoteMethodInvocation.returnObj = uuid;
            }
            else
            {
                logger.debug("\nCACHING Result Set:      ");
                // populate reads every row into memory before the source is closed. The
                // returnClass is left as the client set it.
                CachedRowSet crs = new CaTIES_ResultSet();
                try
                {
                    crs.populate(resultResultSet);
                }
                finally
                {
                    // Closing in finally releases the server cursor even when populate fails. The
                    // closed set is never cached, so no map entry is left behind.
                    resultResultSet.close();
                }
                remoteMethodInvocation.returnObj = crs;
            }
        }

        return remoteMethodInvocation;
    }

    /**
     * Only close and finalize change the map. Closing a Connection also drops everything derived
     * from it. Closing a Statement or ResultSet drops just that entry. Finalizing a
     * DatabaseMetaData or ResultSet drops its entry, while a finalize on a Statement or Connection
     * leaves the entry in place.
     */
    private void unCacheClosedJdbcObjects(Object delegateObject, Class<?> delegateCls, CaTIES_RemoteMethodInvocation remoteMethodInvocation)
    {
        if (remoteMethodInvocation.methodName.equals("close") && delegateObject instanceof Connection)
        {
            logger.debug("\nREMOVING:      " + remoteMethodInvocation.objectId + " " + delegateCls.getName());
            jdbcObjs.remove(remoteMethodInvocation.objectId);
            removeChildrenOf((Connection) delegateObject);
        }
        else if (remoteMethodInvocation.methodName.equals("close") && (delegateObject instanceof Statement || delegateObject instanceof ResultSet))
        {
            logger.debug("\nREMOVING:      " + remoteMethodInvocation.objectId + " " + delegateCls.getName());
            jdbcObjs.remove(remoteMethodInvocation.objectId);
        }
        else if (remoteMethodInvocation.methodName.equals("finalize") && (delegateObject instanceof DatabaseMetaData || delegateObject instanceof ResultSet))
        {
            logger.debug("\nREMOVING:      " + remoteMethodInvocation.objectId + " " + delegateCls.getName());
            jdbcObjs.remove(remoteMethodInvocation.objectId);
        }
    }

    /**
     * Walks the shared map and removes entries whose owning connection is this exact object,
     * compared by identity. Other Connection entries get a null owner and are kept. A ResultSet
     * whose getStatement returns null is also kept.
     */
    private void removeChildrenOf(Connection connection)
    {
        Iterator<Object> it = jdbcObjs.values().iterator();
        // The removal goes through Iterator.remove, because calling jdbcObjs.remove during this
        // loop would throw ConcurrentModificationException.
        while (it.hasNext())
        {
            Object child = it.next();
            try
            {
                Connection owner = null;
                if (child instanceof Statement)
                {
                    owner = ((Statement) child).getConnection();
                }
                else if (child instanceof DatabaseMetaData)
                {
                    owner = ((DatabaseMetaData) child).getConnection();
                }
                else if (child instanceof ResultSet && ((ResultSet) child).getStatement() != null)
                {
                    owner = ((ResultSet) child).getStatement().getConnection();
                }
                if (owner == connection)
                {
                    it.remove();
                }
            }
            catch (SQLException e)
            {
                // closed, as closing the connection closes its statements and result sets
                it.remove();
            }
        }
    }

    /**
     * Looks up a public method by name and exact parameter classes, including methods declared on
     * the JDBC interfaces. For example, setInt with int.class and int.class matches
     * PreparedStatement.setInt, and the Integer arguments are unboxed when it is invoked.
     */
    private CaTIES_RemoteMethodInvocation callUsingReflection(Object delegateObject, Class<?> delegateCls, CaTIES_RemoteMethodInvocation remoteMethodInvocation) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException
    {
        logger.debug("\nCALLING:      " + remoteMethodInvocation.methodName + " " + delegateCls.getName());
        Class[] signatureClses = deriveSignatureClsesFromDelegate(delegateObject, remoteMethodInvocation);
        Method method = delegateCls.getMethod(remoteMethodInvocation.methodName, signatureClses);
        method.setAccessible(true);
        Object[] methodParameterObjs = deriveMethodParametersFromDelegate(remoteMethodInvocation);
        // Exceptions thrown by the JDBC method arrive wrapped in an InvocationTargetException.
        remoteMethodInvocation.returnObj = method.invoke(delegateObject, methodParameterObjs);

        // A void or null result is replaced by a CaTIES_Null marker, so the reply always carries
        // an object.
        if (remoteMethodInvocation.returnObj == null)
        {
            remoteMethodInvocation.returnObj = new CaTIES_Null();
        }

        return remoteMethodInvocation;
    }

    /**
     * Stores the object under a freshly generated UUID and returns that UUID as the client-side
     * handle.
     */
    private String cacheJdbcObject(Object obj)
    {
        String key = CaBIG_UUIdGenerator.getUUID();
        jdbcObjs.put(key, obj);
        return key;
    }

    /**
     * Returns null rather than throwing on any failure, including a missing driver class, bad
     * credentials or a failed probe query. Any connection opened before the failure is closed
     * first.
     */
    public Connection openConnection()
    {
        Connection connection = null;

        try
        {
            String driverName = properties.getProperty("caties.hibernate.driver");
            String url = properties.getProperty("caties.ctrm.database.url");
            String username = properties.getProperty("caties.ctrm.database.username");
            String password = properties.getProperty("caties.ctrm.database.password");

            logger.debug("Opening database connection at\n" + "url = " + url);

            // Loads the configured driver class so that it can register with DriverManager before
            // getConnection runs.
            Class.forName(driverName);

            connection = DriverManager.getConnection(url, username, password);

            logger.debug("Opened database connection at\n" + "url = " + url);

            // Probes the new connection with a query on DUAL. If the query fails or returns no
            // row, getString throws, and the catch closes the connection and returns null.
            PreparedStatement checkConnectionStmt = connection.prepareStatement("select 'Connection Established' from DUAL");
            try
            {
                ResultSet rs = checkConnectionStmt.executeQuery();
                rs.next();
                logger.debug(rs.getString(1));
            }
            finally
            {
                // Closing the statement also closes its result set, as JDBC specifies.
                checkConnectionStmt.close();
            }
        }
        catch (Exception e)
        {
        	e.printStackTrace();
            logger.fatal("Cannot connect to database server");
            closeConnection(connection);
            connection = null;
        }
        return connection;
    }

    /**
     * Does nothing for null, and ignores any exception from close.
     */
    public void closeConnection(Connection connection)
    {
        if (connection != null)
        {
            try
            {
                connection.close();
                logger.debug("Database connection terminated");
            }
            catch (Exception e)
            {
            }
        }
    }

    /**
     * Logs a column-label header line followed by one line per row, each value followed by ", ".
     * For example, columns id and data with one row 1 and x give "id, data, " and "1, x, ". The
     * cursor ends after the last row, so the set cannot be read again without scrolling.
     */
    public static void writeResultSet(ResultSet rs) throws IOException, SQLException
    {
        StringBuffer sb = new StringBuffer();
        ResultSetMetaData md = rs.getMetaData();

        int count = md.getColumnCount();

        sb.append("\n\n");

        for (int i = 1; i <= count; i++)
        {
            sb.append(md.getColumnLabel(i) + ", ");
        }

        sb.append("\n");

        while (rs.next())
        {
            for (int i = 1; i <= count; i++)
            {
                sb.append(rs.getString(i));
                sb.append(", ");
            }

            sb.append("\n");
        }

        sb.append("\n");
        logger.debug(sb.toString());
    }

    /**
     * Runs the sequence connect, prepareStatement, the bound execute and close against the
     * database in the configured properties. Each step sends a real command through
     * processCommand.
     */
    @SuppressWarnings("unchecked")
	public static void main(String[] args)
    {
        CaTIES_JdbcDriverBridge bridge = new CaTIES_JdbcDriverBridge();

        String connectionUuid = openConnection(bridge);
        
        // If the connect step failed, the UUID is null here, so the later requests fail on the
        // server and come back as errors.
        String preparedStatementUuid = testPreparedStatement(bridge, connectionUuid);
        
        testExecutePreparedStatement(bridge, preparedStatementUuid);
        
        closeConnection(bridge, connectionUuid);
    }

    /**
     * Sends the four-call chain in a single request. The reply holds the result of execute or the
     * first error, and it is logged but not decoded.
     */
    @SuppressWarnings("unchecked")
	private static void testExecutePreparedStatement(CaTIES_JdbcDriverBridge bridge, String preparedStatementUuid)
	{
        String response = "";

        try
        {
            String command = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
            command += "<CaTIES_Command>";
            command += "<Request>";

            CaTIES_RemoteMethodInvocation remoteMethodInvocation = chainMethodsForPreparedStatement(preparedStatementUuid);

            command += CaBIG_LobUtilities.encodeLob(remoteMethodInvocation);
            command += "</Request>";
            command += "</CaTIES_Command>";

            // The hand-built XML is parsed and pretty-printed again, so processCommand receives a
            // well-formed document string.
            SAXBuilder builder = new SAXBuilder();
            Document doc = builder.build(new ByteArrayInputStream(command.getBytes()));
            String requestDocumentAsString = CaTIES_JDomUtils.convertDocumentToString(doc, Format.getPrettyFormat());

            response = bridge.processCommand(requestDocumentAsString);
            logger.debug(response);
            Document responseDocument = CaTIES_JDomUtils.convertXmlToDocument(response);
            Element responseElement = responseDocument.getRootElement().getChild("Response");
            responseElement.getText();
        }
        catch (Exception x)
        {
            x.printStackTrace();
        }
		
	}

	/**
	 * Builds a linked chain of four calls on the same prepared statement. Parameter indices 1 to 3
	 * bind the three placeholders of the insert prepared in testPreparedStatement.
	 */
	@SuppressWarnings("unchecked")
	private static CaTIES_RemoteMethodInvocation chainMethodsForPreparedStatement(String preparedStatementUuid)
	{
	    CaTIES_RemoteMethodInvocation remoteMethodInvocation = new CaTIES_RemoteMethodInvocation();

		// The signature uses int.class, not Integer.class, because getMethod matches setInt(int,
		// int) exactly.
		remoteMethodInvocation.methodName = "setInt";
	    remoteMethodInvocation.methodSignature.add(int.class);
	    remoteMethodInvocation.methodSignature.add(int.class);
	    remoteMethodInvocation.methodParameters.add(new Integer(1));
	    remoteMethodInvocation.methodParameters.add(new Integer(50));
	    remoteMethodInvocation.objectId = preparedStatementUuid;
	    remoteMethodInvocation.returnClass = CaTIES_Null.class;
	
	    remoteMethodInvocation.next = new CaTIES_RemoteMethodInvocation(); 
	    remoteMethodInvocation.next.methodName = "setTimestamp";
	    remoteMethodInvocation.next.methodSignature.add(int.class);
	    remoteMethodInvocation.next.methodSignature.add(Timestamp.class);
	    remoteMethodInvocation.next.methodParameters.add(new Integer(2));
	    Timestamp timeNowStamp = new Timestamp((new Date()).getTime());
	    remoteMethodInvocation.next.methodParameters.add(timeNowStamp);
	    remoteMethodInvocation.next.objectId = preparedStatementUuid;
	    remoteMethodInvocation.next.returnClass = CaTIES_Null.class;
	
	    remoteMethodInvocation.next.next = new CaTIES_RemoteMethodInvocation();
	    remoteMethodInvocation.next.next.methodName = "setString";
	    remoteMethodInvocation.next.next.methodSignature.add(int.class);
	    remoteMethodInvocation.next.next.methodSignature.add(String.class);
	    remoteMethodInvocation.next.next.methodParameters.add(new Integer(3));
	    remoteMethodInvocation.next.next.methodParameters.add("the lazy red fox");
	    remoteMethodInvocation.next.next.objectId = preparedStatementUuid;
	    remoteMethodInvocation.next.next.returnClass = CaTIES_Null.class;
	
		// execute has an empty signature and no parameters, so the lookup finds the no-argument
		// execute.
		remoteMethodInvocation.next.next.next = new CaTIES_RemoteMethodInvocation();
	    remoteMethodInvocation.next.next.next.methodName = "execute";
	    remoteMethodInvocation.next.next.next.objectId = preparedStatementUuid;
	    remoteMethodInvocation.next.next.next.returnClass = CaTIES_Null.class;
	    
		return remoteMethodInvocation;
	}

	/**
	 * prepareStatement returns a Statement, so the server caches it and replies with its UUID. The
	 * reply is decoded here as a String.
	 */
	@SuppressWarnings("unchecked")
	private static String testPreparedStatement(CaTIES_JdbcDriverBridge bridge, String connectionUuid)
    {
        String response = "";
        String remotePreparedStatementUuid = null; 

        try
        {
            String command = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
            command += "<CaTIES_Command>";
            command += "<Request>";

            ArrayList<Serializable> methodParameters = new ArrayList<Serializable>();
            methodParameters.add("insert into example (id,cur_timestamp,data) values (?,?,?)");

            ArrayList<Serializable> methodSignature = new ArrayList<Serializable>();
            methodSignature.add(String.class);

            CaTIES_RemoteMethodInvocation remoteMethodInvocation = new CaTIES_RemoteMethodInvocation();
            
            remoteMethodInvocation.methodName = "prepareStatement";
            remoteMethodInvocation.methodParameters.addAll(methodParameters);
            remoteMethodInvocation.methodSignature.addAll(methodSignature);
            remoteMethodInvocation.objectId = connectionUuid;
            remoteMethodInvocation.returnClass = String.class;

            command += CaBIG_LobUtilities.encodeLob(remoteMethodInvocation);
            command += "</Request>";
            command += "</CaTIES_Command>";

            SAXBuilder builder = new SAXBuilder();
            Document doc = builder.build(new ByteArrayInputStream(command.getBytes()));
            String requestDocumentAsString = CaTIES_JDomUtils.convertDocumentToString(doc, Format.getPrettyFormat());

            response = bridge.processCommand(requestDocumentAsString);
            logger.debug(response);
            Document responseDocument = CaTIES_JDomUtils.convertXmlToDocument(response);
            Element responseElement = responseDocument.getRootElement().getChild("Response");
            String responsePayLoad = responseElement.getText();
            // Returns null if the reply decodes to something other than a String, because the
            // ClassCastException is caught below.
            remotePreparedStatementUuid = (String) CaBIG_LobUtilities.decodeLob(responsePayLoad.getBytes());

            logger.debug("Remote PreparedStatement uuid is " + remotePreparedStatementUuid);
        }
        catch (Exception x)
        {
            x.printStackTrace();
        }
        
        return remotePreparedStatementUuid;
    }

    /**
     * Closing the connection through the bridge removes its map entry and the entry of the
     * statement prepared on it.
     */
    private static void closeConnection(CaTIES_JdbcDriverBridge bridge, String connectionUuid)
    {
        String response = "";

        try
        {
            SAXBuilder builder = new SAXBuilder();

            String command = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
            command += "<CaTIES_Command>";
            command += "<Request>";

            CaTIES_RemoteMethodInvocation remoteMethodInvocation = new CaTIES_RemoteMethodInvocation();

            remoteMethodInvocation.methodName = "close";
            remoteMethodInvocation.objectId = connectionUuid;
            remoteMethodInvocation.returnClass = CaTIES_Null.class;

            command += CaBIG_LobUtilities.encodeLob(remoteMethodInvocation);
            command += "</Request>";
            command += "</CaTIES_Command>";

            Document doc = builder.build(new ByteArrayInputStream(command.getBytes()));
            String requestDocumentAsString = CaTIES_JDomUtils.convertDocumentToString(doc, Format.getPrettyFormat());

            response = bridge.processCommand(requestDocumentAsString);
            logger.debug(response);
        }
        catch (Exception x)
        {
            x.printStackTrace();
        }
    }


    /**
     * Asks the server to open a connection and returns its UUID handle, or null if any step
     * throws.
     */
    @SuppressWarnings("unchecked")
	private static String openConnection(CaTIES_JdbcDriverBridge bridge)
    {
        SAXBuilder builder = new SAXBuilder();
        String response = "";
        String remoteConnectionUuid = null; 
        
        try
        {
            String command = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>";
            command += "<CaTIES_Command>";
            command += "<Request>";

            ArrayList<Serializable> methodParameters = new ArrayList<Serializable>();
            // The server does not read these connect parameters. They are sent only to give the
            // call its String and Properties shape.
            methodParameters.add("");
            methodParameters.add(new Properties());

            ArrayList<Serializable> methodSignature = new ArrayList<Serializable>();
            methodSignature.add(String.class);
            methodSignature.add(Properties.class);

            CaTIES_RemoteMethodInvocation remoteMethodInvocation = new CaTIES_RemoteMethodInvocation();
            
            remoteMethodInvocation.methodName = "connect";
            remoteMethodInvocation.methodParameters.addAll(methodParameters);
            remoteMethodInvocation.methodSignature.addAll(methodSignature);
            // The objectId "Driver" combined with the method name "connect" is what selects the
            // connect path in processRemoteMethodInvocation.
            remoteMethodInvocation.objectId = "Driver";
            remoteMethodInvocation.returnClass = String.class;

            command += CaBIG_LobUtilities.encodeLob(remoteMethodInvocation);
            command += "</Request>";
            command += "</CaTIES_Command>";

            Document doc = builder.build(new ByteArrayInputStream(command.getBytes()));
            String requestDocumentAsString = CaTIES_JDomUtils.convertDocumentToString(doc, Format.getPrettyFormat());

            response = bridge.processCommand(requestDocumentAsString);
            logger.debug(response);
            Document responseDocument = CaTIES_JDomUtils.convertXmlToDocument(response);
            Element responseElement = responseDocument.getRootElement().getChild("Response");
            String responsePayLoad = responseElement.getText();
            remoteConnectionUuid = (String) CaBIG_LobUtilities.decodeLob(responsePayLoad.getBytes());

            logger.debug("Remote connection uuid is " + remoteConnectionUuid);
        }
        catch (Exception x)
        {
            x.printStackTrace();
        }
        
        return remoteConnectionUuid;
    }

}
