/*
 * Installs the pipeline folders: it unzips pipelinesTemplate.zip into the installation directory,
 * then uses boolean installer settings to decide, for each pipeline folder, whether to copy the
 * shared "common" folder's contents into it or to delete it recursively. The zip is deleted last.
 * setupPipelineFolders relies on the unzip having already produced the pipelines directory,
 * because copyFolderContents does nothing when "common" is not a directory. copyFolderContents and
 * copyFolder are public static helpers that together copy a tree recursively, byte by byte.
 */
package edu.jalvanex.opi.caBIG.caTIES.installer.task;

import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.log4j.Logger;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Target;
import org.apache.tools.ant.taskdefs.Expand;

public class CaTIES_InstallationTaskUnpackPipelines extends CaTIES_InstallationTask {
 
    private static Logger logger = Logger.getLogger(CaTIES_InstallationTaskUnpackPipelines.class);
    private CaTIES_ConfigurationProperties configuration;
  
    public CaTIES_InstallationTaskUnpackPipelines(CaTIES_ConfigurationProperties configuration) {
      this.configuration = configuration;
    }

    public void execute() {
      
      logger.debug("Started " + getClass().getSimpleName());
      
      unzip(); 
      
      // This must follow unzip because the common and pipeline folders it copies into or deletes
      // come from the archive.
      setupPipelineFolders();
      
      //delete zip file... 
      File f= new File((configuration.getInstallationDirectoryPath()+ "/" + "pipelinesTemplate.zip"));
      f.delete();
      
      logger.debug("Completed " + getClass().getSimpleName());
    }
    private void unzip(){ 
      Expand expander= new Expand()
      {
          { 
              setProject( new Project() );
              getProject().init();
              setOwningTarget( new Target() );
              setTaskType( "unzip" );
              setTaskName( "unzip" );	
          }
      };

      expander.setSrc( new File(configuration.getInstallationDirectoryPath()+ "/" + "pipelinesTemplate.zip" ) );
      expander.setDest( new File( configuration.getInstallationDirectoryPath() ) );
      expander.setOverwrite( true );
      expander.execute();

    }
    private void setupPipelineFolders() {
      // For an installation directory of /opt/caties on Unix this yields /opt/caties/pipelines/,
      // so commonsPath becomes /opt/caties/pipelines/common.
      String pipelineDirPath = configuration.getInstallationDirectoryPath() + File.separator + "pipelines" + "/";
      String commonsPath= pipelineDirPath+"common";
      try{
        //flags 
        boolean br= (Boolean)configuration.getSettings().get("installer.bridge.install");
        boolean hl7= (Boolean)configuration.getSettings().get("installer.hl7.install");
        boolean ties= (Boolean)configuration.getSettings().get("installer.ties.install");
        boolean deid= (Boolean)configuration.getSettings().get("installer.deid.install");
        boolean index= (Boolean)configuration.getSettings().get("installer.index.install");
        boolean delim= (Boolean)configuration.getSettings().get("installer.delim.install");
        
        File dest1= new File(pipelineDirPath+ "JMSCoderConsumer");
        File dest2= new File(pipelineDirPath+ "JMSCoderProducer");
        File dest3= new File(pipelineDirPath+ "JMSIndexerConsumer");
        File dest4= new File(pipelineDirPath+ "JMSIndexerProducer");
        // The bridge flag controls all four JMS coder and indexer folders together: all four get
        // the common files, or all four are removed.
        if(br){
          copyFolderContents(new File(commonsPath), dest1);
          copyFolderContents(new File(commonsPath), dest2);
          copyFolderContents(new File(commonsPath), dest3);
          copyFolderContents(new File(commonsPath), dest4);
        }
        else{
          CaTIES_InstallationTaskCreateDirectory.recursiveDelete(dest1);
          CaTIES_InstallationTaskCreateDirectory.recursiveDelete(dest2);
          CaTIES_InstallationTaskCreateDirectory.recursiveDelete(dest3);
          CaTIES_InstallationTaskCreateDirectory.recursiveDelete(dest4);
        }
        dest1= new File(pipelineDirPath+ "HL7ImportPipeController");
        if(hl7){
          copyFolderContents(new File(commonsPath), dest1);
        }
        else CaTIES_InstallationTaskCreateDirectory.recursiveDelete(dest1);
        dest1= new File(pipelineDirPath+ "DelimitedFileImporter");
        if(delim){
          copyFolderContents(new File(commonsPath), dest1);
        }
        else CaTIES_InstallationTaskCreateDirectory.recursiveDelete(dest1); 
        
        dest1= new File(pipelineDirPath+ "DeidPipeController");
        if(deid){
          copyFolderContents(new File(commonsPath), dest1);
        }
        else CaTIES_InstallationTaskCreateDirectory.recursiveDelete(dest1);
        
        // This flag works in reverse: when it is true, the non-JMS Ties and Index controllers are
        // deleted, and when it is false, they receive the common files.
        boolean pipesOnly=  (Boolean)configuration.getSettings().get("installer.pipelines.install");
        dest1= new File(pipelineDirPath+ "TiesPipeController");
        if(pipesOnly){
          CaTIES_InstallationTaskCreateDirectory.recursiveDelete(dest1);
        }
        else copyFolderContents(new File(commonsPath), dest1);
        
        dest1= new File(pipelineDirPath+ "JMSTiesPipeController");
        if(ties){
          copyFolderContents(new File(commonsPath), dest1);
        }
        else CaTIES_InstallationTaskCreateDirectory.recursiveDelete(dest1);
        
        dest1= new File(pipelineDirPath+ "IndexPipeController");
        if(pipesOnly){
          CaTIES_InstallationTaskCreateDirectory.recursiveDelete(dest1);
        }
        else copyFolderContents(new File(commonsPath), dest1);
        
        dest1= new File(pipelineDirPath+ "JMSIndexPipeController");
        if(index){
          copyFolderContents(new File(commonsPath), dest1);
        }
        else CaTIES_InstallationTaskCreateDirectory.recursiveDelete(dest1);
        
      }catch(IOException ioe) { ioe.printStackTrace();}
      
      }
    /**
     * Copies only the children of src into dest, creating dest with a single-level mkdir if
     * needed, so dest's parent must already exist. If src is not a directory, nothing is copied
     * and no error is raised.
     */
    public static void copyFolderContents(File src, File dest) throws IOException{

        //handle directories
        if (src.isDirectory()) {
            //if directory, but does not exist, create it;
            if (!dest.exists()) {
               dest.mkdir();
              logger.debug("Directory copied from " 
                              + src + "  to " + dest);
            }

            //recursively process directory contents
            String files[] = src.list();
            // Each child is handed to copyFolder, which recurses into subdirectories and
            // byte-copies plain files.
            for (String file : files) {
               File srcFile = new File(src, file);
               File destFile = new File(dest, file); 
               copyFolder(srcFile,destFile);
            }

        } 
      
    }// copyFolderContents
    /**
     * Recursively mirrors src at dest. Directories are created when they are absent, and files are
     * streamed across, replacing any existing dest file, since FileOutputStream truncates it.
     */
    public static void copyFolder(File src, File dest) throws IOException{

        //handle directories
        if (src.isDirectory()) {
            //if directory, but does not exist, create it;
            if (!dest.exists()) {
               dest.mkdir();
              logger.debug("Directory copied from " 
                              + src + "  to " + dest);
            }

            //recursively process directory contents
            String files[] = src.list();
            for (String file : files) {
               File srcFile = new File(src, file);
               File destFile = new File(dest, file); 
               copyFolder(srcFile,destFile);
            }

        } else{
           
            // handle files
            InputStream in = new FileInputStream(src);
            // Nested finally blocks close the output before the input, and the input is still
            // closed if opening the output throws.
            try {
            OutputStream out = new FileOutputStream(dest); 
            try {

            // Transfer bytes from in to out
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at end of stream, which ends the loop; each pass writes only the
            // length bytes actually read into the 1024-byte buffer.
            while ((length = in.read(buffer)) > 0) {
              out.write(buffer, 0, length);
            }
            } finally {
              out.close();
            }
            } finally {
              in.close();
            }
          logger.debug("File copied from " + src + " to " + dest);
        }
    }// copyFolder

}
