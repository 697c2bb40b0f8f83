package edu.jalvanex.opi.caBIG.caTIES.control.panel.configuration;

import edu.jalvanex.opi.caBIG.caTIES.client.vr.utils.forms.fields.FormField;
import edu.jalvanex.opi.caBIG.caTIES.installer.CaTIES_ConfigurationProperties;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The settings of one part of the pipelines: some keys of the caTIES.properties of its pipeline
 * folders (<installation>/pipelines/<pipeline>/classes/config/caTIES.properties). They are read from
 * the first of those files present and saved to all of them.
 */
public abstract class Configurable {

	private final String name;
	private final String[] pipelines;
	private final String[] keysAndLabels;

	/**
	 * keysAndLabels: each key followed by the label it has on the form.
	 */
	protected Configurable(String name, String[] pipelines, String... keysAndLabels) {
		this.name = name;
		this.pipelines = pipelines;
		this.keysAndLabels = keysAndLabels;
	}

	public String getName() {
		return name;
	}

	/**
	 * The settings files of the pipelines this installation holds.
	 */
	public List<String> getFiles(CaTIES_ConfigurationProperties conf) {
		List<String> files = new ArrayList<String>();
		for (String pipeline : pipelines) {
			String path = ConfigurationUtils.osDependentSlashJoiner.join(conf.getInstallationDirectoryPath(), "pipelines",
					pipeline, "classes", "config", "caTIES.properties");
			if (new File(path).exists()) {
				files.add(path);
			}
		}
		return files;
	}

	/**
	 * One text field per key, holding its value in the file (empty when the file does not set it).
	 */
	public List<FormField> loadSettings(CaTIES_ConfigurationProperties conf) {
		List<String> files = getFiles(conf);
		List<FormField> settings = new ArrayList<FormField>();
		for (int i = 0; i < keysAndLabels.length; i += 2) {
			String value = files.isEmpty() ? null : ConfigurationUtils.getPropertyValue(files.get(0), keysAndLabels[i]);
			settings.add(new FormField(keysAndLabels[i], keysAndLabels[i + 1], keysAndLabels[i], value == null ? "" : value));
		}
		return settings;
	}

	/**
	 * Writes the settings' values into every settings file; returns how many files were written.
	 */
	public int saveSettings(CaTIES_ConfigurationProperties conf, List<FormField> settings) throws IOException {
		Map<String, String> values = new LinkedHashMap<String, String>();
		for (FormField field : settings) {
			values.put(field.getProperty(), ((String) field.getValue()).trim());
		}
		List<String> files = getFiles(conf);
		for (String file : files) {
			ConfigurationUtils.updatePropertiesFile(file, values);
		}
		return files.size();
	}
}
