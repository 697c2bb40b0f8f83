/*
 * Checks two things about copying and saving object graphs. The first test saves a
 * DistributionProtocol with one organization link and closes the session. It then changes the
 * detached graph (a new title, a second link, the first link tagged for delete) and hands it to
 * CaTIES_ObjectGraphCacher with a fresh session; a third session reads back the result. The second
 * test checks that CaTIES_ObjectGraphReplicator.deepCopy throws IllegalStateException rather than
 * return a copy when a bean property cannot be copied.
 */
package edu.jalvanex.opi.caBIG.caTIES.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManager;
import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManagerTest;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DistributionProtocolImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DistributionProtocolOrganizationImpl;

import org.hibernate.Session;
import org.junit.Test;

/** Job: a tagged object graph copied and persisted: null id inserted, negative id deleted, the rest updated. */
public class CaTIES_ObjectGraphCacherTest {

    @Test
    public void insertsDeletesAndUpdatesATaggedGraph() throws Exception {
        // "create" builds the schema anew in a database of this test's own, so no earlier rows
        // change the counts below.
        CaTIES_DataSourceManager dsm = CaTIES_DataSourceManagerTest.manager(CaTIES_DataSourceManager.MODE.CLIENT, "create", "ties_persist_graph");
        Session s = dsm.getSession();
        s.beginTransaction();
        DistributionProtocolImpl dp = new DistributionProtocolImpl();
        dp.setTitle("Old title");
        DistributionProtocolOrganizationImpl gone = new DistributionProtocolOrganizationImpl();
        gone.setRole("Data Consumer");
        dp.addDistributionProtocolOrganization(gone);
        s.save(dp);
        s.getTransaction().commit();
        s.close();

        // the graph as a client changes it, detached from any session
        dp.setTitle("New title");
        DistributionProtocolOrganizationImpl added = new DistributionProtocolOrganizationImpl();
        added.setRole("Owner");
        dp.addDistributionProtocolOrganization(added);
        CaTIES_ObjectGraphCacher cacher = new CaTIES_ObjectGraphCacher();
        // The delete tag and the session are both set before cacheGraph runs.
        cacher.tagObjectForDelete(gone);
        cacher.setSession(dsm.getSession());
        cacher.cacheGraph(dp);
        dsm.getSession().close();

        s = dsm.getSession();
        DistributionProtocolImpl read = (DistributionProtocolImpl) s.get(DistributionProtocolImpl.class, dp.getId());
        assertEquals("New title", read.getTitle());
        assertEquals(1, read.getDistributionProtocolOrganizationCollection().size());
        assertEquals("Owner", read.getDistributionProtocolOrganizationCollection().iterator().next().getRole());
        // The lookup undoes a tag of the form -id-1: a tagged id of -6 gives 6-1 = 5, the id the
        // row was stored under, so this checks that the row is gone.
        assertNull(s.get(DistributionProtocolOrganizationImpl.class, -1L * gone.getId() - 1L));
        dsm.destroy();
    }

    /** A bean with a property that can be read but not set. */
    public static class Sample {
        /**
         * name starts as "sample", so getLength returns 6 on a new bean.
         */
        private String name = "sample";

        public String getName() { return name; }

        public void setName(String name) { this.name = name; }

        public int getLength() { return name.length(); }
    }

    @Test
    public void aCopyThatFailsIsNotReturned() {
        try {
            new CaTIES_ObjectGraphReplicator().deepCopy(new Sample());
            fail("a partly filled copy was returned");
        } catch (IllegalStateException e) {
            // Length is the only property without a setter, and the NoSuchMethodException from it
            // is kept as the cause of the thrown exception.
            assertEquals(NoSuchMethodException.class, e.getCause().getClass());
        }
    }
}
