/*
 * Saves a document type, three documents and one identified document through the import middle
 * tier, committing each save. It then checks the status counts, the lookups by type, id and uuid,
 * and the bulk delete of DELETING documents. All saves happen before the session is closed and the
 * queries start.
 */
package edu.jalvanex.opi.caBIG.caTIES.middletier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManager;
import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManagerTest;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentDataImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentTypeImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedDocumentImpl;

import org.junit.Test;

/** Job: the data middle tier's queries and writes, as the control panel and the index pipeline use them. */
public class CaTIES_DataMiddleTierImplTest {

    @Test
    public void queriesPagesAndDeletesDocuments() {
        CaTIES_DataSourceManager dsm = CaTIES_DataSourceManagerTest.manager(CaTIES_DataSourceManager.MODE.CLIENT, "create", "ties_persist_mt");
        CaTIES_DataMiddleTierImpl mt = new CaTIES_DataImportMiddleTier(dsm);
        DocumentTypeImpl radiology = DocumentTypeFactory.createDocumentType("RADIOLOGY");
        mt.saveOrUpdateObjectWithCommit(radiology);
        Long firstId = null;
        for (String status : new String[] {"INDEXING", "INDEXING", "DELETING"}) {
            DocumentImpl doc = new DocumentImpl();
            // The uuid records whether the first id is still unset. The loop yields
            // uuid-INDEXINGtrue, then uuid-INDEXINGfalse, then uuid-DELETINGfalse, so the three
            // differ and later lines can name them.
            doc.setUuid("uuid-" + status + (firstId == null));
            doc.setApplicationStatus(status);
            doc.setDocumentType(radiology);
            doc.setDocumentData(new DocumentDataImpl());
            mt.saveOrUpdateObjectWithCommit(doc);
            // Keeps the id of the first saved document only; later passes leave it unchanged.
            firstId = (firstId == null) ? doc.getId() : firstId;
        }
        IdentifiedDocumentImpl iddoc = new IdentifiedDocumentImpl();
        iddoc.setDeidentifiedId("uuid-INDEXINGtrue");
        iddoc.setApplicationStatus("PURGE");
        mt.saveOrUpdateObjectWithCommit(iddoc);
        mt.closeSession();

        assertEquals(radiology.getId(), mt.getDocumentType("RADIOLOGY").getId());
        assertEquals(2, mt.getCountForDocumentsInStatus("INDEXING", 0L));
        assertEquals(2, mt.getDocumentsInStatusByDocumentType(10, "INDEXING", mt.getDocumentType("RADIOLOGY")).size());
        // With a null status and the first document's id, two of the three documents are expected.
        assertEquals(2, mt.getDocumentsInStatus(null, firstId).size());
        assertEquals(1, mt.getCountForIdentifiedDocumentsInStatus("PURGE", 0L));
        // Chains two lookups. The first document's uuid is uuid-INDEXINGtrue, which is the
        // identified document's deidentified id, so both ids match.
        assertEquals(iddoc.getId(), mt.getIdentifiedDocumentForUUID(mt.getDocumentForId(firstId).getUuid()).getId());

        mt.deleteAllDeletingDocuments("DocumentImpl");
        mt.clearSession();
        assertEquals(0, mt.getCountForDocumentsInStatus("DELETING", 0L));
        // Each of the three documents got its own DocumentDataImpl, so deleting the one DELETING
        // document leaves 3 minus 1, that is 2. Hibernate returns an HQL count as a Long, hence
        // 2L.
        assertEquals(2L, mt.getSession().createQuery("select count(*) from DocumentDataImpl").uniqueResult());
        assertNull(mt.getDocumentForUuid("uuid-DELETINGfalse"));
        mt.destroy();
    }
}
