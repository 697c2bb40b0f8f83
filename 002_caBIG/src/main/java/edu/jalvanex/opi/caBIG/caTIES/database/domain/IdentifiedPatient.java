/*
 * A patient with identifying data: names, birth date, medical record number and social security
 * number, plus gender, race, ethnicity and marital status. It also carries a deidentifiedId and a
 * deidentifying millisecond offset, alongside the usual id, version and uuid.
 */
package edu.jalvanex.opi.caBIG.caTIES.database.domain;

import java.util.Date;

/**
Interface: edu.jalvanex.opi.caBIG.caTIES.database.domain.IdentifiedPatient
*/
public interface IdentifiedPatient
{    
    Long getId();
    void setId(Long id);    
    Long getVersion();
    void setVersion(Long version);    
    String getUuid();
    void setUuid(String uuid);    
    String getDeidentifiedId();
    void setDeidentifiedId(String deidentifiedId);    
    /**
     * The offset is a boxed Long, so an unset offset reads as null, and unboxing it to a long then
     * throws NullPointerException.
     */
    Long getDeidentifyingMillisecondOffset();
    void setDeidentifyingMillisecondOffset(Long deidentifyingMillisecondOffset);    
    String getFirstName();
    void setFirstName(String firstName);    
    String getMiddleName();
    void setMiddleName(String middleName);    
    String getLastName();
    void setLastName(String lastName);    
    Date getBirthDate();
    void setBirthDate(Date birthDate);    
    String getGender();
    void setGender(String gender);    
    String getRace();
    void setRace(String race);    
    String getEthnicity();
    void setEthnicity(String ethnicity);    
    String getMaritalStatus();
    void setMaritalStatus(String maritalStatus);    
    String getMedicalRecordNumber();
    void setMedicalRecordNumber(String medicalRecordNumber);    
    String getSocialSecurityNumber();
    void setSocialSecurityNumber(String socialSecurityNumber);    
}
