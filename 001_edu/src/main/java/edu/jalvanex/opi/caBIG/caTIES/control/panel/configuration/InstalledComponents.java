/*
 * Holds one independent boolean per pipeline or JMS component of an installation. Each setter only
 * stores its flag and each getter only returns it. Nothing here inspects the installation folder,
 * so a flag is true only after the code that inspects the folder has set it.
 */
package edu.jalvanex.opi.caBIG.caTIES.control.panel.configuration;

/**
 * Which pipelines an installation holds (a folder under <installation>/pipelines each). CC, CP, IC
 * and IP are the JMS coder and indexer consumers and producers.
 */
public class InstalledComponents {

	/**
	 * Every flag starts false, so a component counts as absent until its setter records it.
	 */
	private boolean delimInstalled;
	private boolean deidInstalled;
	private boolean hl7Installed;
	private boolean indexInstalled;
	/**
	 * Kept separate from indexInstalled; setting one leaves the other unchanged. The same holds
	 * for jmsTiesInstalled and tiesInstalled.
	 */
	private boolean jmsIndexInstalled;
	private boolean tiesInstalled;
	private boolean jmsTiesInstalled;
	/**
	 * The four consumer and producer flags are set one by one; setting one never changes another.
	 */
	private boolean ccInstalled;
	private boolean cpInstalled;
	private boolean icInstalled;
	private boolean ipInstalled;

	public void setDelimInstalled(boolean installed) {
		delimInstalled = installed;
	}

	public boolean isDelimInstalled() {
		return delimInstalled;
	}

	public void setDeidInstalled(boolean installed) {
		deidInstalled = installed;
	}

	public boolean isDeidInstalled() {
		return deidInstalled;
	}

	public void setHL7Installed(boolean installed) {
		hl7Installed = installed;
	}

	public boolean isHL7Installed() {
		return hl7Installed;
	}

	public void setIndexInstalled(boolean installed) {
		indexInstalled = installed;
	}

	public boolean isIndexInstalled() {
		return indexInstalled;
	}

	public void setJMSIndexInstalled(boolean installed) {
		jmsIndexInstalled = installed;
	}

	public void setTiesInstalled(boolean installed) {
		tiesInstalled = installed;
	}

	public boolean isTiesInstalled() {
		return tiesInstalled;
	}

	public void setJMSTiesInstalled(boolean installed) {
		jmsTiesInstalled = installed;
	}

	public void setCCInstalled(boolean installed) {
		ccInstalled = installed;
	}

	public void setCPInstalled(boolean installed) {
		cpInstalled = installed;
	}

	public void setICInstalled(boolean installed) {
		icInstalled = installed;
	}

	public void setIPInstalled(boolean installed) {
		ipInstalled = installed;
	}
}
