/*
 * Client-side view of the DeID grid service. processMessage is the service's own operation. The
 * others are the standard OGSI GridService operations for service data and instance lifetime, each
 * declaring RemoteException plus specific OGSI fault types.
 */
package edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DeID;

/**
 * Service endpoint interface of the DeID grid service. The extended
 * interfaces determine which port types the service exposes.
*/
public interface DeIDPortType extends org.gridforum.ogsi.GridService {
        /**
         * Sends raw report text and returns the de-identified result; DeIDProvider routes this
         * call to DeID.processMessage.
         */
        public java.lang.String processMessage(java.lang.String value) throws java.rmi.RemoteException,org.gridforum.ogsi.FaultType;
    /**
     * OGSI operation that sets service data elements; each listed fault names a way the update can
     * be rejected.
     */
    public org.gridforum.ogsi.ExtensibilityType setServiceData(org.gridforum.ogsi.ExtensibilityType xsdAny) throws java.rmi.RemoteException,org.gridforum.ogsi.ModifiabilityViolationFaultType,org.gridforum.ogsi.PartialFailureFaultType,org.gridforum.ogsi.TypeViolationFaultType,org.gridforum.ogsi.MutabilityViolationFaultType,org.gridforum.ogsi.CardinalityViolationFaultType,org.gridforum.ogsi.ExtensibilityTypeFaultType,org.gridforum.ogsi.IncorrectValueFaultType,org.gridforum.ogsi.ExtensibilityNotSupportedFaultType,org.gridforum.ogsi.FaultType;
    /**
     * OGSI operation that destroys this service instance.
     */
    public void destroy() throws java.rmi.RemoteException,org.gridforum.ogsi.ServiceNotDestroyedFaultType,org.gridforum.ogsi.FaultType;
    /**
     * OGSI lifetime operations that move the instance's termination time later or earlier; they
     * return the resulting termination time.
     */
    public org.gridforum.ogsi.TerminationTimeType requestTerminationAfter(org.gridforum.ogsi.ExtendedDateTimeType terminationTime) throws java.rmi.RemoteException,org.gridforum.ogsi.TerminationTimeUnchangedFaultType,org.gridforum.ogsi.FaultType;
    public org.gridforum.ogsi.TerminationTimeType requestTerminationBefore(org.gridforum.ogsi.ExtendedDateTimeType terminationTime) throws java.rmi.RemoteException,org.gridforum.ogsi.TerminationTimeUnchangedFaultType,org.gridforum.ogsi.FaultType;
    /**
     * OGSI query over the instance's service data.
     */
    public org.gridforum.ogsi.ExtensibilityType findServiceData(org.gridforum.ogsi.ExtensibilityType xsdAny) throws java.rmi.RemoteException,org.gridforum.ogsi.TargetInvalidFaultType,org.gridforum.ogsi.ExtensibilityTypeFaultType,org.gridforum.ogsi.ExtensibilityNotSupportedFaultType,org.gridforum.ogsi.FaultType;
}
