/*
 * Connects DeID to a Globus OGSA grid service as an operation provider. The container calls
 * initialize with the service base first; it copies the deidHome and deidTempDirectory properties
 * into the DeID instance. postCreate then sets up service data from that same base, and preDestroy
 * and processMessage forward to DeID. The provider never starts DeID's run loop, so calls are
 * answered only while a DeID worker is polling the same temp directory.
 */
package edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DeID;

import java.rmi.RemoteException;

import javax.xml.namespace.QName;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.globus.ogsa.GridContext;
import org.globus.ogsa.GridServiceBase;
import org.globus.ogsa.GridServiceCallback;
import org.globus.ogsa.GridServiceException;
import org.globus.ogsa.OperationProvider;
import org.globus.ogsa.impl.core.service.ServiceDataAnnotation;

public class DeIDProvider implements OperationProvider, GridServiceCallback 
{   
    /**
     * The single operation this provider handles, returned by getOperations.
     */
    public static QName[] operations =
    {
        new QName
        (
            "http://opi.jalvanex.edu/caBIG/caTIES/services/caTIES_DeID",
            "processMessage"
        )
    } ;
    
    private GridServiceBase base;
    private edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DeID.DeID impl;
    static Log logger = 
        LogFactory.getLog("edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DeID.DeIDProvider");
    
    
    /**
     * Any construction failure becomes a RemoteException that keeps only the message text.
     */
    public DeIDProvider() throws RemoteException
    {
        try 
        {
            impl = new edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DeID.DeID();
        } catch(Exception e) 
        {
            throw new RemoteException(e.getMessage());
        }
    }
    
    public DeIDProvider(DeID impl) 
    {
        this.impl = impl;
    }
    
    public QName[] getOperations() 
    {
        return operations;
    }
    
    
    /**
     * Each property is set in its own try, so a failure on one doesn't skip the other, and DeID
     * keeps its default for the one that failed.
     */
    public void initialize(GridServiceBase base) throws GridServiceException 
    {
        this.base = base;

        try
        {
            impl.setDeidHome ((String)this.base.getProperty ("deidHome"));
        }
        catch (Exception x){x.printStackTrace();}

        try
        {
            impl.setDeidTempDirectory ((String)this.base.getProperty ("deidTempDirectory"));
        }
        catch (Exception x){x.printStackTrace();}
    }
    
    
    public void preCreate(GridServiceBase base) throws GridServiceException 
    {
    }
    
    
    /**
     * Uses the base saved in initialize, so it depends on initialize having run first.
     */
    public void postCreate(GridContext context) throws GridServiceException 
    {
        // Initialize service data
        ServiceDataAnnotation.setupServiceData(this, base.getServiceDataSet());
    }
    
    
    public void activate(GridContext context) throws GridServiceException 
    {
    }
    
    
    public void deactivate(GridContext context) throws GridServiceException 
    {
    }
    
    
    public void preDestroy(GridContext context) throws GridServiceException 
    {
        impl.preDestroy();
    }
    
    
    /**
     * Blocks for up to DeID's maxWaitTime and returns "" if no response arrived.
     */
    public java.lang.String processMessage(java.lang.String value) throws java.rmi.RemoteException,org.gridforum.ogsi.FaultType 
    {
        return  impl.processMessage(value);
    }
    
}
