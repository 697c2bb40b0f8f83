package edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.views;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A date picker with a "Never" choice, which stands for the maximum date (no date, as a date that
 * never comes). Its change listeners hear each edit.
 */
public class CaTIES_DateTask extends JPanel {

	private static final long serialVersionUID = 1L;

	public static final DateFormat YEARFORMAT = new SimpleDateFormat("yyyy");

	private static final Date MAX_DATE = new GregorianCalendar(9999, Calendar.DECEMBER, 31).getTime();

	private final JSpinner spinner = new JSpinner(new SpinnerDateModel());
	private final JCheckBox never = new JCheckBox("Never");
	private final Vector<ChangeListener> listeners = new Vector<ChangeListener>();
	private boolean loading;

	public CaTIES_DateTask() {
		super(new BorderLayout());
		setOpaque(false);
		never.setOpaque(false);
		spinner.setEditor(new JSpinner.DateEditor(spinner, "MM/dd/yyyy"));
		add(spinner, BorderLayout.CENTER);
		add(never, BorderLayout.EAST);
		spinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				fireChange();
			}
		});
		never.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				spinner.setEnabled(!never.isSelected());
				fireChange();
			}
		});
	}

	/**
	 * True for the maximum date, the date "Never" gives.
	 */
	public static boolean isMaxDate(Date d) {
		return d != null && !d.before(MAX_DATE);
	}

	/**
	 * The date shown, or the maximum date when "Never" is chosen.
	 */
	public Date getDate() {
		return never.isSelected() ? MAX_DATE : (Date) spinner.getValue();
	}

	/**
	 * Shows the date; null or the maximum date chooses "Never". Listeners are not told.
	 */
	public void setDate(Date d) {
		loading = true;
		boolean isNever = d == null || isMaxDate(d);
		never.setSelected(isNever);
		spinner.setEnabled(!isNever);
		if (!isNever)
			spinner.setValue(d);
		loading = false;
	}

	public void addChangeListener(ChangeListener l) {
		listeners.add(l);
	}

	private void fireChange() {
		if (loading)
			return;
		ChangeEvent ce = new ChangeEvent(this);
		for (ChangeListener l : new Vector<ChangeListener>(listeners))
			l.stateChanged(ce);
	}
}
