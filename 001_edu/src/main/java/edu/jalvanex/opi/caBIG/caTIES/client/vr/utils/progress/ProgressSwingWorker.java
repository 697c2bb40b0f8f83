/*
 * Runs subclass work on a SwingWorker background thread while a dialog shows an indeterminate
 * progress bar and the subclass's message. doInBackground queues the dialog's creation on the
 * event thread and then starts doWork at once, so the two run concurrently. Afterwards done, which
 * SwingWorker calls on the event thread, disposes whatever dialog exists and then calls doDone.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.progress;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.App;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.UIUtilities;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * A background job that shows its progress message in a small window while doWork runs, then
 * closes it and calls doDone on the event thread. get() gives doWork's result.
 */
public abstract class ProgressSwingWorker extends SwingWorker<Boolean, Object> {

	private JDialog dialog;

	protected abstract boolean doWork();

	protected abstract String getProgressMessage();

	protected abstract void doDone();

	protected Boolean doInBackground() throws Exception {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// When the work has already finished, no dialog is built, so none can be left open
				// after done.
				if (isDone())
					return;
				dialog = new JDialog(UIUtilities.getFrame((Component) App.getAppObject("Desktop")));
				JProgressBar bar = new JProgressBar();
				bar.setIndeterminate(true);
				JPanel p = new JPanel(new BorderLayout(5, 5));
				p.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
				p.add(new JLabel(getProgressMessage()), BorderLayout.NORTH);
				p.add(bar, BorderLayout.CENTER);
				dialog.add(p);
				dialog.pack();
				dialog.setLocationRelativeTo(dialog.getOwner());
				dialog.setVisible(true);
			}
		});
		return doWork();
	}

	protected final void done() {
		if (dialog != null)
			dialog.dispose();
		doDone();
	}
}
