/*
 * An organization with a name, an abbreviation, a public and a private handle, and one Address. It
 * also carries the usual id, version and uuid.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain;

/**
Interface: edu.jalvanex.opi.caBIG.caTIES.database.domain.Organization
*/
public interface Organization
{    
    Long getId();
    void setId(Long id);    
    Long getVersion();
    void setVersion(Long version);    
    String getUuid();
    void setUuid(String uuid);    
    String getName();
    void setName(String name);    
    String getAbbreviationName();
    void setAbbreviationName(String abbreviationName);    
    String getPublicHandle();
    void setPublicHandle(String publicHandle);    
    String getPrivateHandle();
    void setPrivateHandle(String privateHandle);    
    Address getAddress();
    void setAddress(Address address);    
}
