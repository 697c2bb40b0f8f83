/*
 * Runs the full node installation as a fixed chain of task objects, each built from the same
 * CaTIES_ConfigurationProperties and executed in turn, while reporting progress to a
 * CaTIES_InstallerListener. The chain creates the installation directory, downloads three packs,
 * unpacks them, updates JARs, writes configuration, records the install location in a cookie file
 * in the user's home directory, optionally starts embedded MySQL and loads test data. Registration
 * steps, Tomcat start-up and the external database check are separate public entry points that the
 * caller invokes after or apart from install. The static cookie writer is also used by the
 * pipelines-only installer.
 */
package edu.jalvanex.opi.caBIG.caTIES.installer;

import edu.jalvanex.opi.caBIG.caTIES.client.config.ClientConfiguration;
import edu.jalvanex.opi.caBIG.caTIES.control.panel.configuration.ConfigurationUtils;
import edu.jalvanex.opi.caBIG.caTIES.installer.task.CaTIES_InstallationTaskConfigureNode;
import edu.jalvanex.opi.caBIG.caTIES.installer.task.CaTIES_InstallationTaskConfigurePipelines;
import edu.jalvanex.opi.caBIG.caTIES.installer.task.CaTIES_InstallationTaskCreateDirectory;
import edu.jalvanex.opi.caBIG.caTIES.installer.task.CaTIES_InstallationTaskCreateTestData;
import edu.jalvanex.opi.caBIG.caTIES.installer.task.CaTIES_InstallationTaskPullNobleToolsPackZipFile;
import edu.jalvanex.opi.caBIG.caTIES.installer.task.CaTIES_InstallationTaskPullNodePackZipFile;
import edu.jalvanex.opi.caBIG.caTIES.installer.task.CaTIES_InstallationTaskPullPipelinesPackZipFile;
import edu.jalvanex.opi.caBIG.caTIES.installer.task.CaTIES_InstallationTaskSetUpOrganization;
import edu.jalvanex.opi.caBIG.caTIES.installer.task.CaTIES_InstallationTaskStartEmbeddedMySQL;
import edu.jalvanex.opi.caBIG.caTIES.installer.task.CaTIES_InstallationTaskStartTomcat;
import edu.jalvanex.opi.caBIG.caTIES.installer.task.CaTIES_InstallationTaskUnpackNobleTools;
import edu.jalvanex.opi.caBIG.caTIES.installer.task.CaTIES_InstallationTaskUnpackNode;
import edu.jalvanex.opi.caBIG.caTIES.installer.task.CaTIES_InstallationTaskUnpackPipelines;
import edu.jalvanex.opi.caBIG.caTIES.installer.task.CaTIES_InstallationTaskUpdatePipelineJARS;
import edu.jalvanex.opi.caBIG.caTIES.installer.task.CaTIES_InstallationTaskUpdateTomcatJARS;
import edu.jalvanex.opi.caBIG.caTIES.installer.task.CaTIES_InstallationTaskWriteCertsAndKeysForSpoke;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.SQLException;

import org.apache.log4j.Logger;
import org.jdom.JDOMException;

/**
 * TIES installer main class. It delegates installation to a sequence of specific
 * tasks and communicates back the results of the installation procedure as well
 * as error messages if needed.
 * 
 */
public class CaTIES_Installer {

    private Logger logger = Logger.getLogger(CaTIES_Installer.class);

