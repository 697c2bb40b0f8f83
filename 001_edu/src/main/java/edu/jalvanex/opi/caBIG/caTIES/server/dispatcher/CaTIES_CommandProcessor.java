package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher;

import edu.jalvanex.opi.caBIG.caTIES.client.dispatcher.ResponseDecoder;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_Error;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_JDomUtils;
import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManager;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.ActivityLogImpl;
import edu.jalvanex.opi.caBIG.common.CaBIG_LobUtilities;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.jdom.Document;
import org.jdom.Element;

/**
 * Server side of a dispatcher session: CaTIES_DispatcherActivity makes one per session, by the
 * className the client names, and hands it each command. processCommand takes the command
 * wrapper, gives its Request to processRequestElement and answers with the same wrapper, whose
 * Response holds the encoded result, and whose root carries the status and this server's version
 * for ResponseDecoder.
 */
public abstract class CaTIES_CommandProcessor
{
	private static final Logger logger = Logger.getLogger(CaTIES_CommandProcessor.class);

	/**
	 * The classes that an object graph sent in a request may hold: the program's beans, their JDK
	 * values and public keys.
	 */
	protected static final Pattern GRAPH_CLASSES = Pattern.compile("java\\.(lang|util|math|sql)\\.[^.]+|java\\.security\\.KeyRep(\\$Type)?|edu\\.jalvanex\\.opi\\.caBIG\\.caTIES\\.database\\..+");

	protected Properties properties = new Properties();

	protected CaTIES_DataSourceManager dataSourceManager = null;

	/**
	 * The entities the data source manager maps: the program's own (CLIENT) or the hub's (COMM).
	 */
	protected CaTIES_DataSourceManager.MODE dataSourceMode = CaTIES_DataSourceManager.MODE.CLIENT;

	/**
	 * The settings of that database: <databaseSettings>.url, .username and .password.
	 */
	protected String databaseSettings = "caties.ctrm.database";

	private String propertiesFilePath = null;

	private boolean authorized = false;

	private boolean activityLogging = true;

	/**
	 * The TiesUser element of the command in hand and when it came, for the activity log.
	 */
	private Element userElement = null;

	private Date commandStartTime = null;

	protected abstract Object processRequestElement(Element requestElement) throws Exception;

	public String processCommand(String commandXml)
	{
		Document command = CaTIES_JDomUtils.convertXmlToDocument(commandXml);
		commandStartTime = new Date();
		userElement = command.getRootElement().getChild("TiesUser");
		Element requestElement = command.getRootElement().getChild("Request");
		if (requestElement == null)
		{
			requestElement = new Element("Request");
		}
		if (!authorized)
		{
			logger.error("Unauthorized command to " + getClass().getName());
			return buildReply(command, ResponseDecoder.STATUS_UNAUTHORIZED, new CaTIES_Error(new Exception("Not authorized")));
		}
		try
		{
			return buildReply(command, ResponseDecoder.STATUS_SUCCESS, processRequestElement(requestElement));
		}
		catch (Exception x)
		{
			logger.error("Command to " + getClass().getName() + " failed", x);
			return buildReply(command, ResponseDecoder.STATUS_ERROR, new CaTIES_Error(x));
		}
	}

	/**
	 * The command wrapper without its Request, TiesUser and former Response, with the status,
	 * version and a Response holding the encoded result.
	 */
	public String buildReply(Document command, String status, Object result)
	{
		Element root = command.getRootElement();
		root.removeChildren("Request");
		root.removeChildren("TiesUser");
		root.removeChildren("Response");
		root.setAttribute("status", status);
		root.setAttribute("version", properties.getProperty("caties.application.version", ""));
		Element responseElement = new Element("Response");
		responseElement.setText(CaBIG_LobUtilities.encodeLob(result));
		root.addContent(responseElement);
		return CaTIES_JDomUtils.convertDocumentToString(command, null);
	}

	/**
	 * Releases the data source manager; subclasses that keep more release it too.
	 */
	public void dispose()
	{
		if (dataSourceManager != null)
		{
			dataSourceManager.destroy();
			dataSourceManager = null;
		}
	}

	/**
	 * The data source manager of this processor's database.
	 */
	public CaTIES_DataSourceManager getOrCreateDataSourceManager() throws Exception
	{
		if (dataSourceManager == null)
		{
			dataSourceManager = new CaTIES_DataSourceManager();
			dataSourceManager.setCurrentMode(dataSourceMode);
			dataSourceManager.setHibernateDialect(properties.getProperty("caties.hibernate.dialect"));
			dataSourceManager.setHibernateDriver(properties.getProperty("caties.hibernate.driver"));
			dataSourceManager.setHibernateConnectionUrl(properties.getProperty(databaseSettings + ".url"));
			dataSourceManager.setHibernateUserName(properties.getProperty(databaseSettings + ".username"));
			dataSourceManager.setHibernateUserPassword(properties.getProperty(databaseSettings + ".password"));
		}
		return dataSourceManager;
	}

	/**
	 * Records an activity of the user of the command in hand: in the server's log, and, while
	 * activity logging is on, as an ActivityLogImpl in this processor's database when that maps the
	 * program's own entities.
	 */
	public void logActivity(String activity, String details, boolean isError)
	{
		String text = activity + ": " + details;
		if (isError)
		{
			logger.error(text);
		}
		else
		{
			logger.info(text);
		}
		if (!activityLogging || dataSourceMode != CaTIES_DataSourceManager.MODE.CLIENT)
		{
			return;
		}
		try
		{
			ActivityLogImpl activityLog = new ActivityLogImpl();
			if (userElement != null)
			{
				activityLog.setFirstName(userElement.getAttributeValue("FirstName"));
				activityLog.setLastName(userElement.getAttributeValue("LastName"));
				activityLog.setOrganization(userElement.getAttributeValue("Organization"));
				activityLog.setProtocol(userElement.getAttributeValue("Study"));
				activityLog.setRole(userElement.getAttributeValue("Role"));
				activityLog.setDistinguishedName(userElement.getAttributeValue("DistinguishedName"));
			}
			activityLog.setStartTime(commandStartTime);
			activityLog.setEndTime(new Date());
			activityLog.setActivityText(text);
			Session session = getOrCreateDataSourceManager().getSession();
			Transaction tx = session.beginTransaction();
			session.save(activityLog);
			tx.commit();
		}
		catch (Exception x)
		{
			logger.warn("Activity not logged in the database: " + x.getMessage());
		}
	}

	public void setActivityLogging(boolean activityLogging)
	{
		this.activityLogging = activityLogging;
	}

	public void setAuthorized(boolean authorized)
	{
		this.authorized = authorized;
	}

	public void setProperty(String name, String value)
	{
		properties.setProperty(name, value);
	}

	public void setPropertiesFromSystemProperties()
	{
		properties.putAll(System.getProperties());
	}

	public String getPropertiesFilePath()
	{
		return propertiesFilePath;
	}

	/**
	 * Loads the settings of this processor from the file, over those it has.
	 */
	public void setPropertiesFilePath(String propertiesFilePath)
	{
		this.propertiesFilePath = propertiesFilePath;
		InputStream is = null;
		try
		{
			is = new FileInputStream(propertiesFilePath);
			properties.load(is);
		}
		catch (Exception x)
		{
			logger.error("Cannot load " + propertiesFilePath + ": " + x.getMessage());
		}
		finally
		{
			if (is != null)
			{
				try
				{
					is.close();
				}
				catch (Exception x)
				{
					logger.warn("Cannot close " + propertiesFilePath + ": " + x.getMessage());
				}
			}
		}
	}
}
