/*
 * The first test builds an identified document in memory, clones it to the hub's comm model and
 * back, and checks that its fields survive the round trip. The second saves two generated users
 * through a hub-mode data source manager and counts their distinct email addresses.
 */
package edu.jalvanex.opi.caBIG.caTIES.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManager;
import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManagerTest;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedDocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedPatientImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrganizationImpl;

import java.util.Date;

import org.hibernate.Session;
import org.junit.Test;

/** Jobs: Cloner between the node and hub models; DummyCommDataCreator's users saved on the hub model. */
public class ClonerTest {

    @Test
    public void clonesAnIdentifiedDocumentToTheHubModelAndBack() {
        // Only the fields checked after the round trip are set: id, record id, event date, the
        // patient's MRN and the organization's public IP.
        IdentifiedDocumentImpl doc = new IdentifiedDocumentImpl();
        doc.setId(7L);
        doc.setRecordId("S-07-123");
        doc.setEventDateTime(new Date(1000L));
        doc.setPatient(new IdentifiedPatientImpl());
        doc.getPatient().setMedicalRecordNumber("MRN1");
        doc.setOrganization(new OrganizationImpl());
        doc.getOrganization().setPublicIP("127.0.0.1");

        // The inner call converts to the comm model and the outer call converts back, so each
        // field must pass through both clone methods.
        IdentifiedDocumentImpl back = Cloner.getIdentifiedDocumentClone(Cloner.getIdentifiedDocumentCommClone(doc));
        assertEquals(Long.valueOf(7), back.getId());
        assertEquals("S-07-123", back.getRecordId());
        assertEquals(new Date(1000L), back.getEventDateTime());
        assertEquals("MRN1", back.getPatient().getMedicalRecordNumber());
        // The organization is cloned to the comm model once more, and its IP is read from that
        // copy.
        assertEquals("127.0.0.1", Cloner.getOrgCommClone(back.getOrganization()).getPublicIP());
    }

    @Test
    public void savesDummyUsersOnTheHub() {
        // A data source manager in COMM mode on the hub persistence unit; destroy at the end of
        // the test closes it.
        CaTIES_DataSourceManager hub = CaTIES_DataSourceManagerTest.manager(CaTIES_DataSourceManager.MODE.COMM, "create", "ties_persist_hub");
        Session s = hub.getSession();
        s.beginTransaction();
        edu.jalvanex.opi.caBIG.caTIES.database.comm.UserImpl one = DummyCommDataCreator.createDummyUser();
        edu.jalvanex.opi.caBIG.caTIES.database.comm.UserImpl two = DummyCommDataCreator.createDummyUser();
        s.save(one);
        s.save(two);
        s.getTransaction().commit();
        // Two calls must yield different usernames so that both saves are separate users.
        assertNotEquals(one.getUsername(), two.getUsername());
        // An HQL count returns a Long, hence 2L; a result of 2 means the two users also got
        // different email addresses.
        assertEquals(2L, s.createQuery("select count(distinct u.address.emailAddress) from UserImpl u").uniqueResult());
        hub.destroy();
    }
}
