/*
 * Holds one Hibernate session factory and one open session, built lazily from the mode and the
 * connection settings. Callers set the mode and settings through the setters, then call
 * getSession; the first call builds the factory and later calls reuse it and the session. Settings
 * changed after the factory exists have no effect until destroy clears both, so the next
 * getSession builds them again from the current values.
 */
package edu.jalvanex.opi.caBIG.caTIES.connector;

import edu.jalvanex.opi.caBIG.caTIES.database.comm.*;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.*;

import java.io.File;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.Configuration;

/**
 * Builds a Hibernate session factory from the settings its callers make and hands out one open
 * session. CLIENT maps the entities of database.domain.impl, COMM the hub's entities of
 * database.comm (the two map the same tables under the same names, so never in one factory), and
 * MASTER reads a Hibernate configuration file from the file system.
 */
public class CaTIES_DataSourceManager {

    /**
     * Read only in buildConfiguration: MASTER skips the entity lists and all the setters' values,
     * COMM picks COMM_CLASSES, and CLIENT picks CLIENT_CLASSES.
     */
    public enum MODE {
        CLIENT, COMM, MASTER
    }

    /**
     * Registered as annotated classes in CLIENT mode. Both entity packages are wildcard-imported
     * and share many simple names, so a shared name must be written fully qualified to compile; an
     * unqualified name here can only be one that the two packages do not share.
     */
    private static final Class<?>[] CLIENT_CLASSES = { ActivityLogImpl.class,
            edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.AddressImpl.class,
            edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.AttributeImpl.class,
            edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.AttributeValueDataImpl.class,
            edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DatasetImpl.class,
            DistributionProtocolAssignmentImpl.class, DistributionProtocolImpl.class,
            DistributionProtocolOrganizationImpl.class,
            edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentAttributeValueImpl.class,
            edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentDataImpl.class,
            edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl.class, DocumentTypeImpl.class,
            FileImpl.class, HL7DocumentImpl.class,
            edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedDocumentImpl.class,
            edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedPatientImpl.class,
            IdentifiedSectionImpl.class, OrderItemImpl.class, OrderSetImpl.class,
            edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrganizationImpl.class,
            edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.OrganizationKeyImpl.class,
            PatientAttributeValueImpl.class, PatientImpl.class, QueryImpl.class, SectionImpl.class,
            SectionTypeImpl.class, SectionValueHistogramImpl.class,
            edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.UserImpl.class,
            edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.UserKeyImpl.class,
            edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.UserOrganizationImpl.class };

    /**
     * Registered as annotated classes in COMM mode; every entry is fully qualified for the same
     * reason as in CLIENT_CLASSES.
     */
    private static final Class<?>[] COMM_CLASSES = {
            edu.jalvanex.opi.caBIG.caTIES.database.comm.AddressImpl.class,
            edu.jalvanex.opi.caBIG.caTIES.database.comm.AttributeImpl.class,
            edu.jalvanex.opi.caBIG.caTIES.database.comm.AttributeValueDataImpl.class,
            edu.jalvanex.opi.caBIG.caTIES.database.comm.DatasetImpl.class,
            edu.jalvanex.opi.caBIG.caTIES.database.comm.DocumentAttributeValueImpl.class,
            edu.jalvanex.opi.caBIG.caTIES.database.comm.DocumentDataImpl.class,
            edu.jalvanex.opi.caBIG.caTIES.database.comm.DocumentImpl.class,
            edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedDocumentImpl.class,
            edu.jalvanex.opi.caBIG.caTIES.database.comm.IdentifiedPatientImpl.class,
            edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationImpl.class,
            edu.jalvanex.opi.caBIG.caTIES.database.comm.OrganizationKeyImpl.class,
            edu.jalvanex.opi.caBIG.caTIES.database.comm.UserImpl.class,
            edu.jalvanex.opi.caBIG.caTIES.database.comm.UserKeyImpl.class,
            edu.jalvanex.opi.caBIG.caTIES.database.comm.UserOrganizationImpl.class };

