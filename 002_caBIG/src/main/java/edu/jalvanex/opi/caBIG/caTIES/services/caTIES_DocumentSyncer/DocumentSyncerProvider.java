/*
 * Plugs the DocumentSyncer into an OGSI grid service as an operation provider. The container reads
 * the single processMessage operation from operations and calls initialize with the service base.
 * initialize stores that base and copies lucene index and database properties from it into the
 * DocumentSyncer. postCreate then registers service data against that base, so it relies on
 * initialize having run first. processMessage passes the request string straight to the
 * implementation.
 */
package edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DocumentSyncer;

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

public class DocumentSyncerProvider implements OperationProvider,GridServiceCallback {

    /**
     * The one operation this provider exposes; the namespace is where the container will route
     * processMessage calls.
     */
    public static QName[] operations = {
        new QName("http://opi.jalvanex.edu/caBIG/caTIES/services/caTIES_DocumentSyncer","processMessage")    };

    private GridServiceBase base;
    private DocumentSyncer impl;
    // Create the logger
    static Log logger;
    static Class providerClass;

// Class initializer
    static {
        // Resolves this class by name once, so the logger is named after the provider class.
        Class theClass = providerClass;
        if (theClass == null) {
            try {
                theClass = Class.forName("edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DocumentSyncer.DocumentSyncerProvider");
            } catch(ClassNotFoundException e) {
                throw new NoClassDefFoundError(e.getMessage());
            }
            providerClass = theClass;
        }
        logger = LogFactory.getLog(theClass.getName());
    }

    public DocumentSyncerProvider() throws RemoteException {
        try {
            // Any failure while building the implementation reaches the container as a
            // RemoteException that keeps only the message.
            impl = new DocumentSyncer();
        }
        catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }
    }
    /**
     * Lets a caller supply an already built DocumentSyncer instead of a fresh one.
     */
    public DocumentSyncerProvider(DocumentSyncer impl) {
        this.impl = impl;
    }

    public QName[] getOperations() {
        return operations;
    }

    public void initialize(GridServiceBase base) throws GridServiceException {
        this.base = base;
        // The properties are read and cast in order; if one throws, for example a non-String
        // value, the setters after it are skipped and the error is only printed.
        try {
         
            // Pass the service properties on to the implementation.
            this.impl.setLuceneIndexLocation((String)this.base.getProperty("caties_2_0.lucene.index"));
            this.impl.setDbDriver((String)this.base.getProperty("dbDriver"));
            this.impl.setDbUrl((String)this.base.getProperty("dbUrl"));
            this.impl.setDbUser((String)this.base.getProperty("dbUser"));
            this.impl.setDbPassword((String)this.base.getProperty("dbPassword"));
        }
        catch(Exception x) {
            x.printStackTrace();
        }
    }

    public void preCreate(GridServiceBase base) throws GridServiceException {
    }

    public void postCreate(GridContext context) throws GridServiceException {
        // Uses the base stored by initialize; if initialize has not run yet, base is null here.
        ServiceDataAnnotation.setupServiceData(this,base.getServiceDataSet());
    }

    public void activate(GridContext context) throws GridServiceException {
    }

    public void deactivate(GridContext context) throws GridServiceException {
    }

    public void preDestroy(GridContext context) throws GridServiceException {
    }

    public java.lang.String processMessage(java.lang.String value) throws java.rmi.RemoteException, org.gridforum.ogsi.FaultType {
        System.out.println("Calling processMessage in DocumentSyncProvider.");
        // Returns whatever DocumentSyncer returns, which is null when it could not handle the
        // request.
        return impl.processMessage(value);
    }

}
