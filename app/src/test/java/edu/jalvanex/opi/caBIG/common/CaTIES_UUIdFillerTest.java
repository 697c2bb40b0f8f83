/*
 * Saves three identified patients in a freshly created v4 schema, one with a uuid and two without.
 * It then points CaTIES_UUIdFiller at that database through system properties and runs it.
 */
package edu.jalvanex.opi.caBIG.common;

import static org.junit.Assert.assertEquals;

import edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.IdentifiedPatientImpl;
import edu.jalvanex.opi.caBIG.connection.TextTypesTest;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.Test;

/** Job: CaTIES_UUIdFiller fills the missing identified_patient uuids of the database its settings name. */
public class CaTIES_UUIdFillerTest {

    @Test
    public void fillsMissingPatientUuids() {
        SessionFactory factory = TextTypesTest.v4Factory("ties_persist_uuid");
        Session s = factory.openSession();
        s.beginTransaction();
        IdentifiedPatientImpl kept = new IdentifiedPatientImpl();
        kept.setUuid("kept-uuid");
        s.save(kept);
        s.save(new IdentifiedPatientImpl());
        s.save(new IdentifiedPatientImpl());
        s.getTransaction().commit();

        System.setProperty("caties.monitor.privatedb.url", "jdbc:mysql://127.0.0.1:3306/ties_persist_uuid");
        System.setProperty("caties.monitor.privatedb.user", "caties");
        System.setProperty("caties.monitor.privatedb.pass", "caties");
        new CaTIES_UUIdFiller().run();

        // SQL count(distinct) skips nulls, so 3 holds only if both empty rows got uuids that
        // differ from each other and from kept-uuid. A shared value or a left-over null gives
        // fewer.
        assertEquals(3L, ((Number) s.createSQLQuery("select count(distinct uuid) from identified_patient").uniqueResult()).longValue());
        assertEquals("kept-uuid", ((IdentifiedPatientImpl) s.get(IdentifiedPatientImpl.class, kept.getId())).getUuid());
        s.close();
        factory.close();
    }
}
