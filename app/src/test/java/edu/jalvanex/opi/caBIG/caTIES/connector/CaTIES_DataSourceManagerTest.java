/*
 * Saves a connected graph of domain entities through a CLIENT-mode manager and reads it back in a
 * new session. It then opens the same database through a COMM-mode manager, whose own classes map
 * the same tables, and reads the organization's user and key. The static manager helper, also used
 * from the cacher test, builds a manager on the local MySQL port with a fixed user; callers choose
 * only the mode, the schema action and the database name.
 */
package edu.jalvanex.opi.caBIG.caTIES.connector;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.*;

import java.security.KeyPairGenerator;
import java.util.Date;

import org.hibernate.Session;
import org.hibernate.criterion.Restrictions;
import org.junit.Test;

/** Job: the v5 entities and the hub's comm entities saved and read back on MariaDB (hbm2ddl). */
public class CaTIES_DataSourceManagerTest {
    /** A manager on a database of the tests' own, made if missing. */
    public static CaTIES_DataSourceManager manager(CaTIES_DataSourceManager.MODE mode, String hbm2ddl, String database) {
        // createDatabaseIfNotExist=true in the JDBC URL makes the MySQL driver create the named
        // database on first connect. The hbm2ddl value is passed through unchanged, including
        // null.
        CaTIES_DataSourceManager m = new CaTIES_DataSourceManager();
        m.setCurrentMode(mode);
        m.setHibernateConnectionUrl("jdbc:mysql://127.0.0.1:3306/" + database + "?createDatabaseIfNotExist=true");
        m.setHibernateUserName("caties");
        m.setHibernateUserPassword("caties");
        m.setHibernateHbm2ddlAuto(hbm2ddl);
        return m;
    }

    @Test
    public void savesAndReadsBackTheEntityGraph() throws Exception {
        // With "create", Hibernate drops and rebuilds the tables when the session factory starts,
        // so each run begins empty.
        CaTIES_DataSourceManager client = manager(CaTIES_DataSourceManager.MODE.CLIENT, "create", "ties_persist_test");
        Session s = client.getSession();
        s.beginTransaction();
        OrganizationImpl org = new OrganizationImpl();
        org.setAbbreviationName("PERS");
        org.setAddress(new AddressImpl());
        org.getAddress().setCity("Springfield");
        org.setOrganizationKey(new OrganizationKeyImpl());
        // A freshly generated RSA private key; the read-back checks only that a key object comes
        // back.
        org.getOrganizationKey().setPrivateKeyObject(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPrivate());
        UserImpl user = new UserImpl();
        user.setUsername("dduck");
        user.setUserKey(new UserKeyImpl());
        user.getUserKey().setPassword("salted");
        // Each link object is added from both ends (user and organization, protocol and
        // organization) so both sides hold it before the save.
        UserOrganizationImpl uo = new UserOrganizationImpl();
        user.addUserOrganization(uo);
        org.addUserOrganization(uo);
        DistributionProtocolImpl dp = new DistributionProtocolImpl();
        DistributionProtocolOrganizationImpl dpo = new DistributionProtocolOrganizationImpl();
        dp.addDistributionProtocolOrganization(dpo);
        org.addDistributionProtocolOrganization(dpo);
        DistributionProtocolAssignmentImpl dpa = new DistributionProtocolAssignmentImpl();
        dpo.addDistributionProtocolAssignment(dpa);
        user.addDistributionProtocolAssignment(dpa);
        OrderSetImpl orderSet = new OrderSetImpl();
        dpa.addOrderSet(orderSet);
        DocumentTypeImpl type = new DocumentTypeImpl();
        type.setId(4242L); // a preset id is kept by the generator
        type.setName("RADIOLOGY");
        DocumentImpl doc = new DocumentImpl();
        doc.setUuid("doc-uuid");
        doc.setDocumentType(type);
        doc.setOrganization(org);
        doc.setDocumentData(new DocumentDataImpl());
        doc.getDocumentData().setDocumentText("FINAL DIAGNOSIS");
        OrderItemImpl item = new OrderItemImpl();
        item.setDocument(doc);
        orderSet.addOrderItem(item);
        // Only five roots are saved. The address, keys, link objects, order set, order item and
        // document data are reached from these roots by cascade, as the reads below show.
        s.save(user);
        s.save(org);
        s.save(dp);
        s.save(type);
        s.save(doc);
        s.getTransaction().commit();
        s.close();

        s = client.getSession();
        // Reading in a new session makes the values come from the database rather than the first
        // session's cache.
        DocumentImpl read = (DocumentImpl) s.createCriteria(DocumentImpl.class).add(Restrictions.eq("uuid", "doc-uuid")).uniqueResult();
        assertEquals("FINAL DIAGNOSIS", read.getDocumentData().getDocumentText());
        assertEquals(Long.valueOf(4242), read.getDocumentType().getId());
        OrganizationImpl readOrg = read.getOrganization();
        assertEquals("Springfield", readOrg.getAddress().getCity());
        assertNotNull(readOrg.getOrganizationKey().getPrivateKeyObject());
        UserImpl readUser = readOrg.getUserOrganizationCollection().iterator().next().getUser();
        assertEquals("salted", readUser.getUserKey().getPassword());
        DistributionProtocolAssignmentImpl readDpa = readUser.getDistributionProtocolAssignmentCollection().iterator().next();
        // Walks from the organization to the user link, the user, the assignment, the order set
        // and the item, and expects to come back to the same document, so the whole chain was
        // stored.
        assertEquals(read, readDpa.getOrderSetCollection().iterator().next().getOrderItemCollection().iterator().next().getDocument());
        client.destroy();

        // the hub's comm model maps the same tables in a factory of its own
        CaTIES_DataSourceManager comm = manager(CaTIES_DataSourceManager.MODE.COMM, null, "ties_persist_test");
        edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl commOrg = (edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl)
                comm.getSession().createCriteria(edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl.class)
                .add(Restrictions.eq("abbreviationName", "PERS")).uniqueResult();
        // The organization is looked up by the abbreviation saved above, and its user link must
        // lead to the saved user.
        assertEquals("dduck", commOrg.getUserOrganizationCollection().iterator().next().getUser().getUsername());
        assertNotNull(commOrg.getOrganizationKey().getPrivateKeyObject());
        comm.destroy();
    }
}