    /**
     * Tasks run synchronously in the order written, and an exception from any of them leaves
     * install at once. installationFinished is then not called, and install never calls
     * errorOccured itself, so reporting the failure is up to the caller.
     */
    public void install(CaTIES_ConfigurationProperties configuration,
            CaTIES_InstallerListener listener) throws Exception {

        // The announced total equals the number of updateProgress calls that follow, each passing
        // 1. Without embedded MySQL there are 9 such calls; the MySQL start adds one, giving 10.
        if (configuration.isUseEmbeddedMySQL()) {
            listener.installationStarted(10, "Installation Started");
        } else {
            listener.installationStarted(9, "Installation Started");
        }

        logger.info("Task - Create Installation Directory");
        CaTIES_InstallationTaskCreateDirectory task1 = new CaTIES_InstallationTaskCreateDirectory(
                configuration);
        task1.execute();

        // All three packs are downloaded before any unpacking starts, so a failed download stops
        // the run before anything is unpacked.
        listener.updateProgress(1, "Downloading node pack...");
        logger.info("Task - Pull Node Zip File");
        CaTIES_InstallationTaskPullNodePackZipFile task2 = new CaTIES_InstallationTaskPullNodePackZipFile(
                configuration);
        task2.execute();
        listener.updateProgress(1, "Downloading Noble Coder pack...");
        logger.info("Task - Pull Noble Coder Zip File");
        CaTIES_InstallationTaskPullNobleToolsPackZipFile task2a = new CaTIES_InstallationTaskPullNobleToolsPackZipFile(
                configuration);
        task2a.execute();
        listener.updateProgress(1, "Downloading pipelines pack...");
        logger.info("Task - Pull Pipelines Zip File");
        CaTIES_InstallationTaskPullPipelinesPackZipFile task3 = new CaTIES_InstallationTaskPullPipelinesPackZipFile(
                configuration);
        task3.execute();

        // The three unpack steps run only after every download has succeeded.
        listener.updateProgress(1,
                "Unpacking and installing node (this may take a few minutes)...");
        logger.info("Task - Unzip Node");
        CaTIES_InstallationTaskUnpackNode task4 = new CaTIES_InstallationTaskUnpackNode(
                configuration);
        task4.execute();

        listener.updateProgress(1,
                "Unpacking Noble Coder (this may take a few minutes)...");
        logger.info("Task - Unzip NobleTools");
        CaTIES_InstallationTaskUnpackNobleTools task4a = new CaTIES_InstallationTaskUnpackNobleTools(
                configuration);
        task4a.execute();
        listener.updateProgress(1,
                "Unpacking pipelines (this may take a few minutes)...");
        logger.info("Task - Unzip Pipelines");
        CaTIES_InstallationTaskUnpackPipelines task5 = new CaTIES_InstallationTaskUnpackPipelines(
                configuration);
        task5.execute();

        // The two JAR update tasks run after unpacking and send no progress message, so they are
        // not counted in the announced step total.
        CaTIES_InstallationTaskUpdateTomcatJARS taskUJ = new CaTIES_InstallationTaskUpdateTomcatJARS(
                configuration);
        taskUJ.execute();

        CaTIES_InstallationTaskUpdatePipelineJARS taskP = new CaTIES_InstallationTaskUpdatePipelineJARS(
                configuration);
        taskP.execute();

        listener.updateProgress(1, "Configuring... ");
        logger.info("Task - Save Configuration to Files");
        CaTIES_InstallationTaskConfigureNode task6 = new CaTIES_InstallationTaskConfigureNode(
                configuration);
        // The cookie is written only after this configuration task succeeds. If task6 throws, any
        // cookie left by an earlier install stays unchanged.
        task6.execute();

        // Save the location in a cookie file
        updateInstallerCookie(configuration);

        logger.info("Task - Configure Pipelines");
        CaTIES_InstallationTaskConfigurePipelines task7 = new CaTIES_InstallationTaskConfigurePipelines(
                configuration);
        task7.execute();

        // Embedded MySQL is started before the test data task. With an external database nothing
        // is started here, and that server must already be reachable.
        if (configuration.isUseEmbeddedMySQL()) {
            listener.updateProgress(1, "Starting MySQL Server (this may take a few minutes)...");
            logger.info("Task - Start Embedded MySQL");
            CaTIES_InstallationTaskStartEmbeddedMySQL task8 = new CaTIES_InstallationTaskStartEmbeddedMySQL(
                    configuration);
            task8.execute();
        }

        // Test data is loaded as the last task, after configuration and the optional database
        // start.
        listener.updateProgress(1, "Loading test data...");
        logger.info("Task - Create Test Data");
        CaTIES_InstallationTaskCreateTestData task9 = new CaTIES_InstallationTaskCreateTestData(
                configuration);
        task9.execute();

        // This final message is the last counted progress step, so the count reaches the announced
        // total just before installationFinished.
        listener
                .updateProgress(1, "Installation finished successfully. Please proceed to registration.");

        listener.installationFinished();

    }

