/*
 * Registers a spoke organization with the hub. processRequestElement decodes an organization graph
 * from the request text and checks it against a license row already stored in the CTRM database
 * under the same abbreviation. It then replaces that row with a clone of the payload inside one
 * transaction. After commit, the hub's certificate and private key sign the spoke's public key as
 * an intermediate CA; the certificate is stored on the spoke row, written as a PEM file to the
 * security directory, and provisioned into the gridmaps. All steps share the session of the
 * inherited data source manager, which is destroyed when a request ends, and failures come back as
 * a CaTIES_Error result.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.registration;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_CertificateUtils;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_Error;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_GridMapUtils;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_MiddleTierUtils;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_Null;
import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_Utils;
import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManager;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.AddressImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationKeyImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.UserImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.UserKeyImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.UserOrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_UserOrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.CaTIES_CommandProcessor;
import edu.jalvanex.opi.caBIG.common.CaBIG_LobUtilities;
import edu.jalvanex.opi.caBIG.common.CaBIG_UUIdGenerator;

import gov.nih.nci.cagrid.gridca.common.CertUtil;
import gov.nih.nci.cagrid.gridca.common.KeyUtil;

import java.io.File;
import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchProviderException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashSet;
import java.util.TimeZone;

import org.apache.log4j.Logger;
import org.bouncycastle.asn1.x509.X509Name;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Restrictions;
import org.jdom.Element;

public class CaTIES_Registrar extends CaTIES_CommandProcessor
{
	private static final Logger logger = Logger.getLogger(CaTIES_Registrar.class);

	public CaTIES_Registrar()
	{
		// The inherited mode field is set here, before processRequestElement calls
		// getOrCreateDataSourceManager.
		dataSourceMode = CaTIES_DataSourceManager.MODE.COMM;
		logger.debug("Constructed CaTIES_Registrar.");
		logger.debug("PropPath:"+getPropertiesFilePath());
	}

	@Override
	public void dispose()
	{
		logger.debug("Disposing " + this.getClass().getSimpleName());
		super.dispose();
	}
	
	/**
	 * 1) Decode the spoke organization from the payload.
	 * 2) Fetch the matching CTRM spoke organization, throw exception if missing.
	 * 3) Throw exception if that organization already has registered users.
	 * 4) Check that the license key (uuid) matches.
	 * 5) Check that the user name and email of the payload user are not already in use.
	 * 6) Replace the CTRM spoke organization, sign its certificate and update the gridmaps.
	 */
	@Override
	protected Object processRequestElement(org.jdom.Element requestElement) throws Exception
	{
		Object resultObj = new CaTIES_Null();
		
		try
		{
			/**
			 * Fetch Spoke Org as designed by the payload
			 * Verify we know about the CTRM Org we are dealing with
			 * Check if there exists already a CaTIES registered Org
			 * 	if registered fail
			 * Else register the organization and sign it's certificate.
			 */
			OrganizationImpl spokeOrg = (OrganizationImpl) 
				CaBIG_LobUtilities.decodeLob( requestElement.getText().getBytes(), GRAPH_CLASSES );
		
					// Only the first element of the user-organization collection is examined, and
					// its user supplies the username and email checked below. An empty collection
					// makes toArray()[0] throw ArrayIndexOutOfBoundsException, which the catch
					// below turns into a CaTIES_Error.
					UserOrganizationImpl uo = (UserOrganizationImpl) 
					spokeOrg.getUserOrganizationCollection().toArray()[0];					
					UserImpl user = uo.getUser();

			logger.debug("Checking organization " + spokeOrg.getAbbreviationName());
			
			// The manager must exist before bootStrapHubOrg and every lookup below, since they all
			// use its session.
			this.getOrCreateDataSourceManager();
			// Ensures a HUB organization row exists. On an empty database this loads the hub
			// certificate and key from disk, and throws IllegalStateException if that fails.
			this.bootStrapHubOrg();

			OrganizationImpl ctrmSpokeOrg = fetchCTRMSpokeOrg(spokeOrg);
			
			// A null result means no organization row exists for this abbreviation, which the
			// message reports as a missing license.
			if (ctrmSpokeOrg == null)
			{
				throw new Exception("No license has yet been generated for <ORGABBR>. Contact TCRN helpdesk at helpdesk@registry.example. to request a license."
						 .replaceFirst("<ORGABBR>", spokeOrg.getAbbreviationName()));
			}
			
			/* Only the first spoke org with the same abbreviationname should ever be activated */
			if (!ctrmSpokeOrg.getUserOrganizationCollection().isEmpty())
			{
				throw new Exception("An organization with the name <ORGABBR> has already been registered."
						 		  		.replaceFirst("<ORGABBR>", spokeOrg.getAbbreviationName()));
			}
		
			// The uuids are compared with equals on the stored row's value, so a null stored uuid
			// throws NullPointerException, which is reported as an error.
			if (!ctrmSpokeOrg.getUuid().equals(spokeOrg.getUuid()))
			{
				throw new Exception("The license key provided does not match the registered license key for <ORGABBR>"
								   .replaceFirst("<ORGABBR>", spokeOrg.getAbbreviationName()) );
			}
			
			// The username match is exact, via Restrictions.eq on the username property.
			if (!isUsernameAvailable(user.getUsername()))
			{
				throw new Exception("The username is already being used. Please select another username.");
			}
			
			// isEmailAlreadyRegistered returns false when some AddressImpl row already holds this
			// email, so that is the case that throws here.
			if(!isEmailAlreadyRegistered(user.getAddress().getEmailAddress()))
			{
				throw new Exception("The email address is already registered for another user. Please provide another email address.");
			}
			
			logger.debug("Registering organization " + spokeOrg.getAbbreviationName());
			
			// The hub is fetched before the transaction starts. It is present because
			// bootStrapHubOrg ran above.
			OrganizationImpl spiritHubOrg = fetchHubOrg(dataSourceManager.getSession());
			
			// Deleting the license row and saving the clone share this transaction, so they commit
			// together.
			Transaction tx = dataSourceManager.getSession().beginTransaction();
			
			deleteOldSpokeOrg(spiritHubOrg, ctrmSpokeOrg );
			// The stored license uuid is passed on. The check above already made it equal to the
			// payload's uuid.
			addSpokeToDatabase( spiritHubOrg, spokeOrg, ctrmSpokeOrg.getUuid() );
			
			tx.commit();

            // Signing runs after commit, so its lookup by abbreviation finds the saved clone
            // rather than the deleted license row.
            resultObj = signCertAndUpdateGridmaps( spokeOrg );
			this.logActivity("Registered Organization", spokeOrg.getName(), false);
			// The manager is destroyed here on success and in the catch on failure, so it is
			// released on both paths.
			this.dataSourceManager.destroy();
		}
		catch (Exception x)
		{
			if( this.dataSourceManager != null )
			{
				this.dataSourceManager.destroy();
			}
			
			x.printStackTrace();
			
			// Any exception, including the validation failures above with their messages, is
			// returned as a CaTIES_Error result rather than rethrown.
			resultObj = new CaTIES_Error(x);
		}
		return resultObj;
	}

	/**
	 * Returns true only when no UserImpl row has exactly this username. Each call runs a fresh
	 * query on the current session.
	 */
	public boolean isUsernameAvailable(String username)
	{
		//look up the username in the database
		Criteria c = dataSourceManager.getSession().createCriteria(UserImpl.class);
		c.add(Restrictions.eq("username", username));
		if ( c.list().size() == 0 )
		{
			return true;
		}
		return false;
	}
	
	// Returns true when the email address is not yet used by any address
	public boolean isEmailAlreadyRegistered(String email)
	{
		Criteria c = dataSourceManager.getSession().createCriteria(AddressImpl.class);
		c.add(Restrictions.eq("emailAddress", email));
		
		if ( c.list().size() == 0 )
		{
			return true;
		}
		
		return false;
	}

	/**
	 * Looks up the stored organization whose abbreviation equals the payload's.
	 * processRequestElement treats a null result as no license.
	 */
	public OrganizationImpl fetchCTRMSpokeOrg(OrganizationImpl spokeOrg)
	{
		//look up by the abbreviated name
		OrganizationImpl cachedSpokeOrg = 
			CaTIES_MiddleTierUtils.fetchOrg( dataSourceManager.getSession(), 
										spokeOrg.getAbbreviationName() );

		return cachedSpokeOrg;
			
	}
	
	/**
	 * The license row is removed from the hub's organization collection and its parent is cleared
	 * before the delete. This keeps the hub, which addSpokeToDatabase saves later in the same
	 * transaction, from still referencing the deleted row.
	 */
	private void deleteOldSpokeOrg(OrganizationImpl hubOrg, OrganizationImpl ctrmSpokeOrg )
	{
		hubOrg.getOrganizationCollection().remove( ctrmSpokeOrg );
		ctrmSpokeOrg.setParentOrganization(null);
		
		Session session = this.dataSourceManager.getSession();
		session.delete(ctrmSpokeOrg);		
	}

	/**
	 * Saves a clone of the payload graph under the hub rather than the decoded payload itself,
	 * with the organization key cleared and the license uuid set. Each cloned user's key is nulled
	 * before saving. Users are saved first, then the clone, then the hub, whose organization
	 * collection now contains the clone.
	 */
	private void addSpokeToDatabase(OrganizationImpl hubOrg, OrganizationImpl spokeOrg, String uuid) 
	{
		Session session = dataSourceManager.getSession();
		
		OrganizationImpl cloneSpokeOrg = CaTIES_Utils.cloneOrgGraph(spokeOrg);
		logger.debug("\n\nsaveSpokeToHubOrg (clone spokeOrg): ");
		
		hubOrg.addOrganization(cloneSpokeOrg);
		cloneSpokeOrg.setOrganizationKey(null);
		cloneSpokeOrg.setUuid(uuid);

		displayOrg(cloneSpokeOrg);
		
		for( UserOrganizationImpl userOrg : cloneSpokeOrg.getUserOrganizationCollection() )
		{
			UserImpl user = userOrg.getUser();
			user.setUserKey(null);
			CaTIES_Utils.nullSafeSaveOrUpdate(session, user);
		}
		
		CaTIES_Utils.nullSafeSaveOrUpdate( session, cloneSpokeOrg );
		CaTIES_Utils.nullSafeSaveOrUpdate( session, hubOrg );
	}
	
	
	/**
	 * Re-reads the hub and the saved spoke from the session, then signs and stores the spoke
	 * certificate and updates the gridmaps. It returns the hub built by prepReturnPayload as the
	 * request result. The X509 name and public key used for signing come from the payload
	 * organization, not from the stored one.
	 */
	private Object signCertAndUpdateGridmaps(
			OrganizationImpl payloadSpokeOrg) throws Exception 
	{
		Object resultObj = null;
		
		OrganizationImpl spiritHubOrg = fetchHubOrg(dataSourceManager.getSession());
		OrganizationImpl spokeOrgLocal = CaTIES_MiddleTierUtils.fetchOrg( 
								dataSourceManager.getSession(), 
								payloadSpokeOrg.getAbbreviationName() );

		signAndSaveSpokeCert( payloadSpokeOrg, 
							   spiritHubOrg,
							   spokeOrgLocal );
		
		updateHubGridmaps( spokeOrgLocal );
		resultObj = prepReturnPayload( spiritHubOrg, spokeOrgLocal );
		
		return resultObj;
	}
	/**
	 * Strips the hub of its address, members, children and key, then attaches a clone of the saved
	 * spoke. The response is therefore a hub whose only child is the registered spoke.
	 */
	private Object prepReturnPayload(OrganizationImpl spiritHubOrg, 
									OrganizationImpl spokeOrgLocal) 
	{
		deIdentifySpiritHub(spiritHubOrg);
		logger.debug("DeIdentified Hub Org.");
		
		OrganizationImpl responseSpokeOrg = CaTIES_Utils.cloneOrgGraph( spokeOrgLocal );
		logger.debug("Cloned spokeOrg");

		spiritHubOrg.addOrganization(responseSpokeOrg);
		logger.debug("Linked Hub to result");
		
		return spiritHubOrg;
	}

	private void updateHubGridmaps(OrganizationImpl spokeOrgLocal) 
	{
		// The gridmap root is the absolute security directory path with a trailing File.separator
		// appended.
		String gridMapRootDirectory =
			 CaTIES_MiddleTierUtils.fetchSecurityDirectory( this.getPropertiesFilePath() ).getAbsolutePath()
			 + File.separator;
		
		logger.debug("Writing to gridmap directory " + gridMapRootDirectory );
			 
		CaTIES_GridMapUtils.provisionOrganizationToGridmaps
			(gridMapRootDirectory, properties, spokeOrgLocal);
	}

	/**
	 * A null certificate means createSpokeAsIntermediateCa failed and swallowed the cause, so this
	 * method throws instead. On success, the certificate is injected into the persisted spoke,
	 * saved, and written as a PEM file. The saveOrUpdate here runs after the registration
	 * transaction has already committed.
	 */
	public void signAndSaveSpokeCert(
			OrganizationImpl payloadSpokeOrg, 
			OrganizationImpl spiritHubOrg, 
			OrganizationImpl spokeOrgLocal) 
		throws Exception
	{		
		X509Certificate cert = createSpokeAsIntermediateCa(payloadSpokeOrg, spiritHubOrg);
		logger.debug("Finished signing Intermediate CA");
		
		if (cert != null )
		{
			spokeOrgLocal.injectX509Certificate( cert );

			dataSourceManager.getSession().saveOrUpdate(spokeOrgLocal);
			writeSpokeOrgCertificateToGridSecurity( spokeOrgLocal );
		}
		else
		{
			throw new Exception("FATAL failed to get X509Certificate from spirtHubOrg.");
		}			
	}
	
	private Object evictAndDeIdentifyPayLoadObjs(OrganizationImpl cachedSpokeOrg)
	{
		Object resultObj = null;

		ArrayList<Object> excludeObjs = new ArrayList<Object>();
		excludeObjs.add( cachedSpokeOrg.getParentOrganization() );
		OrganizationImpl spokeClone = CaTIES_Utils.cloneOrgGraph(cachedSpokeOrg,excludeObjs);
		OrganizationImpl hubClone   = cachedSpokeOrg.getParentOrganization();
		this.dataSourceManager.getSession().evict(hubClone);
		
		deIdentifySpiritHub(hubClone);
		hubClone.addOrganization(spokeClone);
		
		resultObj = hubClone;
		
		return resultObj;
	}


	
	/**
	 * Changes the passed object in place. It replaces the address, both collections and the key
	 * with empty values, so the hub returned to the caller carries no address, members, child
	 * organizations or private key.
	 */
	private void deIdentifySpiritHub(OrganizationImpl org)
	{
		//obscure the hub's address, members and key from the API
		org.setAddress(null);
		org.setOrganizationCollection( new HashSet<>() );
		org.setUserOrganizationCollection( new HashSet<>() );
		org.setOrganizationKey(new OrganizationKeyImpl());
	}
	
	/**
	 * Builds and saves the hub only when fetchHubOrg finds no HUB row, so on a given database this
	 * happens once. cloneAndSaveOrgGraph stores a copy of the new graph.
	 */
	private void bootStrapHubOrg() 
	{
		OrganizationImpl spiritHubOrg = fetchHubOrg(dataSourceManager.getSession());
		
		if (spiritHubOrg == null) 
		{
			OrganizationImpl newHubOrg = bootStrapHubOrganization();
			
			CaTIES_Utils.cloneAndSaveOrgGraph(dataSourceManager.getSession(), newHubOrg);
		}
	}
	

	private void writeSpokeOrgCertificateToGridSecurity(OrganizationImpl spokeOrg) 
	{
		// Example: abbreviation "SMPL" gives "smpl-cert.pem".
		String certFilename = spokeOrg.getAbbreviationName().toLowerCase() + "-cert.pem";
		String securityDirectoryPath =
			CaTIES_MiddleTierUtils.fetchSecurityDirectory(getPropertiesFilePath()).getAbsolutePath();
		
		// File.getName keeps only the last path segment. An abbreviation containing a separator
		// therefore fails here: "a/b" gives "a/b-cert.pem", whose name is "b-cert.pem", and the
		// exception is thrown before any file is written.
		if (!new File(securityDirectoryPath, certFilename).getName().equals(certFilename))
		{
			throw new IllegalArgumentException("Invalid organization abbreviation for certificate file name: "
					+ spokeOrg.getAbbreviationName());
		}
		
		CaTIES_CertificateUtils.writeCertificateToDirectory(
					spokeOrg,
					securityDirectoryPath,
					certFilename);

		logger.debug("Wrote spoke certificate to hub security.");
	}
	/**
	 * Issues an intermediate-CA certificate for the spoke's name and public key, signed with the
	 * hub's certificate and private key. It is valid from now until 20 calendar years later,
	 * computed in GMT. Every exception is printed and swallowed, so a failure reaches the caller
	 * only as a null return.
	 */
	private X509Certificate createSpokeAsIntermediateCa(OrganizationImpl spokeOrg, OrganizationImpl spiritHubOrg)  
	{
		X509Certificate spokeOrgCert = null;
		
		try 
		{
			Date start = new Date();
			Date end = start;
			
			GregorianCalendar calendar = new GregorianCalendar(TimeZone.getTimeZone("GMT"));
		    calendar.setTime(end);

		    calendar.add(Calendar.YEAR, 20);
		    
		    end = calendar.getTime();
		    
			// sign the spoke's public key with the hub's certificate and private key
			X509Certificate spiritHubCert = spiritHubOrg.fetchX509Certificate();
			OrganizationKeyImpl spiritHubKeyObject = spiritHubOrg.getOrganizationKey();
			PrivateKey spiritHubPrivateKey = spiritHubKeyObject.getPrivateKeyObject();

			X509Name spokeOrgX509Name = spokeOrg.getX509Name();
			PublicKey spokeOrgPublicKey = spokeOrg.getPublicKey();

			if (spiritHubCert == null) 
			{
				logger.error("null hub cert");
			} 
			else if (spiritHubPrivateKey == null) 
			{
				logger.error("null hub pvt key.");
			} 
			else if (spokeOrgPublicKey == null) 
			{
				logger.error("null spoke pub key.");
			}

            spokeOrgCert = CertUtil.generateIntermediateCACertificate(spiritHubCert,
		    										              spiritHubPrivateKey,
										                              spokeOrgX509Name,
										                              start,
										                              end,
										                              spokeOrgPublicKey);	
			
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (NoSuchProviderException e) {
			e.printStackTrace();
		} catch (SignatureException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return spokeOrgCert;
	}
	
	/**
	 * Builds the in-memory hub graph: a HUB organization with fixed contact details and one
	 * administrator joined through a user-organization link. Its IP and port come from the system
	 * properties caties.hub.ip and caties.hub.port, and are null if those are unset. The
	 * certificate and private key are read from hub-cert.pem and hub-key.pem in the security
	 * directory. Any failure, including a missing directory, becomes an IllegalStateException.
	 */
	private OrganizationImpl bootStrapHubOrganization() 
	{
		OrganizationImpl hubOrg = new OrganizationImpl();
		hubOrg.setUuid(CaBIG_UUIdGenerator.getUUID());
		hubOrg.setName("HUB");
		// The abbreviation must stay "HUB", because fetchHubOrg looks the hub up by that value.
		hubOrg.setAbbreviationName("HUB");
		
		String hubServerIp   = System.getProperty("caties.hub.ip");
		String hubServerPort = System.getProperty("caties.hub.port");
		
		hubOrg.setPublicIP(hubServerIp);
		hubOrg.setPublicHTTPPort(hubServerPort);

		hubOrg.setPrivateIP(hubServerIp);
		hubOrg.setPrivateHTTPPort(hubServerPort);

		hubOrg.setAddress(new AddressImpl());
		hubOrg.getAddress().setCity("Springfield");
		hubOrg.getAddress().setCountry("US");
		hubOrg.getAddress().setEmailAddress("hub-admin@hub.example");
		hubOrg.getAddress().setFaxNumber("555-0100");
		hubOrg.getAddress().setPhoneNumber("555-0100");
		hubOrg.getAddress().setState("PA");
		hubOrg.getAddress().setStreet("100 Main Street");
		hubOrg.getAddress().setZipCode("00000");

		hubOrg.setOrganizationKey(new OrganizationKeyImpl());

		UserImpl hubAdmin = new UserImpl();
		hubAdmin.setUuid(CaBIG_UUIdGenerator.getUUID());
		hubAdmin.setUsername("spiritAdmin");
		hubAdmin.setFirstName("spiritAdmin");
		hubAdmin.setLastName("spiritAdmin");
		hubAdmin.setIsLocked(false);
		hubAdmin.setAddress( new AddressImpl() );
		hubAdmin.getAddress().setCity("Springfield");
		hubAdmin.getAddress().setCountry("US");
		hubAdmin.getAddress().setEmailAddress("hub-admin@hub.example");
		hubAdmin.getAddress().setFaxNumber("555-0100");
		hubAdmin.getAddress().setPhoneNumber("555-0100");
		hubAdmin.getAddress().setState("PA");
		hubAdmin.getAddress().setStreet("100 Main Street");
		hubAdmin.getAddress().setZipCode("00000");
		hubAdmin.setUserKey(new UserKeyImpl());
		
		UserOrganizationImpl userOrg = new UserOrganizationImpl();
		userOrg.setUuid(CaBIG_UUIdGenerator.getUUID());
		Date timeNow = new Date();
		userOrg.setStartDate(timeNow);
		// 100L*365L*24L*60L*60L*1000L = 3,153,600,000,000 ms, which is 100 years of 365 days. The
		// L suffixes keep the product in long, where it fits; in int it would overflow.
		userOrg.setEndDate(new Date(timeNow.getTime() + 100L*365L*24L*60L*60L*1000L));
		userOrg.setRole(CaTIES_UserOrganizationImpl.ROLE_ADMINISTRATOR);
		
		hubOrg.addUserOrganization(userOrg);
		hubAdmin.addUserOrganization(userOrg);
		hubAdmin.setUserKey(new UserKeyImpl());		
		
		try 
		{
			File securityDirectory = CaTIES_MiddleTierUtils.fetchSecurityDirectory( this.getPropertiesFilePath() );
			
			if( securityDirectory.exists() && securityDirectory.isDirectory() )
			{
				String spiritCertFilePath = 
					securityDirectory.getAbsolutePath() + File.separator + "hub-cert.pem";
				
				hubOrg.injectX509Certificate(
						CertUtil.loadCertificate(new File(spiritCertFilePath)));

				String spiritKeyFilePath = 
					securityDirectory.getAbsolutePath() + File.separator + "hub-key.pem";

				PrivateKey hubKey = KeyUtil.loadPrivateKey(new File(spiritKeyFilePath), null); 
				// The loaded key is re-encoded as a string for storage on the organization key.
				// The cast selects the overload that takes a String password, which is passed as
				// null.
				String hubKeyAsString = KeyUtil.writePrivateKey(hubKey, (String)null);
				
				hubOrg.getOrganizationKey().setPrivateKey(hubKeyAsString);
				
				// secureSpiritUser runs only after the hub certificate and private key are in
				// place on hubOrg.
				CaTIES_CertificateUtils.secureSpiritUser(hubAdmin, hubOrg);
			}
			else
			{
				throw new IOException("No security folder " + securityDirectory.getAbsolutePath());
			}
			
		} 
		catch (Exception e1) 
		{
			e1.printStackTrace();
			logger.error(e1.getMessage());
			throw new IllegalStateException("Unable to load hub certificate or private key.", e1);
		}
		return hubOrg;
	}
	
	/**
	 * Returns the organization with abbreviation "HUB", or null when none is stored. The key is
	 * read only so it can be logged.
	 */
	private OrganizationImpl fetchHubOrg(Session session)
	{
		OrganizationImpl hubOrg = null;
		OrganizationKeyImpl hubOrgKey = null;
		
		hubOrg = CaTIES_MiddleTierUtils.fetchOrg(session, "HUB");
		
		if (hubOrg != null)
		{
			hubOrgKey = hubOrg.getOrganizationKey();
			logger.debug(hubOrgKey);
		}
		return hubOrg;
	}
	
	/**
	 * Debug-logs an organization graph. A user's certificate is logged only when that user has a
	 * key with a non-null private key.
	 */
	private void displayOrg(OrganizationImpl org) 
	{
		logger.debug(org);
		logger.debug(org.getOrganizationKey() == null ? "No Org Key Found" : org.getOrganizationKey());
		logger.debug(org.getAddress());
		
		for (UserOrganizationImpl userOrg : org.getUserOrganizationCollection()) 
		{
			logger.debug(userOrg);
			logger.debug(userOrg.getUser());
			logger.debug(userOrg.getUser().getAddress());
			
			if (userOrg.getUser().getUserKey() != null && userOrg.getUser().getUserKey().getPrivateKey() != null) 
			{
				logger.debug(userOrg.getUser().getCertificate());
				logger.debug("User has a private key.");
			}
		}
	}
	
	/**
	 * Hides an organization and prefixes its abbreviation and each linked user's username and
	 * distinguished name with "OLD-", all in a transaction of its own; a null argument does
	 * nothing. Example: "SMPL" becomes "OLD-SMPL". Each further call adds another prefix.
	 */
	public void disableOldSpokeOrg(OrganizationImpl cachedSpokeOrg)
	{		
		if (cachedSpokeOrg != null)
		{
			Session session = this.dataSourceManager.getSession();
			Transaction tx = session.beginTransaction();
			
			cachedSpokeOrg.setAbbreviationName("OLD-" + cachedSpokeOrg.getAbbreviationName());
			cachedSpokeOrg.setIsVisible(false);
			
			session.saveOrUpdate(cachedSpokeOrg);

			for(UserOrganizationImpl uo : cachedSpokeOrg.getUserOrganizationCollection())
			{
				UserImpl user = uo.getUser();
				user.setUsername	   ( "OLD-" + user.getUsername()	    );
				user.setDistinguishedName("OLD-" + user.getDistinguishedName());
				session.saveOrUpdate(user);
			}
			tx.commit();
		}
	}
}
