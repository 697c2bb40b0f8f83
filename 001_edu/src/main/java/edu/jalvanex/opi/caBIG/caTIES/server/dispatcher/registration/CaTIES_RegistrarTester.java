/*
 * Test driver for CaTIES_Registrar. It supplies a sample spoke organization as the request payload
 * and a registrar configured for a MySQL CTRM database. main runs the inherited test() and prints
 * whether it passed.
 */
package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.registration;

import edu.jalvanex.opi.caBIG.caTIES.database.DummyCommDataCreator;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.UserImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.UserKeyImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.comm.UserOrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.installer.task.CaTIES_InstallationTaskSetUpOrganization;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_UserOrganizationImpl;
import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.CaTIES_CommandProcessor;
import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.test.CaTIES_CommandProcessorTester;

import gov.nih.nci.cagrid.gridca.common.KeyUtil;

import java.security.KeyPair;

public class CaTIES_RegistrarTester extends CaTIES_CommandProcessorTester
{
	public CaTIES_RegistrarTester()
	{
	}
	public static void main(String[] args)
	{
		CaTIES_RegistrarTester tester = new CaTIES_RegistrarTester();
		if( tester.test() )
				System.out.println("Test Successful");
		else
				System.err.println("Test Failed");
	}
	@Override
	public Object getPayloadObject() 
	{
		OrganizationImpl spokeOrg = new OrganizationImpl();
		spokeOrg.setName("Sample Org");
		spokeOrg.setAbbreviationName("SMPL");
		// The registrar accepts this payload only if the CTRM database already holds an
		// organization with abbreviation SMPL, no users, and this same uuid.
		spokeOrg.setUuid("342bcd5e-fa19-4bec-910d-ffce861b4894");

		KeyPair spokeOrgKeyPair = null;
		
		try 
		{
			
			// A new 1024-bit RSA key pair is generated on each run. Only its public key goes into
			// the payload, and the registrar signs that key.
			spokeOrgKeyPair = KeyUtil.generateRSAKeyPair1024();
			
		} catch (Exception e) {
			e.printStackTrace();
		} 
		
		spokeOrg.setPublicKey(spokeOrgKeyPair.getPublic());
		UserImpl admin = DummyCommDataCreator.createDummyUser();
		
		UserKeyImpl key = new UserKeyImpl();
		key.setPassword("<PASSWORD>");
		admin.setUserKey(key);
		
		CaTIES_InstallationTaskSetUpOrganization.buildAdministrator(admin, spokeOrg);
		
		// A second dummy user is linked with the administrator role. The registrar checks only the
		// user of whichever link the collection's toArray() yields first.
		UserOrganizationImpl uo = new UserOrganizationImpl();
		uo.setRole(CaTIES_UserOrganizationImpl.ROLE_ADMINISTRATOR);
		
		UserImpl u = DummyCommDataCreator.createDummyUser();
		u.addUserOrganization(uo);
		spokeOrg.addUserOrganization(uo);
		
		return spokeOrg;
	}
	@Override
	public CaTIES_CommandProcessor getCommandProcessorToBeTested() 
	{
		CaTIES_Registrar cmd = new CaTIES_Registrar();
		
		// Each database setting can be overridden by a system property of the same name. The
		// driver and dialect are fixed to MySQL.
		cmd.setProperty("caties.ctrm.database.url", 
				System.getProperty("caties.ctrm.database.url", "jdbc:mysql://db.example:3306/ties_ctrm_hub"));
		cmd.setProperty("caties.ctrm.database.username", System.getProperty("caties.ctrm.database.username", "ties"));
		cmd.setProperty("caties.ctrm.database.password", System.getProperty("caties.ctrm.database.password", "<DB_PASSWORD>"));
		cmd.setProperty("caties.hibernate.driver", "com.mysql.jdbc.Driver");
		cmd.setProperty("caties.hibernate.dialect", "org.hibernate.dialect.MySQLDialect");
		
		return cmd;
	}
	@Override
	protected void processResponse( Object responseObj )
	{
		super.processResponse( responseObj );		
	}
}
