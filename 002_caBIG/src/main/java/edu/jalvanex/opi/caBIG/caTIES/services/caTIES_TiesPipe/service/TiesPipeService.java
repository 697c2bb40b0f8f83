/*
 * Abstract JAX-RPC service view of TiesPipe, implemented by TiesPipeServiceLocator, which returns
 * TiesPipePortType stubs for a default address or a given URL.
 */
package edu.jalvanex.opi.caBIG.caTIES.services.caTIES_TiesPipe.service;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface TiesPipeService extends Service {
    public java.lang.String getTiesPipePortAddress();

    public edu.jalvanex.opi.caBIG.caTIES.services.caTIES_TiesPipe.TiesPipePortType getTiesPipePort() throws ServiceException;

    public edu.jalvanex.opi.caBIG.caTIES.services.caTIES_TiesPipe.TiesPipePortType getTiesPipePort(URL portAddress) throws ServiceException;
}
