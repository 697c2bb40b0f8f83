package edu.jalvanex.opi.caBIG.caTIES.control.panel.utilities;

import edu.jalvanex.opi.caBIG.caTIES.connector.CaTIES_DataSourceManager;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentDataImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.DocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedDocumentImpl;
import edu.jalvanex.opi.caBIG.caTIES.database.domain.impl.IdentifiedPatientImpl;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_InstallerDatabaseUtils;
import edu.jalvanex.opi.caBIG.caTIES.installer.InstallerFixture;
import edu.jalvanex.opi.caBIG.caTIES.installer.task.CaTIES_InstallationTaskConfigureNode;
import edu.jalvanex.opi.caBIG.caTIES.installer.task.CaTIES_InstallationTaskConfigurePipelines;
import edu.jalvanex.opi.caBIG.caTIES.installer.task.CaTIES_InstallationTaskUnpackPipelines;
import edu.jalvanex.opi.caBIG.caTIES.middletier.CaTIES_DataImportMiddleTier;

import java.awt.Component;
import java.awt.Container;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.hibernate.Transaction;

/**
 * What the control panel tests share: an installation made from the template trees by the
 * installer's own tasks, and the node's databases (TIES_PUBLIC, TIES_PRIVATE: the code names them,
 * so the tests take turns with the installer's) with middle tiers to make rows in them.
 */
public class ControlPanelFixture {

	public final File dir;
	public final CaTIES_ConfigurationProperties conf;
	public CaTIES_DataImportMiddleTier pub;
	public CaTIES_DataImportMiddleTier pvt;
	private FileLock lock;

	/** An installation holding the node and the named pipelines, configured as the installer does. */
	public ControlPanelFixture(String... pipelines) throws Exception {
		dir = Files.createTempDirectory("caties_control").toFile();
		CaTIES_InstallationTaskUnpackPipelines.copyFolder(new File("../hub/installer/nodeTemplate"), dir);
		new File(dir, "pipelines").mkdir();
		for (String p : pipelines)
			CaTIES_InstallationTaskUnpackPipelines.copyFolder(new File("../hub/installer/pipelinesTemplate/pipelines/" + p), new File(dir, "pipelines/" + p));
		conf = InstallerFixture.configuration(dir, new HashMap<String, Object>());
		new CaTIES_InstallationTaskConfigureNode(conf).execute();
		new CaTIES_InstallationTaskConfigurePipelines(conf).execute();
	}

	/** Takes the databases' turn, makes TIES_PUBLIC and TIES_PRIVATE anew with their tables (Data Cleanup counts all their rows). */
	public ControlPanelFixture openDatabases() throws Exception {
		lock = InstallerFixture.lockDatabases();
		CaTIES_InstallerDatabaseUtils.createDatabase(conf, CaTIES_InstallerDatabaseUtils.DB_TYPE.PUBLIC, "TIES_PUBLIC", true);
		CaTIES_InstallerDatabaseUtils.createDatabase(conf, CaTIES_InstallerDatabaseUtils.DB_TYPE.PRIVATE, "TIES_PRIVATE", true);
		pub = new CaTIES_DataImportMiddleTier(CaTIES_InstallerDatabaseUtils.makeDataSourceManager(
				conf.getCompletePublicDatabaseUrl(false), "caties", "caties", "update", CaTIES_DataSourceManager.MODE.CLIENT));
		pvt = new CaTIES_DataImportMiddleTier(CaTIES_InstallerDatabaseUtils.makeDataSourceManager(
				conf.getCompletePrivateDatabaseUrl(false), "caties", "caties", "update", CaTIES_DataSourceManager.MODE.CLIENT));
		return this;
	}

	public void close() throws Exception {
		if (pub != null) {
			pub.destroy();
			pvt.destroy();
		}
		// closing the channel releases the lock; one left open would drop a later test's lock when collected
		if (lock != null)
			lock.channel().close();
	}

	/**
	 * An identified document of a patient, and its de-identified copy holding the text; both in the
	 * given status. Returns the identified document.
	 */
	public IdentifiedDocumentImpl report(String first, String last, String mrn, String recordId, String status, String text) {
		IdentifiedPatientImpl patient = new IdentifiedPatientImpl();
		patient.setFirstName(first);
		patient.setLastName(last);
		patient.setMedicalRecordNumber(mrn);
		pvt.saveOrUpdateObjectWithCommit(patient);
		DocumentImpl doc = document(status, text);
		IdentifiedDocumentImpl iddoc = new IdentifiedDocumentImpl();
		iddoc.setUuid(UUID.randomUUID().toString());
		iddoc.setApplicationStatus(status);
		iddoc.setRecordId(recordId);
		iddoc.setDeidentifiedId(doc.getUuid());
		iddoc.setPatient(patient);
		pvt.saveOrUpdateObjectWithCommit(iddoc);
		return iddoc;
	}

	/** A de-identified document with no identified one. */
	public DocumentImpl document(String status, String text) {
		DocumentImpl doc = new DocumentImpl();
		doc.setUuid(UUID.randomUUID().toString());
		doc.setApplicationStatus(status);
		DocumentDataImpl data = new DocumentDataImpl();
		data.setDocumentText(text);
		doc.setDocumentData(data);
		pub.saveOrUpdateObjectWithCommit(doc);
		return doc;
	}

	/** The de-identified document as the database now holds it, or null (read in a transaction of its own). */
	public DocumentImpl copyOf(String uuid) {
		pub.clearSession();
		Transaction tx = pub.getSession().beginTransaction();
		DocumentImpl doc = pub.getDocumentForUuid(uuid);
		tx.commit();
		return doc;
	}

	/** Builds the panel on the event thread, as the control panel does. */
	public static <T extends UtilityPanel> T load(final T panel) throws Exception {
		return edt(new Callable<T>() {
			public T call() {
				panel.loadUI();
				return panel;
			}
		});
	}

	/** Clicks the button on the event thread and waits for the run it starts to end; its last status. */
	public static String run(UtilityPanel panel, final JButton button) throws Exception {
		final LinkedBlockingQueue<String> end = new LinkedBlockingQueue<String>();
		PropertyChangeListener l = new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent e) {
				if (IUtility.PROPERTY_STATUS.equals(e.getPropertyName()) && !IUtility.PROPERTY_STATUS_RUNNING.equals(e.getNewValue()))
					end.offer((String) e.getNewValue());
			}
		};
		panel.utility.addPropertyChangeListener(l);
		edt(new Callable<Object>() {
			public Object call() {
				button.doClick();
				return null;
			}
		});
		String status = end.poll(120, TimeUnit.SECONDS);
		panel.utility.removePropertyChangeListener(l);
		edt(new Callable<Object>() {
			public Object call() {
				return null;
			}
		});
		return status;
	}

	public static String run(UtilityPanel panel) throws Exception {
		return run(panel, panel.actionButton);
	}

	public static <T> T edt(Callable<T> c) throws Exception {
		FutureTask<T> task = new FutureTask<T>(c);
		SwingUtilities.invokeLater(task);
		return task.get();
	}

	/** The button with this text under c. */
	public static JButton button(Component c, String text) {
		if (c instanceof JButton && text.equals(((JButton) c).getText()))
			return (JButton) c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				JButton found = button(child, text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** The first component of this type (and name, when given) under c. */
	public static <T> T find(Component c, Class<T> type, String name) {
		if (type.isInstance(c) && (name == null || name.equals(c.getName())))
			return type.cast(c);
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				T found = find(child, type, name);
				if (found != null)
					return found;
			}
		return null;
	}
}