    /**
     * Without a call to setCurrentMode, the factory is built in CLIENT mode.
     */
    private MODE currentMode = MODE.CLIENT;
    /**
     * The dialect and the driver start with MySQL values; setting either to null leaves that
     * property out, so Hibernate's own default applies.
     */
    private String hibernateDialect = "org.hibernate.dialect.MySQLDialect";
    private String hibernateDriver = "com.mysql.jdbc.Driver";
    /**
     * These four start as null and stay out of the configuration until they are set.
     */
    private String hibernateConnectionUrl;
    private String hibernateUserName;
    private String hibernateUserPassword;
    private String hibernateHbm2ddlAuto;
    /**
     * Kept as the text Hibernate reads for hibernate.show_sql, not as a boolean.
     */
    private String hibernateShowSql = "false";
    /**
     * Read only in MASTER mode, and it must be set by then: new File(null) throws
     * NullPointerException.
     */
    private String hibernateConfigurationFileName;

    /**
     * Built once per lifetime between destroy calls, and shared by every session that getSession
     * opens.
     */
    private SessionFactory sessionFactory;
    private Session session;

    /**
     * The open session, made (with its factory) on first use and again after it was closed.
     */
    public Session getSession() {
        // The factory is built only here, so setter changes made after this point are ignored
        // until destroy.
        if (sessionFactory == null) {
            sessionFactory = buildConfiguration().buildSessionFactory();
        }
        // A session closed by a caller is replaced with a fresh one from the same factory rather
        // than being handed back closed.
        if (session == null || !session.isOpen()) {
            session = sessionFactory.openSession();
        }
        return session;
    }

    private Configuration buildConfiguration() {
        Configuration cfg = new Configuration();
        // In MASTER mode the configuration file supplies everything, including the mapped classes
        // and the connection settings.
        if (currentMode == MODE.MASTER) {
            return cfg.configure(new File(hibernateConfigurationFileName));
        }
        // Any mode other than COMM reaches this point as CLIENT, because MASTER has already
        // returned.
        for (Class<?> c : (currentMode == MODE.COMM) ? COMM_CLASSES : CLIENT_CLASSES) {
            cfg.addAnnotatedClass(c);
        }
        set(cfg, "hibernate.dialect", hibernateDialect);
        set(cfg, "hibernate.connection.driver_class", hibernateDriver);
        set(cfg, "hibernate.connection.url", hibernateConnectionUrl);
        set(cfg, "hibernate.connection.username", hibernateUserName);
        set(cfg, "hibernate.connection.password", hibernateUserPassword);
        set(cfg, "hibernate.show_sql", hibernateShowSql);
        set(cfg, "hibernate.hbm2ddl.auto", hibernateHbm2ddlAuto);
        return cfg;
    }

    /**
     * A setting left null keeps Hibernate's own default.
     */
    private static void set(Configuration cfg, String name, String value) {
        // A null value is skipped rather than set, so an unset field never overrides a value
        // Hibernate already has.
        if (value != null) {
            cfg.setProperty(name, value);
        }
    }

    /**
     * Closes the session and the factory; the next getSession builds them again.
     */
    public void destroy() {
        // The session is closed before the factory that opened it.
        if (session != null && session.isOpen()) {
            session.close();
        }
        // Both fields are cleared even when they were already closed, which makes the next
        // getSession rebuild from scratch.
        session = null;
        if (sessionFactory != null) {
            sessionFactory.close();
        }
        sessionFactory = null;
    }

    /**
     * Takes effect only when the factory is next built, that is, on the first getSession or after
     * destroy.
     */
    public void setCurrentMode(MODE currentMode) {
        this.currentMode = currentMode;
    }

    public void setHibernateDialect(String hibernateDialect) {
        this.hibernateDialect = hibernateDialect;
    }

    public void setHibernateDriver(String hibernateDriver) {
        this.hibernateDriver = hibernateDriver;
    }

    public void setHibernateConnectionUrl(String hibernateConnectionUrl) {
        this.hibernateConnectionUrl = hibernateConnectionUrl;
    }

    public void setHibernateUserName(String hibernateUserName) {
        this.hibernateUserName = hibernateUserName;
    }

    public void setHibernateUserPassword(String hibernateUserPassword) {
        this.hibernateUserPassword = hibernateUserPassword;
    }

    public void setHibernateHbm2ddlAuto(String hibernateHbm2ddlAuto) {
        this.hibernateHbm2ddlAuto = hibernateHbm2ddlAuto;
    }

    public void setHibernateShowSql(String hibernateShowSql) {
        this.hibernateShowSql = hibernateShowSql;
    }

    public void setHibernateConfigurationFileName(String hibernateConfigurationFileName) {
        this.hibernateConfigurationFileName = hibernateConfigurationFileName;
    }
}
