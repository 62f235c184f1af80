/*
 * Reads integer, boolean and string settings from two property sets: a default set loaded from a
 * DefaultConfigurationProvider stream, and an optional external file. The no-argument constructor
 * points the provider at the bundle's /resources folder. readConfiguration must load the defaults
 * before any getter is called, or every getter throws a RuntimeException. Each getter looks the
 * key up in the external set first and falls back to the default set. getValidInt also falls back
 * when the external value does not parse, and it accepts the literal "MAX_INT" as
 * Integer.MAX_VALUE.
 */
package org.brarimex.editor.thread;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.brarimex.editor.osgi.ResourceUtils;
import org.brarimex.editor.thread.activator.Activator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationReader {

	private static final String NULL_KEY = "Null key"; //$NON-NLS-1$

	public static final String CONCURRENT_FILE_PROPERTY = "org.brarimex.editor.concurrent.file"; //$NON-NLS-1$

	public static final String DEFAULT_CONFIGURATION_FILE_NAME = "concurrent.properties"; //$NON-NLS-1$

	public static final String MAX_INT_VALUE = "MAX_INT"; //$NON-NLS-1$

	private static final Logger LOG = LoggerFactory.getLogger(ConfigurationReader.class);

	protected static final String READER_NOT_INITIALIZED_MESSAGE = "Reader not initialized correctly. Plese initialize reader useing valid default configuration"; //$NON-NLS-1$

	private DefaultConfigurationProvider _defaultConfigurationProvider;

	private Properties _defaultProperties;

	/**
	 * Stays null when no external file exists or it failed to load, so getters then read only the
	 * defaults.
	 */
	private Properties _externalProperties;

	/**
	 * The bundle context is read only when readConfiguration calls getConfiguration, not when the
	 * reader is constructed.
	 */
	public ConfigurationReader() {
		this(new DefaultConfigurationProvider() {
			@Override
			public InputStream getConfiguration() {
				return ResourceUtils.getInstance().getInputStream(Activator.getContext().getBundle(), "/resources", //$NON-NLS-1$
						DEFAULT_CONFIGURATION_FILE_NAME);
			}
		});
	}

	public ConfigurationReader(DefaultConfigurationProvider provider) {
		setDefaultConfigurationProvider(provider);
	}

	/**
	 * Boolean.parseBoolean is true only for "true" in any case, so a key missing from both sets
	 * yields false. An external "yes" yields false without consulting the default.
	 */
	public boolean getValidBoolean(String key) {
		if (key == null || key.isEmpty()) {
			throw new IllegalArgumentException(NULL_KEY);
		}

		validateDefaultProperties();

		String stringValue = null;
		if (getExternalProperties() != null) {
			stringValue = getExternalProperties().getProperty(key);
		}

		boolean value;
		if (stringValue != null) {
			value = Boolean.parseBoolean(stringValue);
		} else {
			stringValue = getDefaultProperties().getProperty(key);
			value = Boolean.parseBoolean(stringValue);
		}

		return value;
	}

	/**
	 * Example: external "abc" with default "4" logs the parse error and returns 4. A key absent
	 * from both sets throws with the message "Cannot convert to int: null".
	 */
	public int getValidInt(String key) throws NumberFormatException {
		if (key == null || key.isEmpty()) {
			throw new IllegalArgumentException(NULL_KEY);
		}

		validateDefaultProperties();

		String stringValue = null;
		if (getExternalProperties() != null) {
			stringValue = getExternalProperties().getProperty(key);
		}

		boolean valid = false;
		int value = 0;

		if (stringValue != null) {
			try {
				value = parseInt(stringValue);
				valid = true;
			} catch (NumberFormatException e) {
				LOG.error(e.getMessage(), e);
			}
		}

		if (!valid) {
			stringValue = getDefaultProperties().getProperty(key);

			try {
				value = parseInt(stringValue);
				valid = true;
			} catch (NumberFormatException e) {
				LOG.error(e.getMessage(), e);
			}
		}
		if (!valid) {
			throw new NumberFormatException("Cannot convert to int: " + stringValue); //$NON-NLS-1$
		}

		return value;
	}

	/**
	 * Returns null when neither set holds the key.
	 */
	public String getValidString(String key) {
		if (key == null || key.isEmpty()) {
			throw new IllegalArgumentException(NULL_KEY);
		}

		validateDefaultProperties();

		String stringValue = null;
		if (getExternalProperties() != null) {
			stringValue = getExternalProperties().getProperty(key);
		}

		if (stringValue == null) {
			stringValue = getDefaultProperties().getProperty(key);
		}

		return stringValue;
	}

	public void readConfiguration() {
		readConfiguration(null);
	}

	/**
	 * Both sources are loaded before anything is stored. If the defaults fail, neither field
	 * changes, so an earlier successful read stays in effect. A null external result also leaves
	 * any earlier external set in place.
	 */
	public void readConfiguration(File f) {
		Properties defaultProperties = loadDefaultSettings();
		Properties externalProperties = loadExternalSettings(f);
		if (defaultProperties != null) {
			setDefaultProperties(defaultProperties);
			if (externalProperties != null) {
				setExternalProperties(externalProperties);
			}
		}
	}

	private DefaultConfigurationProvider getDefaultConfigurationProvider() {
		return _defaultConfigurationProvider;
	}

	private Properties getDefaultProperties() {
		return _defaultProperties;
	}

	/**
	 * Without the system property, the relative name concurrent.properties is resolved against the
	 * working directory.
	 */
	private File getExternalFile() {
		String fileLocation = System.getProperty(CONCURRENT_FILE_PROPERTY);

		if (fileLocation == null) {
			fileLocation = DEFAULT_CONFIGURATION_FILE_NAME;
		}

		return new File(fileLocation);
	}

	private Properties getExternalProperties() {
		return _externalProperties;
	}

	/**
	 * The stream is closed whether or not loading succeeded. A load or close failure is logged and
	 * turns the result into null.
	 */
	private Properties loadDefaultSettings() {
		final InputStream is = getDefaultConfigurationProvider().getConfiguration();
		Properties p;
		if (is != null) {
			try {
				p = new Properties();
				p.load(is);
			} catch (IOException e) {
				LOG.error(e.getMessage(), e);
				p = null;
			} finally {
				try {
					is.close();
				} catch (IOException e) {
					LOG.error(e.getMessage(), e);
					p = null;
				}
			}
		} else {
			p = null;
			LOG.error("No default settings found"); //$NON-NLS-1$
		}

		return p;
	}

	private Properties loadExternalSettings(File f) {
		File externalFile = f;
		if (externalFile == null) {
			externalFile = getExternalFile();
		}

		Properties p = null;
		// A missing external file is not an error; the method simply returns null.
		if (externalFile.exists()) {
			try {
				p = loadFile(externalFile);
			} catch (IOException e) {
				LOG.error(e.getMessage(), e);
				p = null;
			}
		}

		return p;
	}

	private Properties loadFile(File f) throws IOException {
		Properties p = new Properties();
		FileInputStream is = new FileInputStream(f);
		try {
			p.load(is);
		} finally {
			is.close();
		}
		return p;
	}

	/**
	 * The decimal parse runs first, and only the exact, case-sensitive "MAX_INT" maps to
	 * Integer.MAX_VALUE. A null string throws a NumberFormatException without a message, which
	 * getValidInt catches.
	 */
	private int parseInt(String string) throws NumberFormatException {
		if (string != null) {
			int value;
			try {
				value = Integer.parseInt(string);
			} catch (NumberFormatException e) {
				if (MAX_INT_VALUE.equals(string)) {
					value = Integer.MAX_VALUE;
				} else {
					throw e;
				}
			}
			return value;
		} else {
			throw new NumberFormatException();
		}
	}

	private void setDefaultConfigurationProvider(DefaultConfigurationProvider defaultConfigurationProvider) {
		_defaultConfigurationProvider = defaultConfigurationProvider;
	}

	private void setDefaultProperties(Properties defaultProperties) {
		_defaultProperties = defaultProperties;
	}

	private void setExternalProperties(Properties externalProperties) {
		_externalProperties = externalProperties;
	}

	private void validateDefaultProperties() {
		if (getDefaultProperties() == null) {
			throw new RuntimeException(READER_NOT_INITIALIZED_MESSAGE);
		}
	}

	/**
	 * Returning null signals that no defaults exist; the reader closes any stream it is given.
	 */
	public interface DefaultConfigurationProvider {
		InputStream getConfiguration();
	}
}