    /**
     * Writes the installation directory and application version to the
     * installer cookie file in the user's home directory.
     */
    public static void updateInstallerCookie(CaTIES_ConfigurationProperties configuration) {

        // The cookie path is built from the user.home system property and the fixed name
        // .tiesinstaller.cookie, joined by ConfigurationUtils.osDependentSlashJoiner.
        String userHome = System.getProperty("user.home");
        String propertiesFilePath =
                ConfigurationUtils.osDependentSlashJoiner.join(userHome, ".tiesinstaller.cookie");
        File originalFile = new File(propertiesFilePath);
        // Any existing cookie is deleted and a new file is created, so the file always holds only
        // the values from this run.
        if (originalFile.exists()) originalFile.delete();
        PrintWriter output = null;
        try {
            originalFile.createNewFile();
            output = new PrintWriter(new FileWriter(originalFile));
            output.println("#TIES Installer Cookie File.");
            output
                    .println("#This file is used by the TIES installer to find the location of the last installation and the version no. of the install. ");
            // The entries are written as key = value lines after two '#' comment lines: the
            // installation directory path and the version from ClientConfiguration.
            output.println("caties.dir = " + configuration.getInstallationDirectoryPath());
            output.println("caties.application.version = "
                    + ClientConfiguration.getApplicationVersion());
        } catch (IOException e) {
            // An IOException is printed and swallowed, so callers such as install carry on even if
            // the cookie could not be written.
            e.printStackTrace();
            return;
        } finally {
            // Closing in finally releases the file handle on both the normal path and the
            // IOException path.
            if (output != null) output.close();
        }
    }

    /**
     * This is the first registration step and is run separately from install. It only executes the
     * organization set-up task with the given configuration.
     */
    public void doRegisterStep1(CaTIES_ConfigurationProperties configuration) throws Exception {
        logger.info("Task - Setup Organization");
        CaTIES_InstallationTaskSetUpOrganization task1 = new CaTIES_InstallationTaskSetUpOrganization(
                configuration);
        task1.execute();
    }

    /**
     * This is the second registration step. It runs the task that writes certificates and keys for
     * the spoke.
     */
    public void doRegisterStep2(CaTIES_ConfigurationProperties configuration) throws Exception {
        logger.info("Task - Write Certs and Keys");
        CaTIES_InstallationTaskWriteCertsAndKeysForSpoke task2 = new CaTIES_InstallationTaskWriteCertsAndKeysForSpoke(
                configuration);
        task2.execute();
    }

    /**
     * Runs one start-Tomcat task. Its IOException, JDOMException or InterruptedException reaches
     * the caller unchanged.
     */
    public void startTomcats(CaTIES_ConfigurationProperties configuration) throws IOException,
            JDOMException, InterruptedException {
        logger.info("Task - Start Tomcat Private");
        CaTIES_InstallationTaskStartTomcat task1 = new CaTIES_InstallationTaskStartTomcat(
                configuration);
        task1.execute();
    }

    /**
     * Delegates to CaTIES_InstallerDatabaseUtils.checkDBConnection, which tests the public and
     * then the private server and throws on the first failure.
     */
    public static void checkExternalDB(CaTIES_ConfigurationProperties configuration)
        throws SQLException,
            ClassNotFoundException {
        CaTIES_InstallerDatabaseUtils.checkDBConnection(configuration);
    }
}
