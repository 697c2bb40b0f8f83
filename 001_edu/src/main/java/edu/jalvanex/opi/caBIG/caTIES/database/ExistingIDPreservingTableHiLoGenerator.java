package edu.jalvanex.opi.caBIG.caTIES.database;

import java.io.Serializable;

import org.hibernate.HibernateException;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.id.TableHiLoGenerator;

/**
 * The hi/lo table generator, except that an entity saved with its id already set keeps that id.
 * Copies between databases and replayed object graphs are saved this way.
 */
public class ExistingIDPreservingTableHiLoGenerator extends TableHiLoGenerator {

    public synchronized Serializable generate(SessionImplementor session, Object obj) throws HibernateException {
        Serializable id = session.getEntityPersister(null, obj).getIdentifier(obj, session);
        if (id != null) {
            return id;
        }
        return super.generate(session, obj);
    }
}
