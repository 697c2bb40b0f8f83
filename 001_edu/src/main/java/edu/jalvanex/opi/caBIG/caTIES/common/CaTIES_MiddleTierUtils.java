package edu.jalvanex.opi.caBIG.caTIES.common;

import edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl;

import java.io.File;
import java.util.List;

import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;

/**
 * Lookups shared by the dispatcher's command processors and the migration.
 */
public class CaTIES_MiddleTierUtils {

    /**
     * The hub's record of an organization, by abbreviation; null if there is none.
     */
    public static OrganizationImpl fetchOrg(Session session, String abbreviationName) {
        return (OrganizationImpl) session.createCriteria(OrganizationImpl.class)
                .add(Restrictions.eq("abbreviationName", abbreviationName)).setMaxResults(1).uniqueResult();
    }

    /**
     * The "security" folder beside the given properties file: certificates, keys and grid-mapfiles;
     * without a file, the one in the working directory.
     */
    public static File fetchSecurityDirectory(String propertiesFilePath) {
        if (propertiesFilePath == null) {
            return new File("security").getAbsoluteFile();
        }
        return new File(new File(propertiesFilePath).getAbsoluteFile().getParentFile(), "security");
    }

    /**
     * One page of an entity's rows in id order.
     */
    @SuppressWarnings("unchecked")
    public static List<Object> getPage(Session session, String entityName, int page, int pageSize) {
        return session.createQuery("from " + entityName + " order by id").setFirstResult(page * pageSize)
                .setMaxResults(pageSize).list();
    }

    /**
     * One page of an entity's rows with an id above lastId, in id order.
     */
    @SuppressWarnings("unchecked")
    public static List<Object> getPage(Session session, String entityName, int page, int pageSize, Long lastId) {
        return session.createQuery("from " + entityName + " where id > ? order by id").setLong(0, lastId)
                .setFirstResult(page * pageSize).setMaxResults(pageSize).list();
    }
}
