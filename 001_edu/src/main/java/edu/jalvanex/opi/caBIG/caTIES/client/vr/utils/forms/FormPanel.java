/*
 * Builds Swing controls for FormField descriptions, turns edits in any of them into ChangeEvents
 * for registered listeners, and copies control values back into the fields. getComponentForType
 * picks a control by field type, names it after the field's property and loads the field's value
 * through setValue. Once such a control is added to the panel, the container listener records it
 * in the set of named components. updateSettings then walks that set, reads each control with
 * getValue and stores the value in the field whose property matches the control's name. A control
 * only takes part if it was already named and inside the subtree when that subtree was added to
 * this panel.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.forms;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.UIUtilities;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.forms.editors.DateFieldEditor;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.forms.editors.FileFieldEditor;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.forms.fields.FormField;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.JTextComponent;

import org.apache.log4j.Logger;

public class FormPanel extends JPanel
{
	public static final long serialVersionUID = -5998273077625481354L;

	/**
	 * Registered ChangeListeners in registration order; addChangeListener keeps duplicates out, so
	 * a listener added twice is notified once and removed by a single call.
	 */
	private Vector listeners = new Vector();
	Logger logger = Logger.getLogger(FormPanel.class);

	/**
	 * Document property key under which a text control's Document stores the control itself, so
	 * document events can report the control as their source.
	 */
	public static final String PROPERTY_UI_COMPONENT = "COMPONENT";

	public void addChangeListener(ChangeListener listener)
	{
		if (listeners.contains(listener))
			return;

		listeners.addElement(listener);
	}

	public void removeChangeListener(ChangeListener listener)
	{
		listeners.removeElement(listener);
	}

	protected void fieldChanged(Object source)
	{
		fireChangeEvent(source);
	}

	private void fireChangeEvent(Object source)
	{
		// Dispatch works on a copy, so a listener that adds or removes listeners inside
		// stateChanged does not disturb this loop; each listener gets its own ChangeEvent with the
		// same source.
		Vector vtemp = (Vector) listeners.clone();
		for (int x = 0; x < vtemp.size(); x++) {
			ChangeListener target = (ChangeListener) vtemp.elementAt(x);
			target.stateChanged(new ChangeEvent(source));
		}
	}

	protected ActionListener al = new ActionListener() {
		public void actionPerformed(ActionEvent e)
		{
			fieldChanged(e.getSource());
		}
	};

	protected ChangeListener cl = new ChangeListener() {
		public void stateChanged(ChangeEvent e)
		{
			fieldChanged(e.getSource());
		}
	};

	/**
	 * Document events carry the Document, not the control, so the control is fetched from the
	 * document property set in getComponentForType; attribute-only changes (changedUpdate) are
	 * ignored.
	 */
	protected DocumentListener dl = new DocumentListener() {
		public void changedUpdate(DocumentEvent e)
		{
		}

		public void insertUpdate(DocumentEvent e)
		{
			fieldChanged(e.getDocument().getProperty(PROPERTY_UI_COMPONENT));
		}

		public void removeUpdate(DocumentEvent e)
		{
			fieldChanged(e.getDocument().getProperty(PROPERTY_UI_COMPONENT));
		}
	};

	/**
	 * Named descendants recorded by the container listener; updateSettings reads values from
	 * exactly these components.
	 */
	protected Set<Component> _namedComponents = new HashSet<Component>();

	public FormPanel()
	{
		addContainerListener(new WPContainerListener());
		setDoubleBuffered(true);
	}

	public void updateSettings(List<FormField> settings)
	{
		// Matching is by name: a component named "size" updates the first FormField whose
		// getProperty() is "size"; a component with no matching field is read but ignored, and a
		// field with no component keeps its value.
		for (Component c : _namedComponents) {
			Object val = getValue(c);
			for (FormField p : settings) {
				if (p.getProperty().equals(c.getName())) {
					p.setValue(val);
					break;
				}
			}
		}
	}

	protected JComponent getComponentForType(FormField param)
	{
		JComponent fo = null;

		// Read-only fields are tested first, so a non-editable field of any type is shown as a
		// non-editable text field holding the value's toString form.
		if (param.isString() || !param.isEditable()) {
			JTextField f = new JTextField();
			f.getDocument().addDocumentListener(dl);
			f.getDocument().putProperty(PROPERTY_UI_COMPONENT,f);
			f.setEditable(param.isEditable());
			fo = f;
		}
		else if (param.isBoolean()) {
			JCheckBox f = new JCheckBox();
			f.addActionListener(al);
			fo = f;
		}
		else if (param.isLong()) {
			// Long fields use Long bounds so the spinner's value stays a Long; both spinners
			// accept 0 to 100000000 in steps of 1.
			JSpinner f = new JSpinner(new SpinnerNumberModel(new Long(0),
					new Long(0), new Long(100000000), new Long(1)));

			UIUtilities.alignSpinner(f, 2);
			f.addChangeListener(cl);
			fo = f;
		}
		else if (param.isInteger()) {
			JSpinner f = new JSpinner(new SpinnerNumberModel(0, 0, 100000000, 1));
			UIUtilities.alignSpinner(f, 2);
			f.addChangeListener(cl);
			fo = f;
		}
		else if (param.isFile()) {
			FileFieldEditor f = new FileFieldEditor((File)param.getValue());
			f.setValue((File) param.getValue());
			f.getDocument().addDocumentListener(dl);
			f.getDocument().putProperty(PROPERTY_UI_COMPONENT, f);

			fo = f;
		}
		else if (param.isDate()) {
			DateFieldEditor f = new DateFieldEditor();
			f.addChangeListener(cl);

			fo = f;
		}
		else if (param.isCollection()) {
			// The field's default value supplies the choices; its current value, a list, then
			// selects the entry whose string matches its first element through setValue below.
			Collection<? extends Object> list = (Collection<? extends Object>) param.getDefaultValue();
			JComboBox f = new JComboBox(list.toArray());

			fo = f;
		}

		// A type with no branch yields null with nothing configured, so callers must handle null.
		if (fo == null) {
			return fo;
		}

		// For text controls with a non-empty value, setText already fires the document listener,
		// so listeners can see this initial load as a change.
		setValue(fo, param.getValue());
		fo.setName(param.getProperty());
		fo.setToolTipText(param.getDescription());
		return fo;
	}

	    protected Object getValue(Component c)
	    {
	        Object val = null;

	        // The first matching type wins, so any editor that is also a JTextComponent is read
	        // with getText; an unknown component gives null after a warning.
	        if ( c instanceof JTextComponent ) {
	            val = ((JTextComponent)c).getText();
	        }
	        else if ( c instanceof AbstractButton ) {
	            val = ((AbstractButton)c).isSelected();
	        }
	        else if ( c instanceof JComboBox ) {
	            // A combo box value is a one-element list, the form setValue expects for combo
	            // boxes.
	            val = Collections.singletonList(((JComboBox) c).getSelectedItem());
	        }
	        else if ( c instanceof JList ) {
	            val = Collections.singletonList(((JList) c).getSelectedValuesList());
	        }
	        else if ( c instanceof JSpinner ) {
	            val = ((JSpinner)c).getValue();
	        }
	        else if ( c instanceof FileFieldEditor ) {
	            val = ((FileFieldEditor)c).getValue();
	        }
	        else if ( c instanceof DateFieldEditor ) {
	            val = ((DateFieldEditor)c).getValue();
	        }
	        else if ( c instanceof FileFieldEditor ) {
	            val = ((FileFieldEditor)c).getValue();
	        }
	        else if ( c instanceof IFormFieldEditor ) {
	            val = ((IFormFieldEditor<?>)c).getValue();
	        }

	        else {
	            logger.warn("Unknown component: " + c);
	        }

	        return val;
	    }

	    protected void setValue(Component c, Object o)
	    {
	    	// A null value leaves the control as created; an empty string likewise leaves a text
	    	// control's text untouched.
	    	if (o == null) {
	    		return;
	    	}

	        if ( c instanceof JTextComponent ) {
	        	String text = o.toString();
	        	if (!text.isEmpty()) {
	        		((JTextComponent)c).setText(text);
	        	}
	        }
	        else if ( c instanceof AbstractButton ) {
	            ((AbstractButton)c).setSelected((Boolean)o);
	        }
	        else if ( c instanceof JComboBox ) {
	        	// Only the first list element is used, matched against the entries by its string
	        	// form.
	        	List<Object> items = (List<Object>) o;
	        	if (!items.isEmpty()) {
	        		UIUtilities.selectItemAsString((JComboBox)c, items.get(0).toString());
	        	}
	        }
	        else if ( c instanceof JCheckBox) {
	        	((JCheckBox)c).setSelected(((Boolean)o).booleanValue());
	        }
	        else if ( c instanceof JSpinner ) {
	            ((JSpinner)c).setValue(o);
	        }
	        else if ( c instanceof JList ) {
	        	// Selects every model entry contained in the given array: for a model [a, b, c]
	        	// and value {c, a}, indices becomes [0, 2, 0] with i = 2, and copyOf trims it to
	        	// [0, 2].
	        	List<Object> items = Arrays.asList((Object[]) o);
	        	JList list = (JList)c;
	        	int[] indices = new int[list.getModel().getSize()];
	        	int i = 0;
	            for (int j = 0; j < list.getModel().getSize(); j++)
	            {
	            	Object e = list.getModel().getElementAt(j);
	            	if (items.contains(e)) {
	            		indices[i++] = j ;
	            	}
	            }

	        	((JList)c).setSelectedIndices(Arrays.copyOf(indices, i));
	        }
	        else if ( c instanceof FileFieldEditor ) {
	            ((FileFieldEditor)c).setValue((File)o);
	        }
	        else if ( c instanceof DateFieldEditor ) {
	            ((DateFieldEditor)c).setValue((Date)o);
	        }
	        else if ( c instanceof IFormFieldEditor) {
	            // Editors report through the return value whether they accepted the value; a
	            // refusal is only logged.
	            if (!((IFormFieldEditor<Object>)c).setValue(o)) {
		            logger.error("Could not set value:"+o.getClass().getName() + " on FormFieldEditor:" + c.getClass().getName());	            	
	            }
	        }
	        else {
	            logger.warn("Unknown component: " + c);
	        }
	    }


	/**
	 * Returns the live set, not a copy, so callers see later additions and removals.
	 */
	protected Set<Component> getNamedComponents()
	{
		return _namedComponents;
	}


	/**
	 * Keeps the named-component set in step with direct children of this panel; each add or remove
	 * event walks the child's whole subtree.
	 */
	private class WPContainerListener implements ContainerListener
	{
		public void componentAdded(ContainerEvent e)
		{
			logger.trace("component added: " + e.getChild());
			Component newComp = e.getChild();
			storeIfNamed(newComp);
		}

		/*
		 * Recurse down container look for components with valid property names
		 */
		private void storeIfNamed(Component newComp)
		{
			// Descendants are visited before the node itself; only components with a non-null name
			// are stored.
			if (newComp instanceof Container) {
				for (Component c : ((Container) newComp).getComponents()) {
					storeIfNamed(c);
				}
			}

			if (newComp.getName() != null) {
				_namedComponents.add(newComp);
			}
		}

		public void componentRemoved(ContainerEvent e)
		{
			logger.trace("component removed: " + e.getChild());
			// The removed child and its named descendants are dropped from the set.
			removeIfNamed(e.getChild());
		}

		private void removeIfNamed(Component oldComp)
		{
			if (oldComp instanceof Container) {
				for (Component c : ((Container) oldComp).getComponents()) {
					removeIfNamed(c);
				}
			}
			// Removal ignores names; removing a component that was never stored changes nothing.
			_namedComponents.remove(oldComp);
		}
	}

}
