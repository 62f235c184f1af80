/*
 * Holds the string constants for branding: the names of the properties files, the resource
 * directory they are looked up in, and the keys read from the branding properties. The constructor
 * throws, so the class is never instantiated.
 */
package org.brarimex.editor.branding;

public class BrandingConstants {

	public static final String BRAND_PROPERTIES_FILE = "brand.properties";

	/**
	 * The bundle root; BrandingPropertiesReader passes it with each resource name (icons, splash
	 * image, report images, build id file) to ResourceUtils.
	 */
	public static final String RESOURCE_DIR = "/";

	public static final String UPDATE_SITE_PROPERTIES_FILE = "updateSite.properties";

	public static final String PROPERTY_FEEDBACK_REPORT_URL = "branding.feedbackReportUrl";

	public static final String PRIVACY_POLICY_URL = "branding.privacyPolicyUrl";

	public static final String PROPERTY_ABOUT_DIALOG_PRODUCT_NAME = "branding.aboutDialogProductName";

	public static final String PROPERTY_ACTIVATION_URL = "branding.activationUrl";

	public static final String PROPERTY_RENEW_LICENSE_URL = "branding.renew.license.url";

	/**
	 * The value is split on commas with no trimming, so spaces stay in the names.
	 */
	public static final String PROPERTY_APP_DEPRECATED_DIR_NAMES = "branding.deprecated.appDirNames";

	public static final String PROPERTY_APP_DIR_NAME = "branding.appDirName";

	public static final String PROPERTY_BUILD_ID_FILE = "branding.buildIdFile";

	/**
	 * Also the base for themed keys: the reader appends "." and the theme's help key suffix,
	 * falling back to this key when that is unset.
	 */
	public static final String PROPERTY_HELP_URL = "branding.help.url";

	public static final String PROPERTY_HELP_URL_QMGR = "branding.help.url.qmgr";

	public static final String PROPERTY_ICON_FILES = "branding.icons";

	public static final String PROPERTY_LIC_FILE = "branding.licenseFile";

	public static final String PROPERTY_LIC_PRODUCT_NAME = "branding.licenseProductName";

	public static final String PROPERTY_MANUAL_LICENCE_EMAIL = "branding.manualLicenceEmail";

	public static final String PROPERTY_PROJECT_NAME_PREFIX = "branding.projectNamePrefix";

	public static final String PROPERTY_REPORT_IMG = "branding.report.img.files";

	public static final String PROPERTY_SINGATURE_TOOL_NAME = "branding.signature.toolname";

	public static final String PROPERTY_SPLASH_IMAGE_FILE = "branding.splashScreenImage";

	public static final String PROPERTY_TEMP_DIR_NAME = "branding.tempDirName";

	public static final String PROPERTY_UPDATE_SITE = "org.brarimex.editor.update.updateSite";

	public static final String PROPERTY_UPDATER_PRODUCT_NAME = "branding.updaterProductName";

	public static final String PURCHASE_LICENSE_URL = "branding.purchaseLicenseUrl";

	/**
	 * Looked up after the prefix is stripped, so the file holds it as "ui.branding.label".
	 */
	public static final String UI_BRANDING_LABEL_KEY = "label";

	/**
	 * When the reader is built, keys with this prefix move out of the general properties into a
	 * separate UI branding set, minus the prefix.
	 */
	public static final String UI_BRANDING_START = "ui.branding.";

	/**
	 * The product version comes from the installed bundle with this symbolic name; with no match
	 * it stays empty.
	 */
	public static final String WORKBENCH_BUNDLE_ID = "org.brarimex.editor.workbench";

	/**
	 * Private constructor to avoid instantiation.
	 */
	private BrandingConstants() {
		// Throwing also stops reflective instantiation.
		throw new IllegalStateException("Utility class");
	}
}
