/*
 * Creates Axis client stubs for the document syncer port and answers the generic JAX-RPC Service
 * queries for them. Every stub is a DocumentSyncerSOAPBindingStub bound to this service object and
 * pointed at either the fixed default address or a caller's URL. Each stub is also named with the
 * current WSDD service name, so a rename through the setter affects only stubs created after it.
 */
package edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DocumentSyncer.service;

public class DocumentSyncerServiceLocator extends org.apache.axis.client.Service implements edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DocumentSyncer.service.DocumentSyncerService {

    // Use to get a proxy class for DocumentSyncerPort
    private final java.lang.String DocumentSyncerPort_address = "http://localhost:8080/ogsa/services/";

    public java.lang.String getDocumentSyncerPortAddress() {
        return DocumentSyncerPort_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String DocumentSyncerPortWSDDServiceName = "DocumentSyncerPort";

    public java.lang.String getDocumentSyncerPortWSDDServiceName() {
        return DocumentSyncerPortWSDDServiceName;
    }

    public void setDocumentSyncerPortWSDDServiceName(java.lang.String name) {
        DocumentSyncerPortWSDDServiceName = name;
    }

    /**
     * The fixed address is parsed on each call; a malformed URL surfaces as a ServiceException
     * rather than a MalformedURLException.
     */
    public edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DocumentSyncer.DocumentSyncerPortType getDocumentSyncerPort() throws javax.xml.rpc.ServiceException {
        java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(DocumentSyncerPort_address);
        } catch (java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getDocumentSyncerPort(endpoint);
    }

    public edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DocumentSyncer.DocumentSyncerPortType getDocumentSyncerPort(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            // Passing this as the service ties the stub to this locator instance.
            edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DocumentSyncer.bindings.DocumentSyncerSOAPBindingStub _stub = new edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DocumentSyncer.bindings.DocumentSyncerSOAPBindingStub(portAddress, this);
            _stub.setPortName(getDocumentSyncerPortWSDDServiceName());
            return _stub;
        } catch (org.apache.axis.AxisFault e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
    }

    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        try {
            // Accepts DocumentSyncerPortType or any type that extends or implements it; any other
            // class falls through to the no-stub exception below.
            if (edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DocumentSyncer.DocumentSyncerPortType.class.isAssignableFrom(serviceEndpointInterface)) {
                edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DocumentSyncer.bindings.DocumentSyncerSOAPBindingStub _stub = new edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DocumentSyncer.bindings.DocumentSyncerSOAPBindingStub(new java.net.URL(DocumentSyncerPort_address), this);
                _stub.setPortName(getDocumentSyncerPortWSDDServiceName());
                return _stub;
            }
        } catch (java.lang.Throwable t) {
            // Any failure while building the stub, including a bad default address, is wrapped as
            // a ServiceException.
            throw new javax.xml.rpc.ServiceException(t);
        }
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // With no port name the lookup is by interface alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so a name "DocumentSyncerPort" in any namespace gets
        // the default-address stub. For example, a QName with local part "Other" plus
        // DocumentSyncerPortType.class yields a default-address stub renamed to that QName.
        if ("DocumentSyncerPort".equals(inputPortName)) {
            return getDocumentSyncerPort();
        } else { java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        // A new QName is built on each call.
        return new javax.xml.namespace.QName("http://opi.jalvanex.edu/caBIG/caTIES/services/caTIES_DocumentSyncer/service", "DocumentSyncerService");
    }
    /**
     * Filled lazily by getPorts and left unchanged after that.
     */
    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        // The set is built on the first call and holds one port name with no namespace; later
        // calls iterate the same set.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("DocumentSyncerPort"));
        }
        return ports.iterator();
    }
}
