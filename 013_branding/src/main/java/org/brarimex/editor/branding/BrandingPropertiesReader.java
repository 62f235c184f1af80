package org.brarimex.editor.branding;

import static org.brarimex.editor.branding.BrandingConstants.*;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.brarimex.editor.branding.activator.Activator;
import org.brarimex.editor.branding.services.ApplicationTheme;
import org.brarimex.editor.osgi.ResourceUtils;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the branding properties of the application.
 */
public class BrandingPropertiesReader {

	private static final Logger LOG = LoggerFactory.getLogger(BrandingPropertiesReader.class);

	private static final String EMPTY_STRING = "";

	private static final String WARN_HELP_URL_NOT_FOUND = "Help url not found";

	private final Bundle _bundle;

	private String _productVersion;

	private Properties _properties;

	private Properties _uiBrandingProperties;

	/**
	 * Constructor.
	 * 
	 * @param properties
	 *            Application properties
	 * @param bundle
	 *            The bundle holding the branding resources.
	 */
	public BrandingPropertiesReader(Properties properties, Bundle bundle) {
		_properties = properties;
		_bundle = bundle;

		// Must run before the log call below, which reads the product version that prepareData
		// sets. After this call, _properties no longer holds any "ui.branding." keys.
		prepareData();

		if (LOG.isInfoEnabled()) {
			LOG.info(String.format("Application: %s, Version %s, Build ID: %s", //
					getAboutDialogProductName(), getProductVersion(), getBuildId()));
		}
	}

	/**
	 * Gets the about dialog product name.
	 * 
	 * @return The product name.
	 */
	public String getAboutDialogProductName() {
		return getProperty(PROPERTY_ABOUT_DIALOG_PRODUCT_NAME);
	}

	/**
	 * Gets the activation url.
	 * 
	 * @return The activation url.
	 */
	public String getActivationUrl() {
		return getProperty(PROPERTY_ACTIVATION_URL);
	}

	public String getRenewLicenseUrl() {
		return getProperty(PROPERTY_RENEW_LICENSE_URL);
	}

	/**
	 * Gets the application directory name.
	 * 
	 * @return The application directory name.
	 */
	public String getApplicationDirectoryName() {
		return getProperty(PROPERTY_APP_DIR_NAME);
	}

	/**
	 * Gets the build Id.
	 * 
	 * @return The buildId.
	 */
	public String getBuildId() {
		// Stays null when the file property is missing. It becomes "" when the file cannot be
		// opened or read.
		String buildId = null;
		String buildIdFile = getProperties().getProperty(PROPERTY_BUILD_ID_FILE);
		if (isNotEmpty(buildIdFile)) {
			buildId = getBuildIdFromFile(buildIdFile);
		}
		else {
			LOG.error("No buildId file property definied");
		}

		return buildId;
	}

	/**
	 * Gets all deprecated application directory names as string array
	 * 
	 * @return The application directory names.
	 */
	public List<String> getDeprecatedApplicationDirectoryNames() {
		List<String> result;

		String value = getProperties().getProperty(PROPERTY_APP_DEPRECATED_DIR_NAMES);
		if (value != null) {
			// The parts are not trimmed. "a, b" yields " b", and empty parts between commas are
			// kept, but trailing empty parts are dropped by split. The result from Arrays.asList
			// is fixed-size.
			String[] names = value.split(",");
			result = Arrays.asList(names);
		}
		else {
			result = Collections.emptyList();
		}

		return result;
	}

	/**
	 * Gets the help url.
	 * 
	 * @return The help url.
	 */
	public String getHelpUrl() {
		String helpUrl = getProperties().getProperty(PROPERTY_HELP_URL);

		if (helpUrl == null) {
			LOG.warn(WARN_HELP_URL_NOT_FOUND);
			helpUrl = EMPTY_STRING;
		}

		return helpUrl;
	}

	/**
	 * Gets the help url for the given theme, falling back to the general help url.
	 *
	 * @param theme
	 *            The application theme.
	 * @return The help url.
	 */
	public String getHelpUrl(ApplicationTheme theme) {
		// The key is the general help key plus a dot and the theme suffix, for example
		// "branding.help.url.<suffix>". If that key is missing, the general URL is used, then "".
		String helpUrl = getProperties().getProperty(PROPERTY_HELP_URL + "." + theme.getHelpKeySufix());
		if (helpUrl == null) {
			LOG.warn("Help url not found for {}", theme.getHelpKeySufix());
			helpUrl = getProperties().getProperty(PROPERTY_HELP_URL);
			if (helpUrl == null) {
				LOG.warn(WARN_HELP_URL_NOT_FOUND);
				helpUrl = EMPTY_STRING;
			}
		}

		return helpUrl;
	}

