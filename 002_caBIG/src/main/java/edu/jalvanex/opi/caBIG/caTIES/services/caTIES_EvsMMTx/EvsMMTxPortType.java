/*
 * Remote contract of the EvsMMTx service. processMessage carries an XML request as a string and
 * returns an XML answer as a string. The remaining methods are OGSI GridService operations for
 * service data and lifetime, and each declares its own OGSI fault types beside RemoteException.
 */
package edu.jalvanex.opi.caBIG.caTIES.services.caTIES_EvsMMTx;

/**
 * Service endpoint interface of the EvsMMTx grid service, which maps sentences and phrases to
 * concepts.
 */
public interface EvsMMTxPortType extends org.gridforum.ogsi.GridService {
    /**
     * In EvsMMTxProvider the value is a SentenceRequest, a SentenceRequestBlock or a PhraseRequest
     * document, and the answer is an AnnotationSet document. A request that cannot be mapped fails
     * with RemoteException.
     */
    public java.lang.String processMessage(java.lang.String value) throws java.rmi.RemoteException, org.gridforum.ogsi.FaultType;
    public org.gridforum.ogsi.ExtensibilityType setServiceData(org.gridforum.ogsi.ExtensibilityType serviceData) throws java.rmi.RemoteException, org.gridforum.ogsi.ModifiabilityViolationFaultType, org.gridforum.ogsi.PartialFailureFaultType, org.gridforum.ogsi.TypeViolationFaultType, org.gridforum.ogsi.MutabilityViolationFaultType, org.gridforum.ogsi.CardinalityViolationFaultType, org.gridforum.ogsi.ExtensibilityTypeFaultType, org.gridforum.ogsi.IncorrectValueFaultType, org.gridforum.ogsi.ExtensibilityNotSupportedFaultType, org.gridforum.ogsi.FaultType;
    /**
     * Ends the service instance; ServiceNotDestroyedFaultType reports a refusal.
     */
    public void destroy() throws java.rmi.RemoteException, org.gridforum.ogsi.ServiceNotDestroyedFaultType, org.gridforum.ogsi.FaultType;
    /**
     * The two termination requests move the instance's termination time later or earlier.
     * TerminationTimeUnchangedFaultType reports that the time stayed as it was.
     */
    public org.gridforum.ogsi.TerminationTimeType requestTerminationAfter(org.gridforum.ogsi.ExtendedDateTimeType terminationTime) throws java.rmi.RemoteException, org.gridforum.ogsi.TerminationTimeUnchangedFaultType, org.gridforum.ogsi.FaultType;
    public org.gridforum.ogsi.TerminationTimeType requestTerminationBefore(org.gridforum.ogsi.ExtendedDateTimeType terminationTime) throws java.rmi.RemoteException, org.gridforum.ogsi.TerminationTimeUnchangedFaultType, org.gridforum.ogsi.FaultType;
    public org.gridforum.ogsi.ExtensibilityType findServiceData(org.gridforum.ogsi.ExtensibilityType serviceData) throws java.rmi.RemoteException, org.gridforum.ogsi.TargetInvalidFaultType, org.gridforum.ogsi.ExtensibilityTypeFaultType, org.gridforum.ogsi.ExtensibilityNotSupportedFaultType, org.gridforum.ogsi.FaultType;
}
