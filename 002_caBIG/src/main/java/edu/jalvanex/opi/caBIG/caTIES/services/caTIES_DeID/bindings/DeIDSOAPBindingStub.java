/*
 * Client proxy for the DeID service. Each served operation builds a fresh Axis Call aimed at the
 * endpoint URL given at construction and names the operation in this service's namespace. It then
 * invokes the call with positional arguments. processMessage sends one xsd:string and returns the
 * string answer, and destroy sends nothing. The four OGSI service data and termination methods
 * throw AxisFault at once without contacting the service.
 */
package edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DeID.bindings;

import edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DeID.DeIDPortType;

import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ParameterMode;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.encoding.XMLType;
import org.gridforum.ogsi.ExtendedDateTimeType;
import org.gridforum.ogsi.ExtensibilityType;
import org.gridforum.ogsi.TerminationTimeType;

/**
 * Axis client stub of the DeID grid service: each operation is one SOAP call to the service
 * instance's handle. Only processMessage and destroy are served.
 */
public class DeIDSOAPBindingStub extends org.apache.axis.client.Stub implements DeIDPortType {
    private static final String NAMESPACE = "http://opi.jalvanex.edu/caBIG/caTIES/services/caTIES_DeID";

    public DeIDSOAPBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
        // A null service falls back to a new default Axis Service, so the stub can be built from
        // an endpoint URL alone.
        super.service = (service == null) ? new org.apache.axis.client.Service() : service;
        super.cachedEndpoint = endpointURL;
    }

    /**
     * A new Call for each invocation keeps the parameters added by addParameter from piling up
     * across calls.
     */
    private Call createCall(String operation) throws RemoteException {
        try {
            Call call = _createCall();
            call.setTargetEndpointAddress(cachedEndpoint);
            call.setOperationName(new QName(NAMESPACE, operation));
            return call;
        } catch (javax.xml.rpc.ServiceException x) {
            // ServiceException is wrapped in AxisFault, which is a RemoteException, so callers of
            // this stub handle only RemoteException.
            throw new AxisFault("Failure trying to get the Call object", x);
        }
    }

    public String processMessage(String value) throws RemoteException {
        Call call = createCall("processMessage");
        call.addParameter("value", XMLType.XSD_STRING, ParameterMode.IN);
        call.setReturnType(XMLType.XSD_STRING);
        // The reply is cast to String; an answer of any other type throws ClassCastException here.
        return (String) call.invoke(new Object[] { value });
    }

    public void destroy() throws RemoteException {
        Call call = createCall("destroy");
        call.setReturnType(XMLType.AXIS_VOID);
        // The AXIS_VOID return type means the reply carries no value, so the result of invoke is
        // not used.
        call.invoke(new Object[0]);
    }

    public ExtensibilityType setServiceData(ExtensibilityType serviceData) throws RemoteException {
        throw new AxisFault("setServiceData is not served");
    }

    public TerminationTimeType requestTerminationAfter(ExtendedDateTimeType terminationTime) throws RemoteException {
        throw new AxisFault("requestTerminationAfter is not served");
    }

    public TerminationTimeType requestTerminationBefore(ExtendedDateTimeType terminationTime) throws RemoteException {
        throw new AxisFault("requestTerminationBefore is not served");
    }

    public ExtensibilityType findServiceData(ExtensibilityType queryExpression) throws RemoteException {
        throw new AxisFault("findServiceData is not served");
    }
}
