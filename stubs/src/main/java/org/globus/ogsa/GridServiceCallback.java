// Stand-in for the Globus Toolkit 3 OGSA type of this name (not served by any registry).
package org.globus.ogsa;

/** Life-cycle calls the container makes on a service instance's providers. */
public interface GridServiceCallback {
    void preCreate(GridServiceBase base) throws GridServiceException;

    void postCreate(GridContext context) throws GridServiceException;

    void activate(GridContext context) throws GridServiceException;

    void deactivate(GridContext context) throws GridServiceException;

    void preDestroy(GridContext context) throws GridServiceException;
}
