/*
 * Declares the remote contract a client uses to reach the TiesPipe grid service: one application
 * operation that sends a string and gets a string back, alongside the OGSI service-data and
 * lifetime operations redeclared from GridService. Callers obtain an implementation as a SOAP
 * binding stub from the locator classes. Every method may throw RemoteException as well as the
 * listed OGSI fault types.
 */
package edu.jalvanex.opi.caBIG.caTIES.services.caTIES_TiesPipe;

import java.rmi.RemoteException;

import org.gridforum.ogsi.CardinalityViolationFaultType;
import org.gridforum.ogsi.ExtensibilityNotSupportedFaultType;
import org.gridforum.ogsi.ExtensibilityTypeFaultType;
import org.gridforum.ogsi.FaultType;
import org.gridforum.ogsi.GridService;
import org.gridforum.ogsi.IncorrectValueFaultType;
import org.gridforum.ogsi.ModifiabilityViolationFaultType;
import org.gridforum.ogsi.MutabilityViolationFaultType;
import org.gridforum.ogsi.PartialFailureFaultType;
import org.gridforum.ogsi.ServiceNotDestroyedFaultType;
import org.gridforum.ogsi.TargetInvalidFaultType;
import org.gridforum.ogsi.TerminationTimeUnchangedFaultType;
import org.gridforum.ogsi.TypeViolationFaultType;

/**
 * This interface represents the TiesPipe OGSA network service.
 *
 * This is a main client API class. The methods decribed in this interface
 * represent methods implemented in the TiesPipe OGSA-enabled service.
 */
public interface TiesPipePortType extends GridService {
    /**
     * This is the only operation listed in TiesPipeProvider's operations array; on the service
     * side the provider passes the message unchanged to TiesPipe.processMessage and returns its
     * result.
     */
    public java.lang.String processMessage(java.lang.String message)  throws RemoteException , FaultType;
    public org.gridforum.ogsi.ExtensibilityType setServiceData(org.gridforum.ogsi.ExtensibilityType request)  throws RemoteException ,ModifiabilityViolationFaultType,PartialFailureFaultType,TypeViolationFaultType,MutabilityViolationFaultType,CardinalityViolationFaultType,ExtensibilityTypeFaultType,IncorrectValueFaultType,ExtensibilityNotSupportedFaultType,FaultType;
    public void destroy()  throws RemoteException ,ServiceNotDestroyedFaultType,FaultType;
    /**
     * The After and Before variants share one result type and one fault type, so callers can
     * handle both the same way.
     */
    public org.gridforum.ogsi.TerminationTimeType requestTerminationAfter(org.gridforum.ogsi.ExtendedDateTimeType time)  throws RemoteException ,TerminationTimeUnchangedFaultType,FaultType;
    public org.gridforum.ogsi.TerminationTimeType requestTerminationBefore(org.gridforum.ogsi.ExtendedDateTimeType time)  throws RemoteException ,TerminationTimeUnchangedFaultType,FaultType;
    public org.gridforum.ogsi.ExtensibilityType findServiceData(org.gridforum.ogsi.ExtensibilityType queryExpression)  throws RemoteException ,TargetInvalidFaultType,ExtensibilityTypeFaultType,ExtensibilityNotSupportedFaultType,FaultType;

}
