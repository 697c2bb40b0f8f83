/*
 * Builds Axis SOAP stubs for the EvsMMTx port and hands them out as EvsMMTxPortType or as plain
 * Remote. Every stub is built against this service object and takes the current WSDD service name
 * as its port name. The typed getters use either the fixed default address or a URL from the
 * caller. The generic getPort overloads choose what to return from the requested interface or the
 * port name's local part. Failures in URL parsing or stub construction reach the caller wrapped in
 * ServiceException.
 */
package edu.jalvanex.opi.caBIG.caTIES.services.caTIES_EvsMMTx.service;

public class EvsMMTxServiceLocator extends org.apache.axis.client.Service implements
		edu.jalvanex.opi.caBIG.caTIES.services.caTIES_EvsMMTx.service.EvsMMTxService {

	public EvsMMTxServiceLocator() {
	}

	// Use to get a proxy class for EvsMMTxPort
	private final java.lang.String EvsMMTxPort_address = "http://localhost:8080/ogsa/services/";

	public java.lang.String getEvsMMTxPortAddress() {
		return EvsMMTxPort_address;
	}

	// The WSDD service name defaults to the port name.
	private java.lang.String EvsMMTxPortWSDDServiceName = "EvsMMTxPort";

	public java.lang.String getEvsMMTxPortWSDDServiceName() {
		return EvsMMTxPortWSDDServiceName;
	}

	/**
	 * Affects only stubs created after this call. Stubs already handed out keep the name they were
	 * given.
	 */
	public void setEvsMMTxPortWSDDServiceName(java.lang.String name) {
		EvsMMTxPortWSDDServiceName = name;
	}

	public edu.jalvanex.opi.caBIG.caTIES.services.caTIES_EvsMMTx.EvsMMTxPortType getEvsMMTxPort()
			throws javax.xml.rpc.ServiceException {
		java.net.URL endpoint;
		try {
			// A malformed default address is reported as ServiceException, like a stub failure.
			endpoint = new java.net.URL(EvsMMTxPort_address);
		} catch (java.net.MalformedURLException e) {
			throw new javax.xml.rpc.ServiceException(e);
		}
		return getEvsMMTxPort(endpoint);
	}

	public edu.jalvanex.opi.caBIG.caTIES.services.caTIES_EvsMMTx.EvsMMTxPortType getEvsMMTxPort(
			java.net.URL portAddress) throws javax.xml.rpc.ServiceException {
		try {
			edu.jalvanex.opi.caBIG.caTIES.services.caTIES_EvsMMTx.bindings.EvsMMTxSOAPBindingStub _stub = new edu.jalvanex.opi.caBIG.caTIES.services.caTIES_EvsMMTx.bindings.EvsMMTxSOAPBindingStub(
					portAddress, this);
			// Port name is set after construction, so every stub reflects the current WSDD name.
			_stub.setPortName(getEvsMMTxPortWSDDServiceName());
			return _stub;
		} catch (org.apache.axis.AxisFault e) {
			throw new javax.xml.rpc.ServiceException(e);
		}
	}

	/**
	 * For the given interface, get the stub implementation. If this service has
	 * no port for the given interface, then ServiceException is thrown.
	 */
	public java.rmi.Remote getPort(Class serviceEndpointInterface)
			throws javax.xml.rpc.ServiceException {
		try {
			// True when the argument is EvsMMTxPortType itself or a subtype of it. Any other
			// interface falls through to the ServiceException below.
			if (edu.jalvanex.opi.caBIG.caTIES.services.caTIES_EvsMMTx.EvsMMTxPortType.class
					.isAssignableFrom(serviceEndpointInterface)) {
				edu.jalvanex.opi.caBIG.caTIES.services.caTIES_EvsMMTx.bindings.EvsMMTxSOAPBindingStub _stub = new edu.jalvanex.opi.caBIG.caTIES.services.caTIES_EvsMMTx.bindings.EvsMMTxSOAPBindingStub(
						new java.net.URL(EvsMMTxPort_address), this);
				_stub.setPortName(getEvsMMTxPortWSDDServiceName());
				return _stub;
			}
		} catch (java.lang.Throwable t) {
			throw new javax.xml.rpc.ServiceException(t);
		}
		throw new javax.xml.rpc.ServiceException(
				"There is no stub implementation for the interface:  "
						+ (serviceEndpointInterface == null ? "null"
								: serviceEndpointInterface.getName()));
	}

	/**
	 * For the given interface, get the stub implementation. If this service has
	 * no port for the given interface, then ServiceException is thrown.
	 */
	public java.rmi.Remote getPort(javax.xml.namespace.QName portName,
			Class serviceEndpointInterface)
			throws javax.xml.rpc.ServiceException {
		// With no port name, the choice rests on the interface alone.
		if (portName == null) {
			return getPort(serviceEndpointInterface);
		}
		java.lang.String inputPortName = portName.getLocalPart();
		// Only the local part is compared, so the namespace is ignored. On a match the interface
		// argument isn't checked and the default stub is returned.
		if ("EvsMMTxPort".equals(inputPortName)) {
			return getEvsMMTxPort();
		} else {
			// For any other name, a stub is found by interface and then renamed to the full QName
			// given, replacing the WSDD name set in getPort.
			java.rmi.Remote _stub = getPort(serviceEndpointInterface);
			((org.apache.axis.client.Stub) _stub).setPortName(portName);
			return _stub;
		}
	}

	public javax.xml.namespace.QName getServiceName() {
		return new javax.xml.namespace.QName(
				"http://opi.jalvanex.edu/caBIG/caTIES/services/caTIES_EvsMMTx/service",
				"EvsMMTxService");
	}

	/**
	 * Filled lazily on the first getPorts call.
	 */
	private java.util.HashSet ports = null;

	/**
	 * Yields a single QName with no namespace. The iterator walks the cached set itself.
	 */
	public java.util.Iterator getPorts() {
		if (ports == null) {
			ports = new java.util.HashSet();
			ports
					.add(new javax.xml.namespace.QName(
							"EvsMMTxPort"));
		}
		return ports.iterator();
	}

}
