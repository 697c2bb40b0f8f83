/*
 * Unzips nodeTemplate.zip from the installation directory into that directory with Ant's unzip
 * task, then deletes the archive. Because the delete comes after execute, a failed extraction
 * throws before the archive is removed and leaves it in place.
 */
package edu.jalvanex.opi.caBIG.caTIES.installer.task;

import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;

import java.io.File;

import org.apache.log4j.Logger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.taskdefs.Expand;

public class CaTIES_InstallationTaskUnpackNode extends CaTIES_InstallationTask {
 
    private static Logger logger = Logger.getLogger(CaTIES_InstallationTaskUnpackNode.class);
    private CaTIES_ConfigurationProperties configuration;
  
    public CaTIES_InstallationTaskUnpackNode(CaTIES_ConfigurationProperties configuration) {
      this.configuration = configuration;
    }

    public void execute() {
      
      logger.debug("Started " + getClass().getSimpleName());
      
     Expand expander= new Expand()
      {
          { 
              // The task is built outside any Ant build, so it gets its own initialized project
              // and an empty owning target to run under.
              setProject( new Project() );
              getProject().init();
              setOwningTarget( new Target() );
              setTaskType( "unzip" );
              setTaskName( "unzip" );	
          }
      };

      expander.setSrc( new File( configuration.getInstallationDirectoryPath()+ "/" + "nodeTemplate.zip" ) );
      expander.setDest( new File( configuration.getInstallationDirectoryPath() ) );
      // Overwrite makes entries from the template replace any same-named files already in the
      // installation directory.
      expander.setOverwrite( true );
      expander.execute();
      
      //delete file... 
      File f= new File((configuration.getInstallationDirectoryPath()+ "/" + "nodeTemplate.zip"));
      // A failed delete is ignored silently because the returned boolean is not checked.
      f.delete();
      
      logger.debug("Completed " + getClass().getSimpleName());
    }

}
