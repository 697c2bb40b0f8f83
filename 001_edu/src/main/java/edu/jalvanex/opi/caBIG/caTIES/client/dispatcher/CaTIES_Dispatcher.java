/*
 * Sends XML commands to a remote dispatcher activity through an OGSA-DAI data request execution
 * resource and keeps the decoded reply. The constructors derive the service, resource and activity
 * identifiers from a service name and a production flag. connect builds the resource, applies the
 * security settings and sends a "new" command, with up to three attempts. Every later call changes
 * the shared commandWrapper document (its action attribute and any Request children) and passes it
 * to transmitCommand. That method runs a two-activity pipeline synchronously and replaces
 * commandWrapper with the wrapper carried back in the reply. connect must run first, because
 * commandWrapper stays null until then.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.dispatcher;

import edu.jalvanex.opi.caBIG.caTIES.client.config.ClientConfiguration;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_Error;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_JDomUtils;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_UserImpl;
import edu.jalvanex.opi.caBIG.common.CaBIG_LobUtilities;

import java.io.ByteArrayInputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;
import org.ietf.jgss.GSSCredential;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.Format;

import uk.org.ogsadai.activity.ActivityName;
import uk.org.ogsadai.client.toolkit.DataRequestExecutionResource;
import uk.org.ogsadai.client.toolkit.PipelineWorkflow;
import uk.org.ogsadai.client.toolkit.RequestExecutionType;
import uk.org.ogsadai.client.toolkit.activities.delivery.DeliverToRequestStatus;
import uk.org.ogsadai.client.toolkit.presentation.gt.GTServer;
import uk.org.ogsadai.resource.ResourceID;

public class CaTIES_Dispatcher 
{
	private static final Logger logger = Logger.getLogger( CaTIES_Dispatcher.class );

	/**
	 * Upper bound on tryConnection attempts in connect. The loop sleeps 250 ms after every failed
	 * attempt, including the last one, so three failures add about 750 ms of waiting.
	 */
	private static final int CONST_MAX_NUMBER_OF_CONNECTION_TRIES = 3;

	/**
	 * Used only by processCommandDirectly to parse caller-supplied request strings; the same
	 * builder is reused across calls.
	 */
	private SAXBuilder builder = new SAXBuilder();
	
	/**
	 * Sent on every transmitCommand: a CaTIESCommand root with action and className attributes,
	 * plus any Request children. After each non-empty reply it is replaced by the wrapper that the
	 * server returned.
	 */
	private Document commandWrapper = null;

	/**
	 * Rebuilt on every connection attempt and used to execute every pipeline.
	 */
	private DataRequestExecutionResource dataRequestExecutionResource=null;
	
	private final CaTIES_DispatcherSecurityHelper securityHelper = new CaTIES_DispatcherSecurityHelper();
	
	private String dispatcherUriName=null;
	
	
	private boolean isEncrypted=false;

	private boolean isAnonymousAuthentication=false;

	private String commandProcessorClassName=null;

	/**
	 * The three ids below are defaults that the six-argument constructor and setServiceName
	 * overwrite. The service id becomes the GTServer default service name, and the resource id
	 * becomes the ResourceID that is looked up.
	 */
	private String dataRequestExecutionServiceId = "DataRequestExecutionService";

	private String dataRequestExecutionResourceId = "DataRequestExecutionResource";

	private String activityId = "edu.jalvanex.opi.caBIG.caTIES.activity.CaTIES_DispatcherActivity";

	/**
	 * Decoder for the last non-empty reply. It is set to null on an empty reply, which makes the
	 * status accessors throw.
	 */
	private ResponseDecoder responseDecoder=null;


	/**
	 * Cleared at the start of connect. It is set by transmitCommand on any failure and by connect
	 * when an attempt throws.
	 */
	private Exception lastException;
	
	
	/**
	 * Leaves the default ids and a null dispatcherUriName, so the setters must be called before
	 * connect.
	 */
	public CaTIES_Dispatcher()
	{
	}

	/**
	 * @param serviceName how the dispatcher is identified on the server: CaTIES_Dispatcher, for example.
	 * @param factoryUri the server uri
	 * @param clsName the command processor class name
	 * @param isAnonymousAuthentication whether Anonymous Authentication is used
	 * @param isEncrypted use the encrypted connection to the server
	 * @param isProduction is the server address pointing at production or test
	 */
	public CaTIES_Dispatcher(String serviceName, String factoryUri, String clsName,boolean isAnonymousAuthentication,boolean isEncrypted,boolean isProduction)
	{
		setDispatcherUriName(factoryUri);
		
		// Example: serviceName "Foo" with isProduction true gives "DresProdFooDispatcher",
		// "DrerProdFooDispatcher" and "ActivityProdFooDispatcher".
		setDresID("Dres"+constructFullName(isProduction,serviceName)+"Dispatcher");
		
		setDrerID("Drer"+constructFullName(isProduction,serviceName)+"Dispatcher");
		
		setActivityID( constructActivityID(isProduction,serviceName));
		
		setAnonymousAuthentication(isAnonymousAuthentication);
		
		setEncrypted(isEncrypted);
		
		setCommandProcessorClassName(clsName);
	}

	public Exception getLastException()
	{
		return lastException;
	}

	
	public static String constructActivityID(boolean isProduction, String serviceName) 
	{
		return "Activity"+constructFullName(isProduction, serviceName)+"Dispatcher";
	}
	/**
	 * Adds the prefix "Prod" or "Test"; for example, (false, "X") gives "TestX".
	 */
	public static String constructFullName(boolean isProduction, String serviceName) 
	{
		String prodOrTest="Test";
		
		if(isProduction)
		{
			prodOrTest="Prod";
		}
		
		return prodOrTest+serviceName;
	}

	
	/**
	 * @param serviceName how the dispatcher is identified on the server: CaTIES_Dispatcher, for example.
	 * @param factoryUri
	 * @param clsName
	 * @param cred
	 */
	public CaTIES_Dispatcher(String serviceName, String factoryUri, String clsName,GSSCredential cred)
	{
		// This form always connects as non-anonymous, encrypted and production.
		this(serviceName, factoryUri, clsName, false, true,true);
		
		// The credential is held by securityHelper, and transmitCommand attaches it to the
		// resource whenever it is non-null.
		setGsscred(cred);
	}
	
	
	public boolean connect()
	{
		logger.debug("Connecting to "+dispatcherUriName);

		int maxNumberOfTries=CONST_MAX_NUMBER_OF_CONNECTION_TRIES;
		int connectionTryNumber=0;
		boolean isConnected=false;
		// Cleared so that the failure printed at the end refers only to this call's attempts.
		lastException=null;
		
		while(!isConnected && connectionTryNumber < maxNumberOfTries )
		{
			try
			{
				logger.info("Try "+(connectionTryNumber+1)+"/"+maxNumberOfTries+" to connect to "+dispatcherUriName);
				isConnected=tryConnection();
			}
			catch (Exception ex)
			{
				logger.error(ex.getMessage());

				// When the cause message reports "Connection timed out", the retries stop at once
				// and false is returned, without the stack trace printed below.
				if(	ex.getCause()!=null &&
					ex.getCause().getMessage()!=null &&
					ex.getCause().getMessage().contains("Connection timed out"))
				{
					return false;
				}
				lastException=ex;
				isConnected=false;
			}

			connectionTryNumber++;
			// A failed attempt waits before the next one, and also after the final one before
			// leaving the loop.
			if(!isConnected)
			{
				try 
				{
					Thread.sleep(250);
				}
				catch (InterruptedException e) 
				{
					// An interrupt during the wait ends the retries, and the current result
					// (false) is returned.
					break;
				}
			}
		}
		
		if(!isConnected && lastException!=null)
		{
			lastException.printStackTrace();
		}
		return isConnected;
	}

	
	/**
	 * The steps run in a fixed order: the resource must exist before securityHelper can secure it,
	 * and the wrapper is rebuilt with action "new" just before sending. Each call therefore
	 * discards the previous resource and any Request children. Returns the success status of the
	 * reply, false on an empty reply, or throws.
	 */
	public boolean tryConnection() throws Exception 
	{
		buildDataRequestExecutionResource();

		configureSecurityHelperFromRunTimeEnvironment();
		
		securityHelper.secureDRER(dataRequestExecutionResource  );

		buildNewCommandWrapper();
		
		return transmitCommand();
	}

	private void buildDataRequestExecutionResource() throws MalformedURLException 
	{
		// get default service
		GTServer theService = buildGTServer();
		
		// Set before the lookup below, so the resource is requested from this named service at the
		// configured base URL.
		theService.setDefaultDataRequestExecutionServiceName(dataRequestExecutionServiceId);

		dataRequestExecutionResource  = theService.getDataRequestExecutionResource
												(new ResourceID(dataRequestExecutionResourceId));
	}

	private GTServer buildGTServer() throws MalformedURLException 
	{
		GTServer theService = new GTServer();
		
		theService.setDefaultBaseServicesURL
							(new URL(dispatcherUriName));
		
		return theService;
	}

	private void buildNewCommandWrapper() 
	{
		// A fresh wrapper replaces any previous one, including its Request and TiesUser children.
		commandWrapper = 
			new Document(new Element("CaTIESCommand"));

		commandWrapper.getRootElement().setAttribute("action", "new");
		
		commandWrapper.getRootElement().setAttribute("className", commandProcessorClassName);
	}

	
	/**
	 * When user attempts to log in, the dispatcher should not know what the user is, but 
	 * we can provided logging elements.
	 */
	private void attachUserLoggingInfo(Document command) 
	{
		// transmitCommand calls this on every send, and each call appends another TiesUser element
		// to the root without removing earlier ones.
		Element userE = new Element("TiesUser");
		CaTIES_UserImpl user = 	ClientConfiguration.getCurrentUser();
		
		// With a logged-in user, the element records the name, organization and distinguished
		// name, plus a study and role taken from the distribution protocol assignment when one
		// exists, or otherwise the organization role.
		if(user!=null)
		{
			userE.setAttribute("LastName", user.obj.getLastName());
			userE.setAttribute("FirstName",user.obj.getFirstName());
			
			userE.setAttribute("Organization",
					user.getCurrentUserOrganization().obj.getOrganization().getName());	
			
			userE.setAttribute("DistinguishedName",user.obj.getDistinguishedName());

			if(user.getCurrentDistributionProtocolAssignment()!=null)
			{
				userE.setAttribute("Study", 
						user.getCurrentDistributionProtocolAssignment().obj.getDistributionProtocolOrganization().getDistributionProtocol().getTitle());	

				userE.setAttribute("Role", 
						user.getCurrentDistributionProtocolAssignment().obj.getRole());	
			}
			else
			{
				userE.setAttribute("Role", 
						user.getCurrentUserOrganization().obj.getRole());
			}
		}
		else
		{
			// Without a user, the names record the connection mode; for example, anonymous and
			// encrypted gives LastName "Anonymous" and FirstName "Encrypted".
			String lastName="";
			String firstName="";
			
			if( isAnonymousAuthentication)
			{
				lastName="Anonymous";
			}
			else
			{
				lastName="Non-Anonymous";
			}

			if( isEncrypted)
			{
				firstName="Encrypted";
			}
			else
			{
				firstName="Non-Encrypted";
			}
			userE.setAttribute("LastName", lastName);
			userE.setAttribute("FirstName",firstName);
			
		}
		
		command.getRootElement().addContent(userE);
	}

	private void configureSecurityHelperFromRunTimeEnvironment() 
	{
		// Host authorization is on only when the system property caties.host.authz is "true" in
		// any letter case. A missing property or any other value turns it off.
		if(determineHostAuthorizationFromSystemProperties())
		{
			securityHelper.setHostAuthorization(true);
		}
		else
		{
			securityHelper.setHostAuthorization(false);
		}

		// These two settings are copied from this dispatcher's flags on every attempt, so setter
		// changes take effect at the next connect.
		securityHelper.setAnonymousConnection(isAnonymousAuthentication() );
		securityHelper.setSecureConnection(isEncrypted() );
	
	}

	private boolean determineHostAuthorizationFromSystemProperties() 
	{
		if(System.getProperty("caties.host.authz")!=null && System.getProperty("caties.host.authz").equalsIgnoreCase("true") )
		{
			return true;
		}
		else
		{
			return false;
		}
	}

	
	public boolean disconnect() 
	{
		// Reuses the current wrapper with action "dispose". Any exception is printed and false is
		// returned instead of being thrown.
		commandWrapper.getRootElement().setAttribute("action", "dispose");
		
		try
		{
			return transmitCommand();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return false;
	}

	
	public Element processCommand(String actionAttribute,Object payload) throws Exception
	{
		// The outer action is set to "process", and the caller's action goes on the Request
		// element. The payload is encoded by encodeLob into the element text. The method returns
		// null when transmitCommand returns false (an empty reply or a non-success status).
		commandWrapper.getRootElement().setAttribute("action", "process");

		Element requestElement=generateRequestElement();

		requestElement.setAttribute("action", actionAttribute);

		String encodedPayload=CaBIG_LobUtilities.encodeLob(payload);
		
		requestElement.setText(encodedPayload);

		commandWrapper.getRootElement().addContent(requestElement);
		
		if(!transmitCommand())
		{
			return null;
		}
		
		return this.responseDecoder.getResponseElement();
	}

	
	public String processCommand(String command) throws Exception
	{
		// Only this overload checks the connection. It returns null when there is no response or
		// it has no response element.
		if(commandWrapper==null)
		{
			throw new Exception("Dispatcher not connected. Please call connect, before executing processCommand");
		}
		commandWrapper.getRootElement().setAttribute("action", "process");

		Element requestElement=generateRequestElement();
		
		requestElement.setText(command);

		commandWrapper.getRootElement().addContent(requestElement);
		
		if(!transmitCommand())
		{
			return null;
		}
		
		// transmitCommand returned true, so a reply was decoded and responseDecoder is non-null
		// here.
		Element responseElement=this.responseDecoder.getResponseElement();

		if(responseElement!=null)
		{
			return responseElement.getText();
		}
		else
		{
			return null;
		}
	}


	public Element processCommand(Element requestElement) throws Exception 
	{
		commandWrapper.getRootElement().setAttribute("action", "process");

		// Detaching first lets an element that already belongs to another document be added,
		// because JDOM refuses content that already has a parent.
		requestElement.detach();

		commandWrapper.getRootElement().addContent(requestElement);

		if(!transmitCommand())
		{
			return null;
		}
		
		return this.responseDecoder.getResponseElement();
	}

	public Element processCommand() throws Exception 
	{
		// Sends the wrapper unchanged apart from its action, so it carries whatever children the
		// last reply's wrapper held.
		commandWrapper.getRootElement().setAttribute("action", "process");

		if(!transmitCommand())
		{
			return null;
		}
		
		return this.responseDecoder.getResponseElement();
	}

	
	/**
	 * Parses a whole XML request, copies its first Request child into the wrapper, sends it, and
	 * returns the pretty-printed wrapper held after the exchange. Any exception, including input
	 * with no Request child, is printed and gives null. The send result itself is not checked.
	 */
	public String processCommandDirectly(String requestString) 
	{
		String responseString = null;
		
		try
		{
			// do not resolve external entities in the caller-supplied request
			builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
			builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

			// getBytes uses the platform default charset, so the input is encoded in that charset
			// before parsing.
			Document doc=builder.build(new ByteArrayInputStream(requestString.getBytes()));
			
			Element requestElement=doc.getRootElement().getChild("Request");
			
			commandWrapper.getRootElement().setAttribute("action", "process");

			// A clone is added because the original element still belongs to the parsed document.
			commandWrapper.getRootElement().addContent((Element)requestElement.clone());
			
			transmitCommand();
			
			// This serializes commandWrapper, which after a non-empty reply is the wrapper
			// returned by the server.
			responseString = CaTIES_JDomUtils.convertDocumentToString(commandWrapper,Format.getPrettyFormat());
		}
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return responseString;

	}

	protected boolean transmitCommand() throws Exception 
	{
		// User info is attached before serializing, so the request string includes the TiesUser
		// element.
		attachUserLoggingInfo(commandWrapper);
		
		boolean resultStatus=true;

		String requestString = 
			CaTIES_JDomUtils.convertDocumentToString(commandWrapper, Format.getPrettyFormat());
		
		String responseString = null;
		
		try
		{
			logger.debug("SEND:\n"+
					CaTIES_JDomUtils.convertDocumentToString(commandWrapper, Format.getPrettyFormat()));

			ActivityName activityName = new ActivityName(activityId);

			// A new activity, named by activityId, is built for every send. Its output feeds
			// DeliverToRequestStatus, so the results come back with the request status.
			CaTIES_DispatcherClient dispatcher = 
				new CaTIES_DispatcherClient(activityName);

			dispatcher.addInput(requestString);

			DeliverToRequestStatus deliverToRequestStatus = 
				new DeliverToRequestStatus();
			
			deliverToRequestStatus.connectInput(dispatcher.getOutput());

			PipelineWorkflow pipeline = new PipelineWorkflow();
			
			pipeline.add(dispatcher);
			
			pipeline.add(deliverToRequestStatus);
			
			if(securityHelper.getGsscred()!=null)
			{
				dataRequestExecutionResource.addServerCommsProperty(
				        "18", securityHelper.getGsscred());
			}

			// The call is synchronous, so the dispatcher's output can be read as soon as it
			// returns.
			dataRequestExecutionResource.execute
						(pipeline, RequestExecutionType.SYNCHRONOUS);

			// Only the first output value is read as the reply.
			if (dispatcher.hasNextOutput()) 
			{
				responseString = dispatcher.nextOutput();
			}

			// On an empty reply there is no response to read, and the request unanswered is taken
			// out of the commandWrapper, so that the next command is sent alone.
			if(responseString==null || responseString.length()==0 )
			{
				logger.fatal("NO RESPONSE FROM DISPATCHER.");      
				responseDecoder=null;
				commandWrapper.getRootElement().removeChildren("Request");
				resultStatus=false;
				return resultStatus;
			}

			responseDecoder = new ResponseDecoder(responseString);
			// Later commands build on the wrapper the server returned rather than on the one that
			// was sent.
			commandWrapper=responseDecoder.getCommandWrapper();
			
			// On an error status, an exception carried by a CaTIES_Error is rethrown. Any other
			// response object causes an exception that names its class.
			if( responseDecoder.responseStatusIsError() )
			{
				Object o=responseDecoder.getResponseObject();
				if(o instanceof CaTIES_Error)
				{
					CaTIES_Error caTIES_Error=(CaTIES_Error)o;
					
					Exception x=caTIES_Error.getException();
					
					throw x;
				}
				else
				{
					throw new Exception("Unknown object returned:"+o.getClass().getName() );
				}
			}
			
			return wasCommandSuccessfull();
		}
		catch (Exception e) 
		{
			// Every failure is logged, recorded in lastException and rethrown, so callers of
			// transmitCommand still see it.
			logger.error(e.getMessage());
			lastException=e;
			resultStatus=false;
			throw e;
		}
	}

	
	
	public String getDresID() {
		return dataRequestExecutionServiceId;
	}

	public void setDresID(String dresID) {
		this.dataRequestExecutionServiceId = dresID;
	} 
	
	public String getDrerID() {
		return dataRequestExecutionResourceId;
	}

	/**
	 * Uses the name exactly as given, with no Prod or Test prefix; for example, "X" gives
	 * "DresXDispatcher", "DrerXDispatcher" and "ActivityXDispatcher".
	 */
	public void setServiceName(String serviceName) 
	{
		setDresID("Dres"+serviceName+"Dispatcher");
		
		setDrerID("Drer"+serviceName+"Dispatcher");

		setActivityID("Activity"+serviceName+"Dispatcher");

	}

	public void setDrerID(String drerID) {
		this.dataRequestExecutionResourceId = drerID;
	}

	public String getActivityID() {
		return activityId;
	}

	public void setActivityID(String activityID) {
		this.activityId = activityID;
	}

	public String getCommandProcessorClassName() {
		return commandProcessorClassName;
	}

	public void setCommandProcessorClassName(String commandProcessorClassName) 
	{
		this.commandProcessorClassName = commandProcessorClassName;
	}

	public String getDispatcherUriName() {
		return dispatcherUriName;
	}

	public void setDispatcherUriName(String serviceUrl) 
	{
		this.dispatcherUriName = serviceUrl;
	}


	public boolean isEncrypted() {
		return isEncrypted;
	}

	public void setEncrypted(boolean isEncrypted) {
		this.isEncrypted = isEncrypted;
	}

	public Document getCommandWrapper() {
		return commandWrapper;
	}

	public void setCommandWrapper(Document commandWrapper) {
		this.commandWrapper = commandWrapper;
	}

	public boolean isAnonymousAuthentication() {
		return isAnonymousAuthentication;
	}

	public void setAnonymousAuthentication(boolean isAnonymousAuthentication) {
		this.isAnonymousAuthentication = isAnonymousAuthentication;
	}

	public GSSCredential getGsscred() {
		return securityHelper.getGsscred();
	}

	public void setGsscred(GSSCredential gsscred) {
		securityHelper.setGsscred(gsscred);
	}


	
	/**
	 * Returns an empty Request element; callers set its action and text before adding it to the
	 * wrapper.
	 */
	static public Element generateRequestElement() 
	{
		return new Element("Request");
	}

	
	/**
	 * These accessors throw until a first reply has been decoded, and after an empty reply.
	 */
	public boolean responseStatusIsError() throws Exception
	{
		// Each reply accessor below needs a decoded reply and throws while responseDecoder is
		// null.
		if(responseDecoder==null)
		{
			throw new Exception("Command not yet dispatched");
		}
		
		return this.responseDecoder.responseStatusIsError() ;
	} 

	
	public boolean responseStatusIsUnauthorized() throws Exception
	{
		if(responseDecoder==null)
		{
			throw new Exception("Command not yet dispatched");
		}
		
		return this.responseDecoder.responseStatusIsUnauthorized() ;
	} 

	
	public boolean wasCommandSuccessfull() throws Exception
	{
		if(responseDecoder==null)
		{
			throw new Exception("Command not yet dispatched");
		}
		
		return this.responseDecoder.responseStatusIsSuccess() ;
	} 
	
	public Object getResponseObject() throws Exception
	{
		if(responseDecoder==null)
		{
			throw new Exception("Command not yet dispatched or no response");
		}
		
		return this.responseDecoder.getResponseObject() ;
		
		
	} 

	/**
	 * The version is read from the last decoded reply.
	 */
	public String getRemoteVersion() throws Exception
	{
		if(responseDecoder==null)
		{
			throw new Exception("Command not yet dispatched");
		}
		
		return this.responseDecoder.getServerVersion() ;
	} 

	
}
