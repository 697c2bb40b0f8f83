/*
 * Unpacks nobleTools.zip from the installation directory into that same directory with Ant's unzip
 * task, replacing any files already there, then deletes the archive. execute runs unzip first and
 * deletes afterwards, so the archive is only removed once extraction has returned without
 * throwing.
 */
package edu.jalvanex.opi.caBIG.caTIES.installer.task;

import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;

import java.io.File;

import org.apache.log4j.Logger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.taskdefs.Expand;

public class CaTIES_InstallationTaskUnpackNobleTools extends CaTIES_InstallationTask {
 
    private static Logger logger = Logger.getLogger(CaTIES_InstallationTaskUnpackNobleTools.class);
    private CaTIES_ConfigurationProperties configuration;
  
    public CaTIES_InstallationTaskUnpackNobleTools(CaTIES_ConfigurationProperties configuration) {
      this.configuration = configuration;
    }

    public void execute() {
      
      logger.debug("Started " + getClass().getSimpleName());
      
      unzip();
      
      //delete file... 
      File f= new File((configuration.getInstallationDirectoryPath()+ "/" + "nobleTools.zip"));
      // The boolean result of delete is ignored, so an archive that cannot be removed is left in
      // place without any error or log message.
      f.delete();
      
      logger.debug("Completed " + getClass().getSimpleName());
    }

    private void unzip() { 
      Expand expander= new Expand()
      {
          { 
              // The Expand task is not created by an Ant build here, so this initializer gives it
              // a fresh, initialized project and target to run and log under.
              setProject( new Project() );
              getProject().init();
              setOwningTarget( new Target() );
              setTaskType( "unzip" );
              setTaskName( "unzip" );	
          }
      };

      expander.setSrc( new File( configuration.getInstallationDirectoryPath()+ "/" + "nobleTools.zip" ) );
      expander.setDest( new File( configuration.getInstallationDirectoryPath() ) );
      // With overwrite on, files unpacked from the archive replace same-named files in the
      // installation directory, even if the existing ones are newer.
      expander.setOverwrite( true );
      expander.execute();
    }

}
