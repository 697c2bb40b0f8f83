/*
 * Resolves document syncer ports on the OGSA grid from a grid handle, a locator or a plain
 * endpoint URL. Each of the three lookups works the same way. The first time a lookup needs it,
 * the SOAP binding stub class is loaded by reflection into the shared static stubClass. The class
 * is then registered with the superclass, and the superclass getServicePort builds the port, which
 * is cast to DocumentSyncerPortType.
 */
package edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DocumentSyncer.service;

public class DocumentSyncerServiceGridLocator extends org.globus.ogsa.impl.core.service.ServiceLocator implements org.globus.ogsa.GridLocator {

    // Binding stub class, loaded on first use.
    static Class stubClass;

    public edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DocumentSyncer.DocumentSyncerPortType getDocumentSyncerPort(org.gridforum.ogsi.HandleType handle) throws org.gridforum.ogsi.FaultType, org.globus.ogsa.GridServiceException {

        // Check to see if the stub class variable has been set.
        if (stubClass == null) {
            try {
                // The binding class is loaded by name, so it is resolved only at run time; once
                // set, later calls on any instance reuse it.
                stubClass = java.lang.Class.forName("edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DocumentSyncer.bindings.DocumentSyncerSOAPBindingStub");
            } catch (java.lang.ClassNotFoundException e) {
                // The checked lookup failure is rethrown as an Error, which is why none of the
                // lookups declares ClassNotFoundException.
                throw new java.lang.NoClassDefFoundError(e.getMessage());
            }
        }
        // The stub class must be set before getServicePort, which is where the port object for the
        // handle is created.
        setStubClass(stubClass);
        return  (edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DocumentSyncer.DocumentSyncerPortType) getServicePort(handle);
    }

    public edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DocumentSyncer.DocumentSyncerPortType getDocumentSyncerPort(org.gridforum.ogsi.LocatorType locator) throws org.gridforum.ogsi.FaultType, org.globus.ogsa.GridServiceException {

        // Check to see if the stub class variable has been set.
        if (stubClass == null) {
            try {
                stubClass = java.lang.Class.forName("edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DocumentSyncer.bindings.DocumentSyncerSOAPBindingStub");
            } catch (java.lang.ClassNotFoundException e) {throw new java.lang.NoClassDefFoundError(e.getMessage());
            }
        }
        setStubClass(stubClass);
        return  (edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DocumentSyncer.DocumentSyncerPortType) getServicePort(locator);
    }

    /**
     * Unlike the handle and locator lookups, this one declares no OGSI FaultType, only
     * GridServiceException.
     */
    public edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DocumentSyncer.DocumentSyncerPortType getDocumentSyncerPort(java.net.URL endpointURL) throws org.globus.ogsa.GridServiceException {
        // Check if stub class is configured and if not then obtain a handle to stub class.
        if (stubClass == null) {
            try {
                stubClass = java.lang.Class.forName("edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DocumentSyncer.bindings.DocumentSyncerSOAPBindingStub");
            } catch (java.lang.ClassNotFoundException e) {
                throw new java.lang.NoClassDefFoundError(e.getMessage());
            }
        }
        setStubClass(stubClass);
        // Instantiate the stub.
        return  (edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DocumentSyncer.DocumentSyncerPortType) getServicePort(endpointURL);
    }
}
