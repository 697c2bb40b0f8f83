/*
 * Saves a pathology report with text and binary values and reads the raw document_binary column
 * with SQL to see it stored in a CDATA-wrapped form. It then reloads the entity and expects both
 * values back. v4Factory, also used by CaTIES_UUIdFillerTest, maps v4 onto a named MySQL database,
 * created if absent. With hbm2ddl create, each factory rebuilds the schema.
 */
package edu.jalvanex.opi.caBIG.connection;

import static org.junit.Assert.assertEquals;

import edu.jalvanex.opi.caBIG.caTIES.database.v4.domain.impl.PathologyReportImpl;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;
import org.junit.Test;

/** Job: PlainTextType and CompressedBase64TextType round-trip their values through CLOB columns of a mapped entity. */
public class TextTypesTest {

    /** A session factory of the v4 mapping on a database of the tests' own. */
    public static SessionFactory v4Factory(String database) {
        return new Configuration().configure("config/v4/hibernate/hibernate.mysql.cfg.xml")
                .setProperty("hibernate.connection.url", "jdbc:mysql://127.0.0.1:3306/" + database + "?createDatabaseIfNotExist=true")
                .setProperty("hibernate.hbm2ddl.auto", "create").buildSessionFactory();
    }

    @Test
    public void roundTripsTextThroughClobColumns() throws Exception {
        SessionFactory factory = v4Factory("ties_persist_v4types");
        Session s = factory.openSession();
        s.beginTransaction();
        PathologyReportImpl report = new PathologyReportImpl();
        report.setDocumentText("FINAL DIAGNOSIS: benign");
        report.setDocumentBinary("<report>binary</report>");
        s.save(report);
        s.getTransaction().commit();
        s.close();

        // A new session, so the get below reads the row back through the column types rather than
        // from the first session's cache.
        s = factory.openSession();
        String stored = (String) s.createSQLQuery("select document_binary from pathology_report").uniqueResult();
        assertEquals("<![CDATA[", stored.substring(0, 9));
        PathologyReportImpl read = (PathologyReportImpl) s.get(PathologyReportImpl.class, report.getId());
        assertEquals("FINAL DIAGNOSIS: benign", read.getDocumentText());
        assertEquals("<report>binary</report>", read.getDocumentBinary());
        s.close();
        factory.close();
    }
}
