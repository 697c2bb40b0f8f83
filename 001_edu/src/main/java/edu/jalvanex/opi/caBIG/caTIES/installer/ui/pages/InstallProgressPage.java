/*
 * Runs the installation on a worker thread and shows its progress. rendering keeps the wizard
 * settings and turns Next off; the Install button syncs the configuration and starts a thread that
 * picks an update, a pipelines-only install or a full install. The installers report back through
 * the listener methods, each of which posts its change to the Swing event thread with invokeLater,
 * so the worker never touches components itself. The finished flag lets a return to this page
 * restore Next or Finish, and an error re-enables Install so the run can be retried.
 */
package edu.jalvanex.opi.caBIG.caTIES.installer.ui.pages;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.JMessageBar;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_Installer;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_InstallerListener;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_PipelinesInstaller;
import edu.jalvanex.opi.caBIG.caTIES.installer.task.CaTIES_InstallationTaskUpdateDatabase;
import edu.jalvanex.opi.caBIG.caTIES.installer.task.CaTIES_InstallationTaskUpdateFiles;
import edu.jalvanex.opi.caBIG.caTIES.installer.task.CaTIES_InstallationTaskUpdatePipelineJARS;
import edu.jalvanex.opi.caBIG.caTIES.installer.task.CaTIES_InstallationTaskUpdateTomcatJARS;
import edu.jalvanex.opi.caBIG.caTIES.installer.ui.InstallerUI;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.ciscavate.cjwizard.WizardPage;
import org.ciscavate.cjwizard.WizardSettings;

/**
 * Runs the installation the settings ask for (a new node, an update, or pipelines only) on a
 * background thread, as the installers' listener, and shows its progress. Next (or Finish, for
 * an update or pipelines) comes on when it has finished.
 */
public class InstallProgressPage extends WizardPage implements CaTIES_InstallerListener {

	private static final Logger logger = Logger.getLogger(InstallProgressPage.class);
	private final JProgressBar progressBar = new JProgressBar();
	private final JMessageBar msgBar = new JMessageBar(JMessageBar.MSG_TYPE_MESSAGE, "Click [Install] to start.");
	private final JButton installB = new JButton("Install");
	/**
	 * Set by rendering; startInstallation and isUpdateOrPipelines read it, so the page must have
	 * been rendered before Install is pressed.
	 */
	private WizardSettings settings;
	/**
	 * Written only on the event thread, the same thread that reads it in rendering.
	 */
	private boolean finished;

	public InstallProgressPage(String title, String description) {
		super(title, description);
		setLayout(new BorderLayout());
		JPanel p = new JPanel(new BorderLayout(5, 5));
		p.add(progressBar, BorderLayout.NORTH);
		p.add(msgBar, BorderLayout.CENTER);
		p.add(installB, BorderLayout.SOUTH);
		p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		add(p, BorderLayout.NORTH);
		progressBar.setStringPainted(true);
		installB.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) { startInstallation(); }
		});
	}

	@Override
	public void rendering(List<WizardPage> path, WizardSettings settings) {
		super.rendering(path, settings);
		this.settings = settings;
		// Next starts off on every visit and comes back only through installationFinished.
		setNextEnabled(false);
		if (finished)
			installationFinished();
	}

	private boolean isUpdateOrPipelines() {
		// Both keys must already be in the settings, as UpdateOrInstallPage.updateSettings puts
		// them there; the casts unbox them to boolean.
		return (Boolean) settings.get("installer.update") || (Boolean) settings.get("installer.pipelines.install");
	}

	private void startInstallation() {
		installB.setEnabled(false);
		// The settings are copied into the singleton first, so the installers read what the
		// earlier pages entered.
		InstallerUI.syncConfigurationWithSettings(settings);
		final CaTIES_ConfigurationProperties conf = CaTIES_ConfigurationProperties.getInstance();
		// The work runs off the event thread, so the window keeps repainting while the installers
		// post progress.
		new Thread("TIES Installer") {
			public void run() {
				try {
					// An update takes precedence: the pipelines flag is tested only when
					// installer.update is false.
					if ((Boolean) settings.get("installer.update"))
						update(conf);
					else if ((Boolean) settings.get("installer.pipelines.install"))
						new CaTIES_PipelinesInstaller().install(conf, InstallProgressPage.this);
					else
						new CaTIES_Installer().install(conf, InstallProgressPage.this);
				} catch (Exception e) {
					logger.error("Installation failed", e);
					// toString rather than getMessage, so the bar also shows the exception's class
					// when its message is null.
					errorOccured(e.toString());
				}
			}
		}.start();
	}

	/** An update brings the jars, the dispatcher files and the databases of the installation up to date. */
	private void update(CaTIES_ConfigurationProperties conf) throws Exception {
		// Five steps, and each updateProgress below adds one: 0, 1, 2, 3, 4, 5, reaching the
		// maximum on the last message.
		installationStarted(5, "Updating...");
		new CaTIES_InstallationTaskUpdateTomcatJARS(conf).execute();
		updateProgress(1, "Updating pipeline jars...");
		new CaTIES_InstallationTaskUpdatePipelineJARS(conf).execute();
		updateProgress(1, "Updating dispatcher files...");
		new CaTIES_InstallationTaskUpdateFiles(conf).execute();
		updateProgress(1, "Updating databases (this may take a few minutes)...");
		new CaTIES_InstallationTaskUpdateDatabase(conf).execute();
		updateProgress(1, "Saving the installation location...");
		CaTIES_Installer.updateInstallerCookie(conf);
		updateProgress(1, "Update finished successfully.");
		installationFinished();
	}

	public void installationStarted(final int totalSteps, final String message) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// The maximum is set before the value is reset, so the bar restarts at 0 out of
				// totalSteps.
				progressBar.setMaximum(totalSteps);
				progressBar.setValue(0);
				msgBar.setMessage(JMessageBar.MSG_TYPE_LOADING, message);
			}
		});
	}

	public void updateProgress(final int step, final String message) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// step adds to the current value rather than setting it, so callers report
				// increments.
				progressBar.setValue(progressBar.getValue() + step);
				msgBar.setMessage(JMessageBar.MSG_TYPE_LOADING, message);
			}
		});
	}

	public void installationFinished() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				finished = true;
				msgBar.setMessage(JMessageBar.MSG_TYPE_SUCCESS, "Installation finished.");
				// An update or a pipelines install ends the wizard, so Finish comes on; a new node
				// goes on to further pages through Next.
				if (isUpdateOrPipelines())
					setFinishEnabled(true);
				else
					setNextEnabled(true);
			}
		});
	}

	public void errorOccured(final String message) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				msgBar.setMessage(JMessageBar.MSG_TYPE_ERROR, message);
				// Only the button is restored; the progress bar keeps its value until
				// installationStarted resets it on the next run.
				installB.setEnabled(true);
			}
		});
	}
}
