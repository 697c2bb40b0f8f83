/*
 * Builds the installer's wizard pages once, in a fixed order, and chooses the next page from the
 * current path length and the settings. In registration-only mode fewer pages are built and they
 * are shown strictly in list order. In full mode, pages are skipped according to the update and
 * pipelines-only flags.
 */
package edu.jalvanex.opi.caBIG.caTIES.installer.ui;

import edu.jalvanex.opi.caBIG.caTIES.installer.ui.pages.DatabaseConfigurationPage;
import edu.jalvanex.opi.caBIG.caTIES.installer.ui.pages.HTMLPage;
import edu.jalvanex.opi.caBIG.caTIES.installer.ui.pages.InstallLocationPage;
import edu.jalvanex.opi.caBIG.caTIES.installer.ui.pages.InstallProgressPage;
import edu.jalvanex.opi.caBIG.caTIES.installer.ui.pages.NetworkConfigurationPage;
import edu.jalvanex.opi.caBIG.caTIES.installer.ui.pages.RegistrationPage;
import edu.jalvanex.opi.caBIG.caTIES.installer.ui.pages.SelectPipelinesPage;
import edu.jalvanex.opi.caBIG.caTIES.installer.ui.pages.UpdateOrInstallPage;

import java.util.ArrayList;
import java.util.List;

import org.ciscavate.cjwizard.PageFactory;
import org.ciscavate.cjwizard.WizardPage;
import org.ciscavate.cjwizard.WizardSettings;

public class WizardPageFactory implements PageFactory{

	private final List<WizardPage> pages  = new ArrayList<WizardPage>();


	public WizardPageFactory()
	{
		createPages();
	}
	
	
	/**
	 * The full list has indices 0 to 7: Welcome, Location, Install-or-Update, Pipelines, Network,
	 * Database, Ready To Install, Registration. Registration-only mode builds five pages: Welcome,
	 * Location, Network, Database, Registration.
	 */
	private void createPages()
	{
		//Page 1:
		pages.add(new HTMLPage("Welcome", "Welcome",this.getClass().getResource("info.html")));
		//Page 2:
		pages.add(new InstallLocationPage("Installation Location", "Where do you want to install"));
		if(!InstallerUI.isRegistrationOnly()){
			//Page 3:
			pages.add(new UpdateOrInstallPage("Install or Update?", "UORI"));
			//Page 4:
			pages.add(new SelectPipelinesPage("Select Pipelines", "SP"));
		}
		//Page 5:
		pages.add(new NetworkConfigurationPage("Network Configuration", "NC"));
		//Page 6:
		pages.add(new DatabaseConfigurationPage("Database Configuration", "DC"));
		if(!InstallerUI.isRegistrationOnly()){
			//Page 7:
			pages.add(new InstallProgressPage("Ready To Install", "DC"));
		}
		//Page 8:
		pages.add(new RegistrationPage("Node Registration","DC"));

	}

	/**
	 * The path holds the pages shown so far. In full mode, an update run goes 0,1,2,6,7; a normal
	 * run goes 0,1,2,4,5,6,7; a pipelines-only run goes 0,1,2,3,5,6,7.
	 */
	public WizardPage createPage(List<WizardPage> path, WizardSettings settings) 
	{
		if(!InstallerUI.isRegistrationOnly()){
			Boolean b = (Boolean)settings.get("installer.pipelines.install"); 
			boolean pipesOnly = false;
			if(b!=null)
				pipesOnly = b;

			// A path of size 3 means Install-or-Update was just shown. An update jumps to Ready To
			// Install, and a normal install skips Pipelines to go to Network. Pipelines-only falls
			// through to index 3.
			if(path.size() == 3)
			{
				if((Boolean)(settings.get("installer.update")))
				{
					return pages.get(6);
				}
				else if(!pipesOnly) { return pages.get(4); }

			}
			else if(path.size() > 3 && path.size() < 7)
			{
				// After Ready To Install the next page is always Node Registration (index 7).
				if(path.get(path.size()-1) == pages.get(6)) { return pages.get(7); }
				// Otherwise path sizes 4 to 6 map to indices 5 to 7, one past the path size.
				return pages.get(path.size()+1);
			}
		}
		// Used for the first three pages in full mode and for every page in registration-only
		// mode; for example, a path of size 2 in registration-only mode gives Network
		// Configuration.
		return pages.get(path.size());

	}
}
