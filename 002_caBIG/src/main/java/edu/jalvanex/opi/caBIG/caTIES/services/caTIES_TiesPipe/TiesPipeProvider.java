package edu.jalvanex.opi.caBIG.caTIES.services.caTIES_TiesPipe;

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
import org.gridforum.ogsi.FaultType;

/**
 * This is a service implementation. The methods implemented here and relevent configuration represent
 * TiesPipe service state machine.
 *
 * The framework will handle the messaging.
 *
 */
public class TiesPipeProvider implements OperationProvider, GridServiceCallback {

    /**
     * This array is public, static and mutable, and getOperations returns this same array, so a
     * change made through any reference affects every provider.
     */
    public static QName[] operations = {
        new QName("http://opi.jalvanex.edu/caBIG/caTIES/services/caTIES_TiesPipe", "processMessage")
    };

    private GridServiceBase base;
    private TiesPipe impl;

    static Log logger = LogFactory.getLog(TiesPipeProvider.class.getName());

    /**
     * Service constructor.
     *
     * Creates the TiesPipe implementation; any failure is rethrown as a RemoteException.
     */
    public TiesPipeProvider() throws RemoteException {

        try {
            impl = new TiesPipe();
        } catch (Exception ex) {
            // Only the cause's message is kept; the cause's type and stack trace do not reach the
            // caller.
            throw new RemoteException(ex.getMessage());
        }

    }

    /**
     * Service constructor that wraps an already initialized implementation.
     *
     * @param impl This is the popertly initiated implementation class, which provides
     * service implementation methods.
     */
	public TiesPipeProvider(edu.jalvanex.opi.caBIG.caTIES.services.caTIES_TiesPipe.TiesPipe impl){
       this.impl = impl;
    }
    /**
     * This returns the array of operation QNames.
     */
    public QName[] getOperations() {
        return operations;
    }

    /**
     * This is where initialization happens. The GATE home and resource URL names
     * are read from the service properties and passed to the implementation;
     * failures are printed and otherwise ignored.
     *
     * @param base The GridServiceBase is passed in so that component can work with service data.
     *
     */
    public void initialize(GridServiceBase base) throws GridServiceException {
        // This must be stored first: the property reads below use it, and postCreate later uses it
        // for the service data set.
        this.base = base;
        
        // Each property is cast to String, so a non-String value throws ClassCastException. One
        // failure skips every setter after it, and the service still starts.
        try {
        	impl.setGateHome((String)this.base.getProperty("gateHome"));
        	impl.setCreoleUrlName((String)this.base.getProperty("creoleUrlName"));
        	impl.setCaseInsensitiveGazetteerUrlName((String)this.base.getProperty("caseInsensitiveGazetteerUrlName"));
        	impl.setCaseSensitiveGazetteerUrlName((String)this.base.getProperty("caseSensitiveGazetteerUrlName"));
        	impl.setSectionChunkerUrlName((String)this.base.getProperty("sectionChunkerUrlName"));
        	impl.setConceptFilterUrlName((String)this.base.getProperty("conceptFilterUrlName"));
        	impl.setNegExUrlName((String)this.base.getProperty("negExUrlName"));
        	impl.setConceptCategorizerUrlName((String)this.base.getProperty("conceptCategorizerUrlName"));

		}catch(Exception x){
			x.printStackTrace();
		}
        
        
    }
    /**
     * Called before the service is created. Nothing to do here.
     *
     */
    public void preCreate(GridServiceBase base) throws GridServiceException {
    }

    /**
     * Called after the service is created.
     *
     */
    public void postCreate(GridContext context) throws GridServiceException {
        // Uses the base stored by initialize, so initialize must run before this.
        ServiceDataAnnotation.setupServiceData(this,base.getServiceDataSet());
    }

    /**
     * Called after the service is created and was activated.
     *
     */
    public void activate(GridContext context) throws GridServiceException {

    }
    /**
     * Called when the service instance is deactivated. Nothing to do here.
     *
     */
    public void deactivate(GridContext context) throws GridServiceException {

    }
    /**
     * Called before the service is removed. Nothing to do here.
     *
     */
    public void preDestroy(GridContext context)  throws GridServiceException {

    }

    /**
     * Delegates the message to the implementation.
     *
     */
    public java.lang.String processMessage(java.lang.String message)  throws RemoteException ,FaultType {

        return impl.processMessage(message);
    }

}
