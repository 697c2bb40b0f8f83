/*
 * A de-identified patient: birth date, gender, race, ethnicity and owning Organization, with no
 * names or record numbers, unlike IdentifiedPatient.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain;

import java.util.Date;

/**
Interface: edu.jalvanex.opi.caBIG.caTIES.database.domain.Patient
*/
public interface Patient
{    
    Long getId();
    void setId(Long id);    
    Long getVersion();
    void setVersion(Long version);    
    String getUuid();
    void setUuid(String uuid);    
    Date getBirthDate();
    void setBirthDate(Date birthDate);    
    String getGender();
    void setGender(String gender);    
    String getRace();
    void setRace(String race);    
    String getEthnicity();
    void setEthnicity(String ethnicity);    
    Organization getOrganization();
    void setOrganization(Organization organization);    
}
