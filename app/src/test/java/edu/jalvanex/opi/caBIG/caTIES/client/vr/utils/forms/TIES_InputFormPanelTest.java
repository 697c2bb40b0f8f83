/*
 * Tests the form panel against one field of each value type. The inner Form returns the shared
 * field list, so loadUI builds one control per field and getFieldControl maps each field to its
 * control. validateForm copies the controls' values back into the fields and returns false when a
 * required field is empty, marking that field's message bar. The fields are instance fields, and
 * JUnit makes a new test instance for each test method, so every test starts from the values set
 * here.
 */
package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.forms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.desktop.views.CaTIES_DateTask;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.forms.editors.FileFieldEditor;
import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.forms.fields.FormField;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JSpinner;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The forms job: a TIES_InputFormPanel shows a field of each type, reads the edited values back
 * into the fields, and refuses a required field left empty.
 */
public class TIES_InputFormPanelTest {

	/**
	 * The only field built with a fifth argument of true, which the last test shows makes it
	 * required; its empty starting value is what validation refuses there.
	 */
	final FormField name = new FormField("name", "Name", "a name", "", true);
	/**
	 * The value's type picks the control, judging by the casts below: Boolean gets a check box,
	 * Long and Integer a spinner, File a file editor, Date a date task, and List a combo box.
	 */
	final FormField flag = new FormField("flag", "Flag", null, Boolean.FALSE);
	final FormField start = new FormField("start", "Start", null, new Long(5));
	final FormField count = new FormField("count", "Count", null, new Integer(7));
	final FormField file = new FormField("file", "File", null, new File("/tmp/in.txt"));
	final FormField date = new FormField("date", "Date", null, new Date(0));
	final FormField action = new FormField("action", "Action", null, Arrays.asList("Find", "Scrub"));
	final List<FormField> fields = Arrays.asList(name, flag, start, count, file, date, action);

	class Form extends TIES_InputFormPanel {
		Form() {
			super("Settings");
		}

		protected List<FormField> getFormFields() {
			return fields;
		}

		protected void init() {
		}
	}

	@Test
	public void fieldsOfEachTypeShowAndReadBack() {
		Form form = new Form();
		form.loadUI();

		// each control shows its field's value
		assertEquals(new Long(5), ((JSpinner) form.getFieldControl(start)).getValue());
		// The Integer 7 is boxed for the comparison, so the spinner must keep an Integer and not
		// widen it to a Long.
		assertEquals(7, ((JSpinner) form.getFieldControl(count)).getValue());
		assertEquals(new File("/tmp/in.txt"), ((FileFieldEditor) form.getFieldControl(file)).getValue());
		assertEquals(new Date(0), ((CaTIES_DateTask) form.getFieldControl(date)).getDate());
		assertEquals("Find", ((JComboBox) form.getFieldControl(action)).getSelectedItem());

		((JTextField) form.getFieldControl(name)).setText("Pitt");
		((JCheckBox) form.getFieldControl(flag)).setSelected(true);
		((JSpinner) form.getFieldControl(start)).setValue(new Long(42));
		((JSpinner) form.getFieldControl(count)).setValue(9);
		((FileFieldEditor) form.getFieldControl(file)).setValue(new File("/tmp/out.txt"));
		((CaTIES_DateTask) form.getFieldControl(date)).setDate(new Date(86400000L));
		((JComboBox) form.getFieldControl(action)).setSelectedItem("Scrub");

		// Reading back replaces each field's value with what its control holds.
		assertTrue(form.validateForm(fields));
		assertEquals("Pitt", name.getValue());
		assertEquals(Boolean.TRUE, flag.getValue());
		assertEquals(new Long(42), start.getValue());
		assertEquals(9, count.getValue());
		assertEquals(new File("/tmp/out.txt"), file.getValue());
		assertEquals(new Date(86400000L), date.getValue());
		// The combo box's choice comes back as a one-element list, not as a bare string.
		assertEquals(Collections.singletonList("Scrub"), action.getValue());

		// a field changed in the code is shown again
		start.setValue(new Long(3));
		// reloadField copies the field's new value into its existing control.
		form.reloadField(start);
		assertEquals(new Long(3), ((JSpinner) form.getFieldControl(start)).getValue());
	}

	@Test
	public void aReloadedFormReadsBackItsNewControls() {
		Form form = new Form();
		form.loadUI();
		// Reloading must rebuild the controls without adding to them, and the text entered
		// afterwards goes into the new control, which validateForm then reads.
		int controls = form.getNamedComponents().size();
		form.reload();
		assertEquals(controls, form.getNamedComponents().size());
		((JTextField) form.getFieldControl(name)).setText("Pitt");
		assertTrue(form.validateForm(fields));
		assertEquals("Pitt", name.getValue());
	}

	@Test
	public void aFieldOfNoKnownTypeIsLeftOut() {
		// A null value matches no control type, so this field gets no control while the name field
		// beside it still gets a text field.
		final FormField none = new FormField("none", "None", null, null);
		TIES_InputFormPanel form = new Form() {
			protected List<FormField> getFormFields() {
				return Arrays.asList(name, none);
			}
		};
		form.loadUI();
		assertEquals(null, form.getFieldControl(none));
		assertTrue(form.getFieldControl(name) instanceof JTextField);
	}

	@Test
	public void requiredFieldLeftEmptyIsRefused() {
		Form form = new Form();
		form.loadUI();
		// The untouched form fails on the empty name; only that field's message bar shows an
		// error, and its message is built from the field's label.
		assertFalse(form.validateForm(fields));
		assertTrue(form.getMessageBar(name).isDisplayingError());
		assertEquals("Name is required.", name.getValidationErrorMessage());
		assertFalse(form.getMessageBar(flag).isDisplayingError());
	}
}
