/*
 * The contract of a persistent address: id, version and uuid, then street, city, state, country
 * and zip code, and e-mail, phone and fax contact values. Each field is a plain String getter and
 * setter pair, apart from the Long id and version.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain;

/**
Interface: edu.jalvanex.opi.caBIG.caTIES.database.domain.Address
*/
public interface Address
{    
    Long getId();
    void setId(Long id);    
    Long getVersion();
    void setVersion(Long version);    
    String getUuid();
    void setUuid(String uuid);    
    String getStreet();
    void setStreet(String street);    
    String getCity();
    void setCity(String city);    
    String getState();
    void setState(String state);    
    String getCountry();
    void setCountry(String country);    
    String getZipCode();
    void setZipCode(String zipCode);    
    String getEmailAddress();
    void setEmailAddress(String emailAddress);    
    String getPhoneNumber();
    void setPhoneNumber(String phoneNumber);    
    String getFaxNumber();
    void setFaxNumber(String faxNumber);    
}
