/*
 * Installs only the pipelines. It reuses the directory, Noble Coder and pipelines download and
 * unpack tasks, the pipeline JAR update and the pipeline configuration task that the full node
 * install also uses. It skips the node pack, Tomcat JARs, node configuration, MySQL and test data.
 * Tasks run in the order written with one shared configuration, and the shared cookie writer in
 * CaTIES_Installer records the install location.
 */
package edu.jalvanex.opi.caBIG.caTIES.installer;

import edu.jalvanex.opi.caBIG.caTIES.installer.task.CaTIES_InstallationTaskConfigurePipelines;
import edu.jalvanex.opi.caBIG.caTIES.installer.task.CaTIES_InstallationTaskCreateDirectory;
import edu.jalvanex.opi.caBIG.caTIES.installer.task.CaTIES_InstallationTaskPullNobleToolsPackZipFile;
import edu.jalvanex.opi.caBIG.caTIES.installer.task.CaTIES_InstallationTaskPullPipelinesPackZipFile;
import edu.jalvanex.opi.caBIG.caTIES.installer.task.CaTIES_InstallationTaskUnpackNobleTools;
import edu.jalvanex.opi.caBIG.caTIES.installer.task.CaTIES_InstallationTaskUnpackPipelines;
import edu.jalvanex.opi.caBIG.caTIES.installer.task.CaTIES_InstallationTaskUpdatePipelineJARS;

import org.apache.log4j.Logger;

/**
 * TIES pipelines installer. 
 * 
 */
public class CaTIES_PipelinesInstaller {

    private Logger logger = Logger.getLogger(CaTIES_PipelinesInstaller.class);

    public void install(CaTIES_ConfigurationProperties configuration,
            CaTIES_InstallerListener listener) throws Exception 
    {

        // The total of 6 matches the updateProgress calls below, each passing 1. The directory
        // step and the JAR update send no message.
        listener.installationStarted(6, "Installing pipelines...");


        logger.info("Task - Create Installation Directory");
        CaTIES_InstallationTaskCreateDirectory task1 = new CaTIES_InstallationTaskCreateDirectory(
                configuration);
        task1.execute();

        listener.updateProgress(1, "Downloading Noble Coder pack...");
        logger.info("Task - Pull Noble Coder Zip File");
        CaTIES_InstallationTaskPullNobleToolsPackZipFile task2a = new CaTIES_InstallationTaskPullNobleToolsPackZipFile(
                configuration);
        task2a.execute();

        listener.updateProgress(1, "Downloading pipelines pack...");
        logger.info("Task - Pull Pipelines Zip File");
        CaTIES_InstallationTaskPullPipelinesPackZipFile task3  = new CaTIES_InstallationTaskPullPipelinesPackZipFile(
                configuration);
        task3.execute();


        listener.updateProgress(1, "Unpacking Noble Coder (this may take a few minutes)...");
        logger.info("Task - Unzip NobleTools");
        CaTIES_InstallationTaskUnpackNobleTools task4a = new CaTIES_InstallationTaskUnpackNobleTools(
                configuration);
        task4a.execute();

        listener.updateProgress(1, "Unpacking pipelines (this may take a few minutes)...");
        logger.info("Task - Unzip Pipelines");
        CaTIES_InstallationTaskUnpackPipelines task5  = new CaTIES_InstallationTaskUnpackPipelines(
                configuration);
        task5.execute();

        CaTIES_InstallationTaskUpdatePipelineJARS taskP = new CaTIES_InstallationTaskUpdatePipelineJARS(
                configuration);
        // The cookie is written after the JAR update and before configuration. It is therefore
        // written even if task7 later fails.
        taskP.execute();        
        
        // Save the location in a cookie file
        CaTIES_Installer.updateInstallerCookie(configuration);
        
        logger.info("Task - Configure Pipelines");            
        listener.updateProgress(1, "Installing and configuring pipelines...");
        CaTIES_InstallationTaskConfigurePipelines task7  = new CaTIES_InstallationTaskConfigurePipelines(
                configuration);
        task7.execute();
        
        // installationFinished is reached only when every task returns normally; otherwise the
        // exception leaves install first.
        listener.updateProgress(1, "Installation Finished.");
        listener.installationFinished();

    }


}
