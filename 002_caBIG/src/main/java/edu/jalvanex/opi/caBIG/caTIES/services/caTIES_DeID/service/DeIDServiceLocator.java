/*
 * Axis client service that gives DeID proxies as DeIDSOAPBindingStub instances. getDeIDPort()
 * parses the fixed address into a URL and passes it to getDeIDPort(URL). That overload builds the
 * stub and names it with the current WSDD service name, so setDeIDPortWSDDServiceName must be
 * called before a proxy is made to take effect. The generic getPort overloads route JAX-RPC
 * lookups to the same stub. getPorts lists the single port this service knows.
 */
package edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DeID.service;

import edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DeID.DeIDPortType;
import edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DeID.bindings.DeIDSOAPBindingStub;

public class DeIDServiceLocator extends org.apache.axis.client.Service implements edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DeID.service.DeIDService {

    public DeIDServiceLocator() {
    }

    // Use to get a proxy class for DeIDPort
    private final java.lang.String DeIDPort_address = "http://localhost:8080/ogsa/services/";

    public java.lang.String getDeIDPortAddress() {
        return DeIDPort_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String DeIDPortWSDDServiceName = "DeIDPort";

    public java.lang.String getDeIDPortWSDDServiceName() {
        return DeIDPortWSDDServiceName;
    }

    public void setDeIDPortWSDDServiceName(java.lang.String name) {
        DeIDPortWSDDServiceName = name;
    }

    public DeIDPortType getDeIDPort() throws javax.xml.rpc.ServiceException {
        java.net.URL endpoint;

        try {

            // The address is a constant string, so a MalformedURLException here comes only from
            // that literal; it is wrapped as a ServiceException to match the interface.
            endpoint =  new java.net.URL(DeIDPort_address);
        }
        catch(java.net.MalformedURLException e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
        return getDeIDPort(endpoint);
    }

    public DeIDPortType getDeIDPort(java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
        try {
            // The stub gets this locator as its service, and then takes the port name current at
            // the moment of the call.
            DeIDSOAPBindingStub _stub = new DeIDSOAPBindingStub(portAddress, this);
            _stub.setPortName(getDeIDPortWSDDServiceName());
            return _stub;
        } catch(org.apache.axis.AxisFault e) {
            throw new javax.xml.rpc.ServiceException(e);
        }
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {

        try {
            // The DeIDPortType class object is resolved once and cached statically, in the same
            // way as the grid locator caches its stub class.
            Class theClass = DeIDServiceLocator.portTypeClass;
            if (theClass == null) {
                try {
                    theClass = Class.forName("edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DeID.DeIDPortType");
                } catch(ClassNotFoundException e) {
                    throw new NoClassDefFoundError(e.getMessage());
                }
                DeIDServiceLocator.portTypeClass = theClass;
            }
            // The request matches when the asked-for interface is DeIDPortType or a subtype of it;
            // a null argument throws here and is wrapped by the catch below.
            if (theClass.isAssignableFrom(serviceEndpointInterface)) {
                DeIDSOAPBindingStub _stub = new DeIDSOAPBindingStub(new java.net.URL(DeIDPort_address), this);
                _stub.setPortName(getDeIDPortWSDDServiceName());
                return _stub;
            }
        }
        catch (Throwable t) {
            throw new javax.xml.rpc.ServiceException(t);
        }
        // Reached only when the interface did not match and nothing was thrown, so the message
        // names the unmatched interface, or "null".
        throw new javax.xml.rpc.ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws javax.xml.rpc.ServiceException {
        // A null port name falls back to a lookup by interface alone.
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so any namespace on a "DeIDPort" QName still gets the
        // default proxy, whatever interface was passed.
        if ("DeIDPort".equals(inputPortName)) {
            return getDeIDPort();
        }
        else  {
            // Any other port name still needs a matching interface; the stub is cast to the Axis
            // Stub type so its port name can be set to the QName given.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://opi.jalvanex.edu/caBIG/caTIES/services/caTIES_DeID/service", "DeIDService");
    }

    private java.util.HashSet ports = null;

    public java.util.Iterator getPorts() {
        // The set is built on the first call and then reused; it holds one QName with local part
        // "DeIDPort" and no namespace.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("DeIDPort"));
        }
        return ports.iterator();
    }

// Cache Class objects for performance

    static Class portTypeClass;

}
