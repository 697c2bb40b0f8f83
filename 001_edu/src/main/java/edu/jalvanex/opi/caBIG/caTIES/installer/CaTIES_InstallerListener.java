package edu.jalvanex.opi.caBIG.caTIES.installer;

/**
 * 
 * A reporting interface for installation procedure. This is implemented by the
 * Installer front end, such as the GUI. 
 * 
 * 
 */
public interface CaTIES_InstallerListener
    
{

    /**
     * This is called by installation engine when installation has started.
     * @param totalSteps
     * @param message
     */
    public void installationStarted(int totalSteps, String message);
    
    
    /**
     * Every time a step of the installation method is finished, 
     * this method is called.
     * @param step
     * @param message
     */
    public void updateProgress(int step, String message);
    
    
    /**
     * This is called by the installation engine when installation is finished.
     */
    public void installationFinished();
    
    /**
     * This is called by the installation engine when an error occurs.
     * @param message
     */
    public void errorOccured(String message);

}