	/**
	 * Gets the qmgr help url.
	 *
	 * @return The qmgr help url.
	 */
	public String getHelpUrlQMGR() {
		// Falls back to the general help URL, then to "", so this never returns null.
		String helpUrl = getProperties().getProperty(PROPERTY_HELP_URL_QMGR);

		if (helpUrl == null) {
			LOG.warn("QMGR Help url not found.");
			helpUrl = getProperties().getProperty(PROPERTY_HELP_URL);
			if (helpUrl == null) {
				LOG.warn(WARN_HELP_URL_NOT_FOUND);
				helpUrl = EMPTY_STRING;
			}
		}

		return helpUrl;
	}

	/**
	 * Gets the input streams for icon resources.
	 * 
	 * @return The input streams.
	 */
	public List<InputStream> getIcons() {
		// Returns null, not an empty list, when the property is unset. Callers own the returned
		// streams and must close them.
		List<InputStream> icons = null;

		String iconFileNames = getProperties().getProperty(PROPERTY_ICON_FILES);
		if (isNotEmpty(iconFileNames)) {

			String[] fileNames = iconFileNames.split(",");
			icons = new ArrayList<>(fileNames.length);
			for (String fileName : fileNames) {
				// Empty names come from input such as "a,,b" or a leading comma. They are logged
				// and skipped, so the remaining icons still load.
				if (fileName == null || fileName.isEmpty()) {
					LOG.error("Bad file name {}", fileName);
					continue;
				}

				InputStream inputStream = ResourceUtils.getInstance().getInputStream(//
						getBundle(), RESOURCE_DIR, fileName);

				if (inputStream == null) {
					LOG.error("Null input stream for resource: {}", fileName);
				}
				else {
					icons.add(inputStream);
				}
			}
		}
		else {
			LOG.error(PROPERTY_ICON_FILES + " not specified in properties file");
		}

		return icons;
	}

	/**
	 * Gets the license product name.
	 * 
	 * @return The license product name.
	 */
	public String getLicenseProductName() {
		return getProperty(PROPERTY_LIC_PRODUCT_NAME);
	}

	/**
	 * Gets the manual licence email.
	 * 
	 * @return The email.
	 */
	public String getManualLicenceEmail() {
		return getProperty(PROPERTY_MANUAL_LICENCE_EMAIL);
	}

	/**
	 * Gets the address of the feedback report server.
	 * 
	 * @return The feedback report url.
	 */
	public String getFeedbackReportUrl() {
		return getProperty(PROPERTY_FEEDBACK_REPORT_URL);
	}

	/**
	 * Gets the privacy policy url.
	 * 
	 * @return The privacy policy url.
	 */
	public String getPrivacyPolicyUrl() {
		String privacPolicyUrl = getProperties().getProperty(PRIVACY_POLICY_URL);
		if (privacPolicyUrl == null) {
			LOG.warn("Privacy policy url not found");
			privacPolicyUrl = EMPTY_STRING;
		}

		return privacPolicyUrl;
	}

	/**
	 * Gets the product version.
	 * 
	 * @return The product version.
	 */
	public String getProductVersion() {
		return _productVersion;
	}

	/**
	 * Gets the project name prefix.
	 * 
	 * @return The project name prefix.
	 */
	public String getProjectNamePrefix() {
		return getProperty(PROPERTY_PROJECT_NAME_PREFIX);
	}

	/**
	 * Gets the purchase license url.
	 * 
	 * @return The purchase license url.
	 */
	public String getPurchaseLicenseUrl() {
		return getProperty(PURCHASE_LICENSE_URL);
	}

	/**
	 * Gets the report images.
	 * 
	 * @return The images.
	 */
	public List<File> getReportImages() {
		// Null when the property is unset. Otherwise there is one file per non-empty name that
		// matches a resource.
		List<File> imageFiles = null;

		String imageFileNames = getProperties().getProperty(PROPERTY_REPORT_IMG);
		if (isNotEmpty(imageFileNames)) {

			String[] fileNames = imageFileNames.split(",");
			imageFiles = new ArrayList<>();
			for (String fileName : fileNames) {
				if (!isNotEmpty(fileName)) {
					LOG.error("Bad file name {}", fileName);
					continue;
				}

				List<File> files = ResourceUtils.getInstance().getFiles(//
						getBundle(), RESOURCE_DIR, fileName);

				// Only the first match for each name is used.
				if (files == null || files.isEmpty()) {
					LOG.error("Report image file can not be found: {}", fileName);
				}
				else {
					imageFiles.add(files.get(0));
				}
			}
		}
		else {
			LOG.error(PROPERTY_REPORT_IMG + " not specified in properties file");
		}

		return imageFiles;
	}

	/**
	 * Gets the signature tool name.
	 * 
	 * @return The signature tool name.
	 */
	public String getSignatureToolName() {
		return getProperty(PROPERTY_SINGATURE_TOOL_NAME);
	}

