/*
 * Axis client-side factory for TiesPipe stubs that implements TiesPipeService. Port getters build
 * a TiesPipeSOAPBindingStub bound either to the fixed default address or to a caller-supplied URL,
 * pass this locator as the stub's service, and name the stub's port from a settable WSDD service
 * name. The generic getPort lookups route through these: by interface they check compatibility
 * with TiesPipePortType, and by port name they compare the local part. URL and Axis errors are
 * reported as ServiceException.
 */
package edu.jalvanex.opi.caBIG.caTIES.services.caTIES_TiesPipe.service;

import java.util.Iterator;

import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Service;

public class TiesPipeServiceLocator extends Service implements edu.jalvanex.opi.caBIG.caTIES.services.caTIES_TiesPipe.service.TiesPipeService {

    public TiesPipeServiceLocator() {
    }


    // Use to get a proxy class for TiesPipePort
    private final java.lang.String TiesPipePort_address = "http://localhost:8080/ogsa/services/";

    public java.lang.String getTiesPipePortAddress() {
        return TiesPipePort_address;
    }

    // The WSDD service name defaults to the port name.
    private java.lang.String TiesPipePortWSDDServiceName = "TiesPipePort";

    public java.lang.String getTiesPipePortWSDDServiceName() {
        return TiesPipePortWSDDServiceName;
    }

    /**
     * Only stubs created after this call pick up the new name; stubs already returned keep the
     * name set on them.
     */
    public void setTiesPipePortWSDDServiceName(java.lang.String name) {
        TiesPipePortWSDDServiceName = name;
    }

    public edu.jalvanex.opi.caBIG.caTIES.services.caTIES_TiesPipe.TiesPipePortType getTiesPipePort() throws ServiceException {
       java.net.URL endpoint;
        try {
            endpoint = new java.net.URL(TiesPipePort_address);
        }
        catch (java.net.MalformedURLException e) {
            throw new ServiceException(e);
        }
        return getTiesPipePort(endpoint);
    }

    public edu.jalvanex.opi.caBIG.caTIES.services.caTIES_TiesPipe.TiesPipePortType getTiesPipePort(java.net.URL portAddress) throws ServiceException {
        try {
            // Stub construction can fail with AxisFault, which is rewrapped in ServiceException to
            // fit the JAX-RPC signature.
            edu.jalvanex.opi.caBIG.caTIES.services.caTIES_TiesPipe.bindings.TiesPipeSOAPBindingStub _stub = new edu.jalvanex.opi.caBIG.caTIES.services.caTIES_TiesPipe.bindings.TiesPipeSOAPBindingStub(portAddress, this);
            _stub.setPortName(getTiesPipePortWSDDServiceName());
            return _stub;
        }
        catch (AxisFault e) {
            throw new ServiceException(e);
        }
    }

    /**
     * For the given interface, get the stub implementation.
     * If this service has no port for the given interface,
     * then ServiceException is thrown.
     */
    public java.rmi.Remote getPort(Class serviceEndpointInterface) throws ServiceException {
        try {
            Class cls;
            // Here the cached class is the TiesPipePortType interface, not the stub class, and
            // this static field is separate from the grid locator's.
            if (cachedClass== null){
                try {
                    cls = Class.forName("edu.jalvanex.opi.caBIG.caTIES.services.caTIES_TiesPipe.TiesPipePortType");
                } catch (java.lang.ClassNotFoundException e) {
                    throw new java.lang.NoClassDefFoundError(e.getMessage());
                }
                cachedClass = cls;
            }
            // Accepts TiesPipePortType or any subinterface; any other interface falls through to
            // the exception below. Failures inside the try, including URL or Axis errors, are
            // wrapped in ServiceException.
            if (cachedClass.isAssignableFrom(serviceEndpointInterface)) {
                edu.jalvanex.opi.caBIG.caTIES.services.caTIES_TiesPipe.bindings.TiesPipeSOAPBindingStub _stub = new edu.jalvanex.opi.caBIG.caTIES.services.caTIES_TiesPipe.bindings.TiesPipeSOAPBindingStub(new java.net.URL(TiesPipePort_address), this);
                _stub.setPortName(getTiesPipePortWSDDServiceName());
                return _stub;
            }
        }
        catch (java.lang.Throwable t) {
            throw new ServiceException(t);
        }
        throw new ServiceException("There is no stub implementation for the interface:  " + (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
    }

    /**
     * For the given port name, get the stub implementation.
     * Unknown port names fall back to the lookup by interface,
     * which throws ServiceException when no port matches.
     */
    public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface) throws ServiceException {
        if (portName == null) {
            return getPort(serviceEndpointInterface);
        }
        java.lang.String inputPortName = portName.getLocalPart();
        // Only the local part is compared, so a QName in any namespace with local part
        // TiesPipePort gets the default-address stub.
        if ("TiesPipePort".equals(inputPortName)) {
            return getTiesPipePort();
        }
        else  {
            // Other names still get a TiesPipe stub when the interface matches, but its port name
            // becomes the caller's QName.
            java.rmi.Remote _stub = getPort(serviceEndpointInterface);
            ((org.apache.axis.client.Stub) _stub).setPortName(portName);
            return _stub;
        }
    }

    public javax.xml.namespace.QName getServiceName() {
        return new javax.xml.namespace.QName("http://opi.jalvanex.edu/caBIG/caTIES/services/caTIES_TiesPipe/service", "TiesPipeService");
    }

    private java.util.HashSet ports = null;

    public Iterator getPorts() {
        // The set is built on the first call and holds a single QName with local part TiesPipePort
        // and no namespace.
        if (ports == null) {
            ports = new java.util.HashSet();
            ports.add(new javax.xml.namespace.QName("TiesPipePort"));
        }
        return ports.iterator();
    }
    private static Class cachedClass;
}
