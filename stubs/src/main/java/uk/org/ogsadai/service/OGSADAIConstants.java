// Stands in for the OGSA-DAI GT3 service constants: the port type a registry lists factories under.
package uk.org.ogsadai.service;

import javax.xml.namespace.QName;

public class OGSADAIConstants {
    public static final QName GDSF_PORT_TYPE = new QName("http://ogsadai.org.uk/namespaces/2003/07/gt3/gdsf", "GridDataServiceFactoryPortType");
}
