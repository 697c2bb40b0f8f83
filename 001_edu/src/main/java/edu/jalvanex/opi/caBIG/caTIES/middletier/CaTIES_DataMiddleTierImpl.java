/*
 * Reads and writes public and private documents through Hibernate Criteria and HQL, over either a
 * session given at construction or one fetched afresh from a data source manager on each
 * getSession call. The list queries page by id: they keep rows with id greater than lastId, sort
 * ascending by id and cap the row count, so a caller passes the last id of one page to fetch the
 * next. Both writes run in a transaction that is rolled back and rethrown on a RuntimeException.
 * The static helpers gather the identifiers set on a document or patient.
 */
package edu.jalvanex.opi.caBIG.caTIES.middletier;

import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManager;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentTypeImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedDocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedPatientImpl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.Transaction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;

/**
 * Queries and writes on the documents of a public (DocumentImpl) or private (IdentifiedDocumentImpl)
 * database. A status of null matches every status; lastId pages by id.
 */
public class CaTIES_DataMiddleTierImpl {

    /** Rows per page of getDocumentsInStatus. */
    public static final int PAGE_SIZE = 1000;

    /**
     * Used only while dataSourceManager is null.
     */
    protected Session session;
    /**
     * Protected so a subclass can pass a null session to this constructor and set the manager
     * afterwards.
     */
    protected CaTIES_DataSourceManager dataSourceManager;

    public CaTIES_DataMiddleTierImpl(Session session) {
        this.session = session;
    }

    /**
     * The session given, or the open session of the data source manager.
     */
    public Session getSession() {
        // The two writes call this several times per transaction, so their work falls inside it
        // only if the manager hands back the same session each time.
        return (dataSourceManager != null) ? dataSourceManager.getSession() : session;
    }

    public void openSession() {
        // Relies on getSession to open the manager's session; with a direct session it does
        // nothing.
        getSession();
    }

    public void closeSession() {
        getSession().close();
    }

    public void clearSession() {
        getSession().clear();
    }

    /**
     * With a manager, the manager is torn down; otherwise the direct session is closed, and only
     * if still open.
     */
    public void destroy() {
        if (dataSourceManager != null) {
            dataSourceManager.destroy();
        } else if (session.isOpen()) {
            session.close();
        }
    }

    private Criteria inStatus(Class<?> entity, String status, long lastId) {
        // The bound is exclusive: lastId 0 starts at the first positive id, and lastId 1000 starts
        // at 1001.
        Criteria c = getSession().createCriteria(entity).add(Restrictions.gt("id", lastId));
        if (status != null) {
            c.add(Restrictions.eq("applicationStatus", status));
        }
        return c;
    }

    public long getCountForIdentifiedDocumentsInStatus(String status, long lastId) {
        // The row-count projection yields a Long, which is unboxed to the count of matching rows
        // after lastId.
        return (Long) inStatus(IdentifiedDocumentImpl.class, status, lastId).setProjection(Projections.rowCount()).uniqueResult();
    }

    public long getCountForDocumentsInStatus(String status, long lastId) {
        return (Long) inStatus(DocumentImpl.class, status, lastId).setProjection(Projections.rowCount()).uniqueResult();
    }

    @SuppressWarnings("unchecked")
    public List<IdentifiedDocumentImpl> getIdentifiedDocumentsInStatus(String status, int pageSize) {
        // The id bound is fixed at 0, so each call returns the first pageSize matching rows from
        // the start of the table.
        return inStatus(IdentifiedDocumentImpl.class, status, 0L).addOrder(Order.asc("id")).setMaxResults(pageSize).list();
    }

    @SuppressWarnings("unchecked")
    public List<IdentifiedDocumentImpl> getIdentDocuments(int pageSize, long lastId) {
        // A null status lifts the status filter, so this pages through every identified document.
        return inStatus(IdentifiedDocumentImpl.class, null, lastId).addOrder(Order.asc("id")).setMaxResults(pageSize).list();
    }

