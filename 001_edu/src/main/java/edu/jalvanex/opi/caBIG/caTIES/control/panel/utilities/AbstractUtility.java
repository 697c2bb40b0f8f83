package edu.jalvanex.opi.caBIG.caTIES.control.panel.utilities;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.forms.fields.FormField;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

/**
 * The common part of the utilities: settings, stop requests and progress reports. A subclass does
 * its work in start(), reading this.settings, checking stopRequested and reporting through
 * firePropertyChange with the IUtility property names.
 */
public abstract class AbstractUtility implements IUtility {

	protected CaTIES_ConfigurationProperties conf;
	protected volatile boolean stopRequested;
	protected List<FormField> settings;
	private final PropertyChangeSupport changeSupport = new PropertyChangeSupport(this);

	public AbstractUtility(CaTIES_ConfigurationProperties conf) {
		this.conf = conf;
	}

	protected abstract void start();

	/**
	 * Runs the utility on the calling thread with these settings.
	 */
	public void start(List<FormField> settings) {
		this.settings = settings;
		start();
	}

	public Runnable getRunnable(final List<FormField> settings) {
		return new Runnable() {
			public void run() {
				start(settings);
			}
		};
	}

	public void stop() {
		stopRequested = true;
	}

	/**
	 * The settings of the last run, or the defaults before the first one.
	 */
	public List<FormField> getSettings() {
		if (settings == null) {
			settings = getDefaultSettings();
		}
		return settings;
	}

	public String getActionButtonLabel() {
		return "Start";
	}

	/**
	 * Every report reaches the listeners, even one that repeats the last value.
	 */
	protected void firePropertyChange(String property, Object value) {
		changeSupport.firePropertyChange(property, null, value);
	}

	public void addPropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.addPropertyChangeListener(listener);
	}

	public void removePropertyChangeListener(PropertyChangeListener listener) {
		changeSupport.removePropertyChangeListener(listener);
	}
}