	/**
	 * Gets the splash image file.
	 * 
	 * @return The splash image file.
	 */
	public File getSplashImageFile() {
		File result = null;

		String fileName = getProperties().getProperty(PROPERTY_SPLASH_IMAGE_FILE);
		if (isNotEmpty(fileName)) {
			List<File> files = ResourceUtils.getInstance().getFiles(getBundle(), RESOURCE_DIR, fileName);
			// Result stays null when the property is missing or no file matches.
			if (files != null && !files.isEmpty()) {
				result = files.get(0);
			}
			else {
				LOG.error("Splash image file can not be found");
			}
		}
		else {
			LOG.error("Splash image not specified in properties file");
		}

		return result;
	}

	/**
	 * Gets the temporary directory name.
	 * 
	 * @return The directory name.
	 */
	public String getTempDirectoryName() {
		return getProperty(PROPERTY_TEMP_DIR_NAME);
	}

	/**
	 * Never returns null. A missing "label" entry yields "".
	 */
	public String getTitle() {
		String title = getUiBranding().get(UI_BRANDING_LABEL_KEY);
		return (title == null) ? "" : title;
	}

	/**
	 * Gets the ui branding properties.
	 * 
	 * @return The ui branding properties.
	 */
	public Map<String, String> getUiBranding() {
		Map<String, String> result = new HashMap<>();

		Properties properties = getUiBrandingProperties();
		for (String name : properties.stringPropertyNames()) {
			// Keys were already stripped of the prefix in splitProperties. This only removes any
			// further occurrence of the prefix, wherever it appears in the key.
			String uiModelKey = name.replace(UI_BRANDING_START, "");
			result.put(uiModelKey, properties.getProperty(name));
		}

		return result;
	}

	/**
	 * Gets the updater product name.
	 * 
	 * @return The updater product name.
	 */
	public String getUpdaterProductName() {
		return getProperty(PROPERTY_UPDATER_PRODUCT_NAME);
	}

	/**
	 * Gets the update site.
	 * 
	 * @return The update site.
	 */
	public String getUpdateSite() {
		return getProperty(PROPERTY_UPDATE_SITE);
	}

	private String getBuildIdFromFile(String buildIdFile) {
		String result = "";

		InputStream inputStream = ResourceUtils.getInstance().//
				getInputStream(getBundle(), RESOURCE_DIR, buildIdFile);
		if (inputStream != null) {
			try {
				// The whole file content is returned, including any trailing newline.
				result = IOUtils.toString(inputStream, StandardCharsets.UTF_8);
				// Not reached if toString throws, so on a read error the stream is left open.
				inputStream.close();
			}
			catch (IOException e) {
				LOG.error(e.getMessage(), e);
			}
		}
		else {
			LOG.error("No input stream for buildId");
		}

		return result;
	}

	private Bundle getBundle() {
		return _bundle;
	}

	private synchronized Properties getProperties() {
		return _properties;
	}

	/**
	 * A missing key yields "" rather than null, so the plain getters built on this never return
	 * null.
	 */
	private String getProperty(String property) {
		return getProperties().getProperty(property, EMPTY_STRING);
	}

	private synchronized Properties getUiBrandingProperties() {
		return _uiBrandingProperties;
	}

	private boolean isNotEmpty(String string) {
		return string != null && !string.isEmpty();
	}

	private void prepareData() {
		Properties uiBrandingProperites = new Properties();
		Properties otherProperties = new Properties();
		// Every key must be a String, or the cast in splitProperties throws ClassCastException.
		splitProperties(getProperties(), uiBrandingProperites, otherProperties);

		setUiBrandingProperties(uiBrandingProperites);
		// This replaces the caller's Properties with a new object, so later changes to the
		// original are not seen here.
		setProperties(otherProperties);

		prepareProductVersion();
	}

	private void prepareProductVersion() {
		// Stays empty when no installed bundle has the workbench symbolic name.
		String productVersion = EMPTY_STRING;
		Bundle[] bundles = Activator.getContext().getBundles();
		for (Bundle bundle : bundles) {
			// No break, so if several bundles match, the last one returned wins.
			if (bundle.getSymbolicName().equals(WORKBENCH_BUNDLE_ID)) {
				Version bundleVersion = bundle.getVersion();
				productVersion = bundleVersion.toString();
			}
		}

		setProductVersion(productVersion);
	}

	private void setProductVersion(String productVersion) {
		_productVersion = productVersion;
	}

	private synchronized void setProperties(Properties properties) {
		_properties = properties;
	}

	private synchronized void setUiBrandingProperties(Properties uiBrandingProperties) {
		_uiBrandingProperties = uiBrandingProperties;
	}

	private void splitProperties(Properties properties, Properties uiBrandingProperites, Properties otherProperties) {
		Set<Object> keySet = properties.keySet();
		for (Object key : keySet) {
			String keyString = (String) key;
			String property = properties.getProperty(keyString);
			if (keyString.startsWith(UI_BRANDING_START)) {
				// Example: "ui.branding.label" becomes "label".
				String uiKey = keyString.substring(UI_BRANDING_START.length());
				uiBrandingProperites.put(uiKey, property);
			}
			else {
				otherProperties.put(key, property);
			}
		}
	}
}
