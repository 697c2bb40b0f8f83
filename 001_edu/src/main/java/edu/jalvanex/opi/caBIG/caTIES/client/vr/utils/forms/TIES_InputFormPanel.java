/*
 * Lays out a subclass's FormFields as a titled two-column grid of labels and controls, each
 * control paired with a hidden message bar, and validates input either on demand or after edits
 * pause. loadUI runs the subclass's init and then builds the grid from getFormFields, filling the
 * maps between fields, controls and message bars that later lookups rely on. When auto-validation
 * is on, fieldChanged queues the edited control and restarts a one-shot timer; when it fires, each
 * queued value is validated on a background worker and its message bar is shown or hidden on the
 * event thread. validateForm instead copies all control values into the given fields and checks
 * them together.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.forms;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.FilterFlowGraph.utils.FilterFlowAesthetics;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.CaTIES_Aesthetics;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.views.CaTIES_DateTask;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.SpringUtilities;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.UIUtilities;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.forms.fields.FormField;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.JMessageBar;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.JMessagePane;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.widgets.JTitledPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SpringLayout;
import javax.swing.SwingWorker;
import javax.swing.Timer;
import javax.swing.border.MatteBorder;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;
import org.jdesktop.swingx.prompt.PromptSupport;

public abstract class TIES_InputFormPanel extends FormPanel
{


	Logger logger = Logger.getLogger(TIES_InputFormPanel.class);
	
	/**
	 * These lookups are keyed through equals and hashCode of FormField and JComponent;
	 * buildFormPanel fills all three maps and reload clears them.
	 */
	HashMap<FormField, JMessageBar> messageBarMap = new HashMap<FormField, JMessageBar>();
	HashMap<FormField, JComponent> controlMap = new HashMap<FormField, JComponent>();
	HashMap<JComponent, FormField> parameterMap = new HashMap<JComponent, FormField>();
	private String title;
	protected JPanel contentPanel;
	private JMessagePane messagePaneWithContent;
	protected JComponent formPanel;
	private JTitledPanel titledPanel;
	private Timer validationTimer;
	/**
	 * Quiet period in milliseconds: validation runs this long after the last edit.
	 */
	private final int INTERVAL = 1000; // 1 second interval to wait before running validation
	/**
	 * Controls edited since the last validation pass, each queued at most once; drained by the
	 * timer on the event thread.
	 */
	LinkedList<Component> updatedComponents = new LinkedList<Component>();
	/**
	 * Labels are padded to this string's length, 14 characters here; change it before loadUI,
	 * since it is only read while labels are built.
	 */
	String sampleLabelWidthString = "Street Address";
	
	boolean autoValidating = false;
	
	public boolean isAutoValidating() {
		return autoValidating;
	}

	public void setAutoValidating(boolean autoValidating) {
		this.autoValidating = autoValidating;
	}

	public TIES_InputFormPanel(String title)
	{
		this.title = title;
		
		validationTimer = new Timer(INTERVAL, new ActionListener(){

			public void actionPerformed(ActionEvent e)
			{
				// With auto-validation switched off before the timer fires, the queue is kept
				// rather than drained.
				if (!isAutoValidating()) {
					return;
				}
				logger.debug("validating...");
				while (!updatedComponents.isEmpty()) {
					final Component c = updatedComponents.removeFirst();
					// Components not created by buildFormPanel have no field and are skipped.
					final FormField p = getFormField(c);
					if (p != null) {
						// The value is read here on the event thread; only the validation itself
						// runs in the background.
						final Object value = getValue(c);
						SwingWorker<Boolean, Boolean> worker = new SwingWorker<Boolean, Boolean>() {

							@Override
							protected Boolean doInBackground() throws Exception
							{
								// Read-only fields always pass.
								if (p.isEditable() && !p.validate(value)) {
									return false;
								}
								return true;
							}

							@Override
							protected void done()
							{
								try {
									// done runs on the event thread; a passing value hides the bar
									// only when it shows an error, so other message types stay
									// visible.
									if (!get()) {
										showMessage(p, JMessageBar.MSG_TYPE_ERROR, p.getValidationErrorMessage());
									}
									else if (getMessageBar(p).isDisplayingError()) {
										hideMessage(p);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						};
						worker.execute();
					}
				}
			}
		});
		// One-shot: together with the stop and start in fieldChanged this debounces, e.g. edits at
		// 0.0 s and 0.6 s give a single pass at about 1.6 s covering both controls.
		validationTimer.setRepeats(false);
	}
	
	protected abstract List<FormField> getFormFields();
	
	public void loadUI() {
		// init runs first so subclasses can prepare the fields getFormFields returns.
		init();
		initGUI();
	}


	protected abstract void init();

	private void initGUI()
	{
		formPanel = buildFormPanel();
		
		contentPanel = new JPanel(new BorderLayout());
		contentPanel.add(formPanel, BorderLayout.NORTH);
		
		messagePaneWithContent = new JMessagePane(contentPanel);

		messagePaneWithContent.getMessageBar().setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));

		titledPanel = new JTitledPanel(title, messagePaneWithContent );

		setLayout(new BorderLayout());
		// Adding the titled panel fires the container listener, which records the named controls
		// already inside formPanel, so the grid must be complete before this add.
		this.add(titledPanel, BorderLayout.CENTER);
		this.setBorder(CaTIES_Aesthetics.formSectionLineBorder);
	}

    protected JPanel buildFormPanel() {
    	JPanel formPanel = new JPanel( new SpringLayout() );
    	List<FormField> settings = getFormFields();

    	// rows counts only fields that got both a label and a control, so the grid passed to
    	// makeCompactGrid matches the children added: one hidden and one unsupported field among
    	// five leave rows at 3 and six children.
    	int rows = 0, cols = 2;
        for ( FormField key : settings )
        {
        	if (key.isHidden()) {
        		continue; // do not show hidden fields
        	}
            final JLabel l = new JLabel( key.getName() );
            l.setToolTipText(key.getDescription());
            doLabelAesthetics(l);
            
            JComponent c = getComponentForType( key );

            if ( c == null )
            {
            	logger.warn("No registered component found for field of type: " + (key.getValue() == null ? "null" : key.getValue().getClass().getName()));
                continue;
            }
            
            controlMap.put(key, c);
            parameterMap.put(c, key);

            final JComponent pair = pairWithMessageBar(c, key);

            doControlAesthetics(c, key);
            doControlPairAesthetics(pair, key);
            
            formPanel.add(l);
            formPanel.add(pair);
            ++rows;
        }

        SpringUtilities.makeCompactGrid(formPanel, rows, cols, 0,0,0, 0);
        
        formPanel.setBackground(Color.white);
        
		return formPanel;
	}

	@Override
	protected JComponent getComponentForType(FormField param) {
		// Tested before the superclass's read-only check, so a date field gets this control even
		// when not editable.
		if (param.isDate()) {
			CaTIES_DateTask dateTask = new CaTIES_DateTask();
			dateTask.addChangeListener(cl);
			setValue(dateTask, param.getValue());
			dateTask.setName(param.getProperty());
            dateTask.setToolTipText(param.getDescription());
			return dateTask;
		}
		return super.getComponentForType(param);
	}

	@Override
	protected void setValue(Component c, Object o) {
        // Checked before delegating, so a null value reaches setDate here instead of being skipped
        // by the superclass.
        if ( c instanceof CaTIES_DateTask ) {
            ((CaTIES_DateTask)c).setDate((Date)o);
        } 
        else {
        	super.setValue(c, o);
        }
	}

	@Override
	protected Object getValue(Component c) {
        if ( c instanceof CaTIES_DateTask ) {
            return ((CaTIES_DateTask)c).getDate();
        }
        return super.getValue(c);
	}
	
	private JComponent pairWithMessageBar(JComponent c, FormField p) {
        final JMessageBar mb = new JMessageBar();
        mb.setVisible(false);    			// hide initially

        final JPanel pairPanel = new JPanel(new BorderLayout());
        pairPanel.add(c, BorderLayout.CENTER);
        pairPanel.add(mb, BorderLayout.EAST);

        mb.setBorder(new MatteBorder(0,1,0,0, CaTIES_Aesthetics.LightGrayColor));

        // showMessage and hideMessage find this bar by its field.
        messageBarMap.put(p, mb);
        return pairPanel;
	}

	private void doControlAesthetics(JComponent c, FormField p) {
		if (p.isEditable()) {
	        c.setOpaque(false);
		}
		else {
	        c.setOpaque(true);
	        c.setBackground(FilterFlowAesthetics.readOnlyBackgroundColor);
		}
        c.setBorder(CaTIES_Aesthetics.formControlSpacingBorder);
        
        // PromptSupport shows "required" as the prompt in an empty required text control.
        if (c instanceof JTextComponent && p.isRequired()) {
        	PromptSupport.setPrompt("required", (JTextComponent)c);
        }
	}

	private void doControlPairAesthetics(JComponent c, FormField p) {
		if (p.isEditable()) {
	        c.setOpaque(false);
		}
		else {
	        c.setOpaque(true);
	        c.setBackground(FilterFlowAesthetics.readOnlyBackgroundColor);
		}
        c.setBorder(CaTIES_Aesthetics.formControlLineBorder);

        if (c instanceof JTextComponent && p.isRequired()) {
        	PromptSupport.setPrompt("required", (JTextComponent)c);
        }
	}

	private void doLabelAesthetics(JLabel l) {
        l.setOpaque(true);
        l.setBackground(FilterFlowAesthetics.readOnlyBackgroundColor);
        l.setFont(CaTIES_Aesthetics.FONT_MESSAGE_BOLD);
        l.setBorder(CaTIES_Aesthetics.formLabelBorder);
        // Padding to the sample string's length and sizing for the padded text gives the labels a
        // common minimum width.
        l.setText(UIUtilities.padStringLength(l.getText(), sampleLabelWidthString.length()));
        UIUtilities.setMinimumSizeForString(l.getText(), l);
	}



	public void reload() {
		// removeAll fires componentRemoved for the old content, so its controls leave the
		// named-component set before the maps are cleared and the UI is rebuilt.
		removeAll();
		messageBarMap.clear();
		controlMap.clear();
		parameterMap.clear();
		loadUI();
	}
	
	@Override
	protected void fieldChanged(Object source)
	{
		if (isAutoValidating()) {
			// Restarting rather than just starting postpones the pending pass; each control is
			// queued once however many edits it gets.
			validationTimer.stop();
			validationTimer.start();
			if (source != null) {
				if (source instanceof Component) {
					if (!updatedComponents.contains(source)) {
						updatedComponents.add((Component) source);
					}
				}
				else {
					logger.warn("Source object is not a Component. Is: " + source.getClass().getName());
				}
			}
		}
		// Listeners are notified whether or not auto-validation is on.
		super.fieldChanged(source);
	}
	
	public JComponent getFieldControl(FormField p) {
		return controlMap.get(p);
	}
	
	private FormField getFormField(Component c) {
		// Returns null for components not mapped by buildFormPanel.
		return parameterMap.get(c);
	}

	public void showMessage(FormField p, int messageType, String message) {
		JMessageBar mb = getMessageBar(p);
		// Fields without a bar, such as hidden ones, are ignored.
		if (mb != null) {
			mb.setMessage(messageType, message);
			mb.setVisible(true);
		}
	}

	public void hideMessage(FormField p) {
		JMessageBar mb = getMessageBar(p);
		if (mb != null) {
			mb.setVisible(false);
		}
	}

	public JMessageBar getMessageBar(FormField p) {
		return messageBarMap.get(p);
	}
	
    public boolean validateForm(List<FormField> parameters) {
        // Control values are copied into the fields first, so validate sees what the user entered.
        updateSettings(parameters);
        boolean status = true;

        // Every field is checked without stopping at the first failure, so each invalid field
        // shows its message; the result is false if any failed.
        for ( FormField p : parameters ) {
            if ( !p.validate() ) {
    			showMessage(p, JMessageBar.MSG_TYPE_ERROR, p.getValidationErrorMessage());
                status = false;
            }
            else {
            	hideMessage(p);
            }
        }
        return status;
    }

	public void setSampleLabelWidthString(String sampleLabelWidthString) {
		this.sampleLabelWidthString = sampleLabelWidthString;
	}

	public void reloadField(FormField field) {
		JComponent c = getFieldControl(field);
		// Hidden or unsupported fields have no control and are skipped.
		if (c != null) {
			setValue(c, field.getValue());
		}		
	}

}
