/*
 * Declares the JAX-RPC service contract for the EvsMMTx port: the port's default address, and a
 * proxy for the port either at that address or at a URL the caller gives.
 */
package edu.jalvanex.opi.caBIG.caTIES.services.caTIES_EvsMMTx.service;

import edu.jalvanex.opi.caBIG.caTIES.services.caTIES_EvsMMTx.EvsMMTxPortType;

/**
 * Service interface that provides access to the EvsMMTx port.
 */
public interface EvsMMTxService extends javax.xml.rpc.Service {
    public String getEvsMMTxPortAddress();

    public EvsMMTxPortType getEvsMMTxPort() throws javax.xml.rpc.ServiceException;

    public EvsMMTxPortType getEvsMMTxPort(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
