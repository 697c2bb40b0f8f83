/*
 * Stand-alone check of the native deidentifier without the file queue. The constructor loads
 * CaTIES_DeID through the library search path. main then runs the library's loadLibrary entry
 * point, converts the same input twice into two output files, and calls unloadLibrary.
 */
package edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DeID;

import org.apache.log4j.Logger;

public class DeIDFactory
{
    private static Logger logger = Logger.getLogger (DeIDFactory.class);

    public native void createWindowDeidentifier (String requestFileName,  
        String responseFileName, String configFileName);

    public native void createDeidentifier (String requestFileName,  
        String responseFileName, String configFileName);
    
    public static native boolean loadLibrary();
    public static native boolean unloadLibrary();
   

    public static void main (String[] args)
    {
        logger.debug ("DeIDFactory Test.");
        DeIDFactory factory = DeIDFactory.newDeIDFactory();
        // Must follow construction: the native methods can only run after the constructor has
        // loaded the library.
        loadLibrary();

        // Relative file names resolve against the working directory.
        factory.createDeidentifier 
        (
            "RawPennReports.xml", 
            "Report.txt?TXT", 
            "U:\\progra~1\\deid\\deid.cfg"
        );

        factory.createDeidentifier 
        (
            "RawPennReports.xml", 
            "Report2.txt?TXT", 
            "U:\\progra~1\\deid\\deid.cfg"
        );


        unloadLibrary();
        logger.debug ("DeIDFactory Test Completed.");
    }

    public static DeIDFactory newDeIDFactory()
    {
        return new DeIDFactory();
    }

    /**
     * A load failure is only printed, so later native calls on this object throw
     * UnsatisfiedLinkError.
     */
    public DeIDFactory()
    {
        try
        {
            System.loadLibrary ( "CaTIES_DeID" );
            logger.debug ("Successfully loaded CaTIES_DeID.");
        }
        catch (UnsatisfiedLinkError e)
        {
            System.err.println (e);
        }
    }
}
