/*
 * Defines the contract the control panel uses to drive a utility. It sets the settings that are
 * passed to start or getRunnable, the listener registration, and a stop request. It also fixes the
 * property keys and status strings used in the events each utility fires to report length,
 * progress, messages and status.
 */
package edu.jalvanex.opi.caBIG.caTIES.control.panel.utilities;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.forms.fields.FormField;

import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.List;

public interface IUtility {
	/**
	 * This one shared formatter is used for the timestamps in utility log lines.
	 */
	public SimpleDateFormat TIMEFORMAT = new SimpleDateFormat("HH:mm:ss,SSS");

	/**
	 * The PTL value is the total step count, which is sent before any PRG progress value.
	 */
	public static final String PROPERTY_TASK_LENGTH_LONG = "PTL";
	public static final String PROPERTY_PROGRESS_LONG = "PRG";
	public static final String PROPERTY_PROGRESS_MESSAGE_STRING = "MSG";
	/**
	 * Values sent under ST are one of the four status strings below. Running is sent first.
	 */
	public static final String PROPERTY_STATUS = "ST";
	public static final String PROPERTY_STATUS_RUNNING = "Running";
	public static final String PROPERTY_STATUS_STOPPED = "Stopped";
	public static final String PROPERTY_STATUS_FINISHED = "Finished";
	public static final String PROPERTY_STATUS_FAILED = "Failed";

	
	public abstract void start(List<FormField> settings);

	public abstract void addPropertyChangeListener(
			PropertyChangeListener listener);

	public abstract void removePropertyChangeListener(
			PropertyChangeListener listener);

	public abstract void stop();

	public abstract Runnable getRunnable(List<FormField> settings);

	public abstract String getName();

	public abstract List<FormField> getSettings();

	public abstract List<FormField> getDefaultSettings();

	public String getActionButtonLabel();

	public boolean runOnFirstView();
	

}
