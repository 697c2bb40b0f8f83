package edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.forms.fields;

import java.io.File;
import java.util.Collection;
import java.util.Date;

/**
 * One setting shown on a form: its property key, label, description and value. Its type is the
 * type of the value it was made with (the default value); a collection default lists the choices.
 */
public class FormField {

	private final String property;
	private final String name;
	private final String description;
	private final Object defaultValue;
	private Object value;
	private final boolean required;

	public FormField(String property, String name, String description, Object value) {
		this(property, name, description, value, false);
	}

	public FormField(String property, String name, String description, Object value, boolean required) {
		this.property = property;
		this.name = name;
		this.description = description;
		this.defaultValue = value;
		this.value = value;
		this.required = required;
	}

	public String getProperty() {
		return property;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	public Object getDefaultValue() {
		return defaultValue;
	}

	public boolean isString() {
		return defaultValue instanceof String;
	}

	public boolean isBoolean() {
		return defaultValue instanceof Boolean;
	}

	public boolean isLong() {
		return defaultValue instanceof Long;
	}

	public boolean isInteger() {
		return defaultValue instanceof Integer;
	}

	public boolean isFile() {
		return defaultValue instanceof File;
	}

	public boolean isDate() {
		return defaultValue instanceof Date;
	}

	public boolean isCollection() {
		return defaultValue instanceof Collection;
	}

	public boolean isRequired() {
		return required;
	}

	public boolean isEditable() {
		return true;
	}

	public boolean isHidden() {
		return false;
	}

	public boolean validate() {
		return validate(value);
	}

	/**
	 * False when the field is required and v is empty (null, blank text or an empty collection).
	 */
	public boolean validate(Object v) {
		if (!required)
			return true;
		if (v instanceof String)
			return ((String) v).trim().length() > 0;
		if (v instanceof Collection)
			return !((Collection<?>) v).isEmpty() && ((Collection<?>) v).iterator().next() != null;
		return v != null;
	}

	public String getValidationErrorMessage() {
		return name + " is required.";
	}
}
