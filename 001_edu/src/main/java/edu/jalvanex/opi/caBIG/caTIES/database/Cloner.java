/*
 * Copies entities between the domain.impl model and the comm model by reflection. copy moves the
 * simple property values, and each public method adds the relations its copy should carry. copy
 * never copies relations itself, since their getters return entity types. Each call builds new
 * entity objects, so a source and its copy share no entity instance.
 */
package edu.jalvanex.opi.caBIG.caTIES.database;

import edu.jalvanex.opi.caBIG.caTIES.common.CaTIES_ObjectGraphReplicator;

import java.lang.reflect.Method;
import java.util.Date;

/**
 * Copies between the node model (database.domain.impl) and the hub's transfer model
 * (database.comm): the values of the properties both classes have, and the relations named below.
 */
public class Cloner {

    public static edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl getOrgCommClone(
            edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrganizationImpl org) {
        return copy(org, edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl.class);
    }

    /**
     * Only the simple properties are carried over; no relation is set on the copied user.
     */
    public static edu.jalvanex.opi.caBIG.caTIES.database.comm.UserImpl getUserCommClone(
            edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.UserImpl user) {
        return copy(user, edu.jalvanex.opi.caBIG.caTIES.database.comm.UserImpl.class);
    }

    /**
     * With its patient and organization.
     */
    public static edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedDocumentImpl getIdentifiedDocumentClone(
            edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl doc) {
        edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedDocumentImpl clone =
                copy(doc, edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedDocumentImpl.class);
        // Patient and organization are copied shallowly, and their own relations are left unset.
        clone.setPatient(copy(doc.getPatient(), edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedPatientImpl.class));
        clone.setOrganization(copy(doc.getOrganization(), edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrganizationImpl.class));
        return clone;
    }

    /**
     * With its patient and organization.
     */
    public static edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl getIdentifiedDocumentCommClone(
            edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedDocumentImpl doc) {
        edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl clone =
                copy(doc, edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl.class);
        clone.setPatient(copy(doc.getPatient(), edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedPatientImpl.class));
        clone.setOrganization(getOrgCommClone(doc.getOrganization()));
        return clone;
    }

    /**
     * With its organization, and its document data when withData is set.
     */
    public static edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl getDocumentAndDataClone(
            edu.jalvanex.opi.caBIG.caTIES.database.comm.DocumentImpl doc, boolean withData) {
        edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl clone =
                copy(doc, edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl.class);
        // The document data is copied only on request, since the document's large text lives
        // there.
        clone.setOrganization(copy(doc.getOrganization(), edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrganizationImpl.class));
        if (withData) {
            clone.setDocumentData(copy(doc.getDocumentData(), edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentDataImpl.class));
        }
        return clone;
    }

    /**
     * A new toClass object holding the String, number, Boolean and Date properties of from that
     * toClass also has; null for null.
     */
    private static <T> T copy(Object from, Class<T> toClass) {
        // A null source, such as a document without an organization, gives null, so the callers
        // can pass relations straight through.
        if (from == null) {
            return null;
        }
        try {
            // toClass needs a public no-argument constructor.
            T to = toClass.newInstance();
            for (Method getter : from.getClass().getMethods()) {
                Class<?> type = getter.getReturnType();
                // Only getters that return a java.lang type or Date are taken, so entity relations
                // and collections are skipped; getUuid and getIsQuarantined are copied,
                // getOrganization is not.
                if (getter.getName().startsWith("get") && getter.getParameterTypes().length == 0
                        && (type.getPackage() == String.class.getPackage() || type == Date.class)) {
                    try {
                        // The setter must take exactly the getter's type, so a Long getter paired
                        // with a long setter is not found and that property is skipped. The id is
                        // copied too, so a copy saved through the comm entities' generator keeps
                        // its id.
                        toClass.getMethod(CaTIES_ObjectGraphReplicator.buildSetterNameFromGetterMethod(getter), type).invoke(to, getter.invoke(from));
                    } catch (NoSuchMethodException e) {
                        // not a property of the copy
                    }
                }
            }
            return to;
        } catch (Exception e) {
            // Any other reflection failure, such as a getter that throws, aborts the whole copy.
            throw new RuntimeException(e);
        }
    }
}