    @SuppressWarnings("unchecked")
    public List<DocumentImpl> getDocumentsInStatus(String status, Long lastId) {
        // lastId is unboxed to pass into inStatus, so a null value throws a NullPointerException.
        return inStatus(DocumentImpl.class, status, lastId).addOrder(Order.asc("id")).setMaxResults(PAGE_SIZE).list();
    }

    @SuppressWarnings("unchecked")
    public List<DocumentImpl> getDocumentsInStatusByDocumentType(int batchSize, String status, DocumentTypeImpl documentType) {
        // The document type is compared as an entity, so it should be one loaded from this
        // database, for example by getDocumentType.
        return inStatus(DocumentImpl.class, status, 0L).add(Restrictions.eq("documentType", documentType))
                .addOrder(Order.asc("id")).setMaxResults(batchSize).list();
    }

    public DocumentImpl getDocumentForUuid(String uuid) {
        // Limiting to one row keeps uniqueResult from failing when several rows share the uuid; no
        // match returns null.
        return (DocumentImpl) getSession().createCriteria(DocumentImpl.class).add(Restrictions.eq("uuid", uuid)).setMaxResults(1).uniqueResult();
    }

    public DocumentImpl getDocumentForId(Long id) {
        // Returns null when no row has this id.
        return (DocumentImpl) getSession().get(DocumentImpl.class, id);
    }

    /**
     * The identified document whose de-identified copy has this uuid.
     */
    public IdentifiedDocumentImpl getIdentifiedDocumentForUUID(String uuid) {
        return (IdentifiedDocumentImpl) getSession().createCriteria(IdentifiedDocumentImpl.class)
                .add(Restrictions.eq("deidentifiedId", uuid)).setMaxResults(1).uniqueResult();
    }

    public DocumentTypeImpl getDocumentType(String name) {
        return (DocumentTypeImpl) getSession().createCriteria(DocumentTypeImpl.class).add(Restrictions.eq("name", name))
                .setMaxResults(1).uniqueResult();
    }

    public void saveOrUpdateObjectWithCommit(Object obj) {
        Transaction tx = getSession().beginTransaction();
        try {
            getSession().saveOrUpdate(obj);
            // A RuntimeException from the save or the commit rolls back and is rethrown unchanged.
            tx.commit();
        } catch (RuntimeException e) {
            tx.rollback();
            throw e;
        }
    }

    /**
     * Deletes every row of the entity (DocumentImpl or IdentifiedDocumentImpl) in DELETING status,
     * with what it cascades to.
     */
    public void deleteAllDeletingDocuments(String entityName) {
        Transaction tx = getSession().beginTransaction();
        try {
            // The entity name is pasted into the HQL, so it must be a mapped entity name; the
            // status is bound as positional parameter 0.
            for (Object doc : getSession().createQuery("from " + entityName + " where applicationStatus = ?")
                    .setString(0, "DELETING").list()) {
                // Rows are loaded and deleted one by one, so Hibernate applies the mapped
                // cascades, which a bulk HQL delete would skip.
                getSession().delete(doc);
            }
            tx.commit();
        } catch (RuntimeException e) {
            tx.rollback();
            throw e;
        }
    }

    /**
     * The record ids a document's text may show.
     */
    public static Set<String> getRecordIDs(IdentifiedDocumentImpl document) {
        // The set holds at most one id and is empty when the record id is null.
        Set<String> ids = new HashSet<String>();
        if (document.getRecordId() != null) {
            ids.add(document.getRecordId());
        }
        return ids;
    }

    /**
     * The patient's medical record and social security numbers that are set.
     */
    public static List<String> getPatientIDs(IdentifiedPatientImpl patient) {
        // The medical record number comes first, then the social security number; the list is
        // empty when neither is set.
        List<String> ids = new ArrayList<String>();
        if (patient.getMedicalRecordNumber() != null) {
            ids.add(patient.getMedicalRecordNumber());
        }
        if (patient.getSocialSecurityNumber() != null) {
            ids.add(patient.getSocialSecurityNumber());
        }
        return ids;
    }
}
