package edu.jalvanex.opi.caBIG.caTIES.server.dispatcher.administration;

/**
 * Creates or updates an OrderSet (a case set) with its order items from the object
 * graph received in the request, as SaveOrderItem caches any graph.
 */
public class SaveCaseSet extends SaveOrderItem {
}
