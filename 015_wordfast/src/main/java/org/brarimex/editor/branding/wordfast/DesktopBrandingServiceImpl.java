/*
 * Builds the application's branding values from property files packaged with the OSGi bundle. The
 * constructor merges "brand.properties" and then "updateSite.properties", both found under
 * "/resources", into one Properties object. It hands that object, together with the bundle, to a
 * BrandingPropertiesReader. Most getters delegate to that reader; a few return fixed values
 * instead. The user-agent string is composed from two of the delegated getters.
 */
package org.brarimex.editor.branding.wordfast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.brarimex.editor.branding.BrandingPropertiesReader;
import org.brarimex.editor.branding.services.ApplicationTheme;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.branding.wordfast.activator.Activator;
import org.brarimex.editor.log.LogConfigurator;
import org.brarimex.editor.osgi.ResourceUtils;
import org.osgi.framework.Bundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DesktopBrandingServiceImpl implements BrandingService {

    private static final Logger LOG = LoggerFactory.getLogger(DesktopBrandingServiceImpl.class);

    /**
     * Built once in the constructor and never replaced, so every getter reads the same merged
     * properties for the life of the service.
     */
    private final BrandingPropertiesReader _reader;

    public DesktopBrandingServiceImpl() {
        // The activator's context must already be set when this service is constructed, since its
        // bundle is fetched here and read again in readPropertiesFile.
        Bundle bundle = Activator.getContext().getBundle();

        // Logging is initialised before readProperties runs, and readProperties reports load
        // failures through LOG.
        LogConfigurator.getInstance().init();

        _reader = new BrandingPropertiesReader(readProperties(), bundle);
    }

    @Override
    public String getAboutDialogProductName() {
        return getReader().getAboutDialogProductName();
    }

    @Override
    public String getActivationUrl() {
        return getReader().getActivationUrl();
    }

    @Override
    public String getApplicationDirectoryName() {
        return getReader().getApplicationDirectoryName();
    }

    @Override
    public String getBuildId() {
        return getReader().getBuildId();
    }

    @Override
    public List<String> getDeprecatedApplicationDirectoryNames() {
        return getReader().getDeprecatedApplicationDirectoryNames();
    }

    @Override
    public String getHelpUrl() {
        return getReader().getHelpUrl();
    }

    @Override
    public String getHelpUrl(ApplicationTheme appTheme) {
        return null;
    }
    
    @Override
    public String getHelpUrlQMGR() {
        return null;
    }

    @Override
    public List<InputStream> getIcons() {
        return getReader().getIcons();
    }

    @Override
    public String getLicenseProductName() {
        return getReader().getLicenseProductName();
    }

    @Override
    public String getLicenseProductVersion() {
        return "5.20.0";
    }

    @Override
    public String getManualLicenceEmail() {
        return getReader().getManualLicenceEmail();
    }

    @Override
    public String getFeedbackReportUrl() {
        return getReader().getFeedbackReportUrl();
    }

    @Override
    public String getPrivacyPolicyUrl() {
        return getReader().getPrivacyPolicyUrl();
    }

    @Override
    public String getProductVersion() {
        return getReader().getProductVersion();
    }

    @Override
    public String getProjectNamePrefix() {
        return getReader().getProjectNamePrefix();
    }

    @Override
    public String getPurchaseLicenseUrl() {
        return getReader().getPurchaseLicenseUrl();
    }

    @Override
    public String getRenewLicenseUrl() {
        return getReader().getRenewLicenseUrl();
    }

    @Override
    public List<File> getReportImages() {
        return getReader().getReportImages();
    }

    @Override
    public String getSignatureToolName() {
        return getReader().getSignatureToolName();
    }

    @Override
    public File getSplashImageFile() {
        return getReader().getSplashImageFile();
    }

    @Override
    public String getTempDirectoryName() {
        return getReader().getTempDirectoryName();
    }

    @Override
    public String getTitle() {
        return getReader().getTitle();
    }

    @Override
    public Map<String, String> getUiBranding() {
        return getReader().getUiBranding();
    }

    @Override
    public String getUpdateSite() {
        return getReader().getUpdateSite();
    }

    /**
     * Joins the signature tool name and product version with a slash; for example, "Tool" and
     * "1.2" give "Tool/1.2", and a null part appears as the text "null".
     */
    @Override
    public String getUserAgentInfo() {
        return getSignatureToolName() + "/" + getProductVersion();
    }

    private BrandingPropertiesReader getReader() {
        return _reader;
    }

    /**
     * Returns a Properties object that is never null but may be partial or empty. Both files load
     * into the same object, so a key in updateSite.properties overrides the same key from
     * brand.properties. If the first call throws, the second file is not read at all.
     */
    private Properties readProperties() {
        Properties properties = new Properties();

        try {
            readPropertiesFile(properties, "brand.properties");
            readPropertiesFile(properties, "updateSite.properties");
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        }

        return properties;
    }

    /**
     * Every matching file found under "/resources" is loaded into the shared properties in list
     * order, so a later file wins on duplicate keys. An empty list leaves the properties
     * unchanged.
     */
    private void readPropertiesFile(Properties properties, String propertiesFile) {
        List<File> propertyFiles = ResourceUtils.getInstance()
                .getFiles(Activator.getContext().getBundle(), "/resources", propertiesFile);

        for (File file : propertyFiles) {
            // Try-with-resources closes each stream even when load fails. An IOException is logged
            // per file, and the loop still goes on to the remaining files.
            try (InputStream brandInputStream = new FileInputStream(file)) {
                properties.load(brandInputStream);
            } catch (IOException e) {
                LOG.error(e.getMessage(), e);
            }
        }

    }
}
