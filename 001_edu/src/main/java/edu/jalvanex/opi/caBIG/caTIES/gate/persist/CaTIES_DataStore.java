package edu.jalvanex.opi.caBIG.caTIES.gate.persist;

import gate.Document;
import gate.Factory;
import gate.LanguageResource;
import gate.Utils;
import gate.persist.PersistenceException;
import gate.persist.SerialDataStore;

import java.io.ByteArrayInputStream;
import java.io.ObjectInputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.zip.GZIPInputStream;

/**
 * The GATE datastore of the coded reports: the documents of the source caties_spr table (database
 * settings cacore.xfer.source.*), each kept in SPR_GATE_COMPRESSED as its GATE XML, serialized and
 * gzipped, and found by its OID.
 */
public class CaTIES_DataStore extends SerialDataStore {

	private static final long serialVersionUID = 1L;

	private String storageUrl;
	private Connection connection;

	public void setStorageUrl(String storageUrl) {
		this.storageUrl = storageUrl;
	}

	public String getStorageUrl() {
		return storageUrl;
	}

	/** One datastore is one connection: the serial datastore's storage folder means nothing here. */
	public boolean equals(Object other) {
		return this == other;
	}

	public int hashCode() {
		return System.identityHashCode(this);
	}

	public void open() throws PersistenceException {
		try {
			Class.forName(System.getProperty("cacore.xfer.source.driver"));
			connection = DriverManager.getConnection(System.getProperty("cacore.xfer.source.url"), System
					.getProperty("cacore.xfer.source.user"), System.getProperty("cacore.xfer.source.password"));
		} catch (Exception x) {
			throw new PersistenceException(x);
		}
	}

	public void close() throws PersistenceException {
		try {
			connection.close();
		} catch (Exception x) {
			throw new PersistenceException(x);
		}
	}

	/** The document stored under the OID; lrClassName is the document class (gate.corpora.DocumentImpl). */
	public LanguageResource getLr(String lrClassName, Object lrPersistenceId) throws PersistenceException {
		PreparedStatement select = null;
		try {
			select = connection.prepareStatement("select SPR_GATE_COMPRESSED from "
					+ System.getProperty("cacore.xfer.source.database") + ".caties_spr where OID = ?");
			select.setString(1, (String) lrPersistenceId);
			ResultSet row = select.executeQuery();
			if (!row.next())
				throw new PersistenceException("No document " + lrPersistenceId);
			String documentAsXML = (String) new ObjectInputStream(new GZIPInputStream(new ByteArrayInputStream(row
					.getBytes(1)))).readObject();
			select.close();
			return (LanguageResource) Factory.createResource(lrClassName, Utils.featureMap(
					Document.DOCUMENT_STRING_CONTENT_PARAMETER_NAME, documentAsXML));
		} catch (PersistenceException x) {
			throw x;
		} catch (Exception x) {
			throw new PersistenceException(x);
		} finally {
			if (select != null)
				try {
					select.close();
				} catch (Exception x) {
				}
		}
	}
}
