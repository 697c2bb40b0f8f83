package edu.jalvanex.opi.caBIG.caTIES.installer;

import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.administration.SaveOrderItem;
import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.administration.UpdateDpa;
import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.administration.UpdateRole;
import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.jdbc.CaTIES_JdbcDriverBridge;
import edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.registration.CaTIES_Registrar;

import java.util.Arrays;
import java.util.List;

/**
 * The command processors each dispatcher service of a node carries
 * (caties.command.processor.<n> in its Activity...ServicesDispatcher.properties).
 */
public class InstallerConstants {

	private static final List<Class> ADMINISTRATOR = Arrays.<Class> asList(CaTIES_JdbcDriverBridge.class,
			UpdateRole.class, UpdateDpa.class, SaveOrderItem.class);
	private static final List<Class> USER = Arrays.<Class> asList(CaTIES_JdbcDriverBridge.class);
	private static final List<Class> ANONYMOUS = Arrays.<Class> asList(CaTIES_Registrar.class);

	/**
	 * The processors for a dispatcher file, public (tomcatPub) or private (tomcatPvt); null when
	 * that side has no such service. Prod and Test files carry the same processors.
	 */
	public static List<Class> getCommandProcessorsForService(String fileName, boolean isPrivate) {
		String service = fileName.replaceFirst("^Activity(Prod|Test)", "").replace("ServicesDispatcher.properties", "");
		if (service.equals("Administrator"))
			return ADMINISTRATOR;
		if (isPrivate)
			return service.equals("HonestBroker") ? USER : null;
		if (service.equals("AnonymousEncrypted") || service.equals("AnonymousUnEncrypted"))
			return ANONYMOUS;
		if (service.equals("PreliminaryUser") || service.equals("Researcher") || service.equals("User"))
			return USER;
		return null;
	}
}
