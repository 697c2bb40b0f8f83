package edu.jalvanex.opi.caBIG.caTIES.installer;

import java.io.File;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * The values the installer proposes before the user changes them, by settings key.
 */
public class InstallerDefaults {

	private static final Map<String, String> defaults = new HashMap<String, String>();

	static {
		defaults.put("caties.dir", new File(System.getProperty("user.home"), "TIES").getPath());
		defaults.put("installer.tomcat.public.port", "8080");
		defaults.put("installer.tomcat.private.port", "8090");
		// the administrator's temporary password, to be changed at first login
		defaults.put("installer.admin.password", new BigInteger(40, new SecureRandom()).toString(32));
		defaults.put("caties.hl7importer.sleepsize", "60000");
		defaults.put("caties.delimimporter.sleepsize", "60000");
		defaults.put("caties.coder.sleepsize", "60000");
		defaults.put("caties.indexer.sleepsize", "60000");
		defaults.put("caties.deid.classname", "edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DeID.CaTIES_DeIDClient");
		defaults.put("caties.deid.batchsize", "10");
		defaults.put("caties.deid.sleepsize", "60000");
		defaults.put("caties.deid.home", "deid");
		defaults.put("caties.coder.processes", "1");
		defaults.put("installer.terminology", "NCI_Thesaurus");
	}

	/** The default for the key, or null when it has none. */
	public static String getDefaultForProperty(String key) {
		return defaults.get(key);
	}
}
