/*
 * Declares the JAX-RPC client view of the document syncer service: its default port address, and a
 * port obtained either at that address or at a given URL.
 */
package edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DocumentSyncer.service;

public interface DocumentSyncerService extends javax.xml.rpc.Service {
    public java.lang.String getDocumentSyncerPortAddress();

    public edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DocumentSyncer.DocumentSyncerPortType getDocumentSyncerPort() throws javax.xml.rpc.ServiceException;

    public edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DocumentSyncer.DocumentSyncerPortType getDocumentSyncerPort(java.net.URL portAddress) throws javax.xml.rpc.ServiceException;
}
