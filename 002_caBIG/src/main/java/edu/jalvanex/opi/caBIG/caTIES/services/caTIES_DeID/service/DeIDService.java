/*
 * Declares the client-side lookup for the DeID service: the address of its default port, and
 * DeIDPortType proxies for that address or a given URL.
 */
package edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DeID.service;

import edu.jalvanex.opi.caBIG.caTIES.services.caTIES_DeID.DeIDPortType;

import java.net.URL;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface DeIDService extends Service {
    public java.lang.String getDeIDPortAddress();

    public DeIDPortType getDeIDPort() throws ServiceException;

    public DeIDPortType getDeIDPort(URL portAddress) throws ServiceException;
}
