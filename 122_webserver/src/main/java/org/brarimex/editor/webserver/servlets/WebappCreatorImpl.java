/*
 * Builds the web application configuration and later serves UI resource files from the locations
 * it chose. A bundle location that is a directory counts as an IDE start. Together with the
 * use-resource flag from the resource configuration, this selects one of four WebappResourceMode
 * values, and each mode sets the resource locations in its own way.
 * createWebappWithStaticResources stores the mode, the searched directories and the secondary-path
 * map in fields, and getResource reads them, so it must run after creation. The bound
 * subconfigurator service supplies the default session inactivity period, so it has to be added
 * before creation.
 */
package org.brarimex.editor.webserver.servlets;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.FileUtils;
import org.brarimex.editor.commons.utils.ConsoleUtils;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.commons.zipper.FileZipper;
import org.brarimex.editor.osgi.ResourceUtils;
import org.brarimex.editor.webserver.Activator;
import org.brarimex.editor.webserver.services.BundleLocator;
import org.brarimex.editor.webserver.services.ResourceLocatorService;
import org.brarimex.editor.webserver.services.WebappConfiguration;
import org.brarimex.editor.webserver.services.WebappConfigurationException;
import org.brarimex.editor.webserver.services.WebappConfiguratorService;
import org.brarimex.editor.webserver.services.WebappSubconfiguratorService;
import org.brarimex.editor.webserver.util.UrlConverterUtil;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves two roles: it configures the webapp at start and it resolves resource names to files
 * afterwards, both through the same mutable fields.
 */
public class WebappCreatorImpl implements WebappConfiguratorService, ResourceLocatorService {

    /**
     * When set, enables UI source resources and holds ';' separated
     * key=value pairs that are added to the resource configuration.
     */
    private static final String OVERRIDE_UI_RESOURCES_PROPERTY_KEY = "override.ui.resources";

    private static final String DELETE_FILE_FAILED = "Delete file failed.";

    /**
     * A system property in seconds; a value that is absent, not a number, zero or negative falls
     * back to the subconfigurator's default.
     */
    private static final String SESSION_EXPIRATION_TIME_PROPERTY = "org.brarimex.editor.session.expiration.time";

    private static final Logger LOG = LoggerFactory.getLogger(WebappCreatorImpl.class);

    /**
     * Keys starting with this prefix hold directory paths that are searched for UI source
     * resources.
     */
    private static final String PREFIX_KEY_UI_RESOURCES = "org.brarimex.editor.web.resource";

    /**
     * Keys starting with this prefix map to a sub-path. The full key, prefix included, is stored
     * and later looked up as the secondaryLocationKey.
     */
    private static final String PREFIX_KEY_SECONDARY_LOCATION = "secondary.location.key";

    /**
     * The bundle-internal folder and file read only in the IDE case.
     */
    private static final String INTERNAL_CONFIG_DIR = "config";

    private static final String INTERNAL_CONFIG_FILE = "dev.config";

    /**
     * Source mode is chosen only when this key's value equals "true", ignoring case.
     */
    private static final String USE_DEV_RES_KEY = "org.brarimex.editor.web.use.resource";

    /**
     * The system property naming an external properties file, read only when the app does not run
     * from the IDE.
     */
    private static final String EXTERNAL_CONFIG_PROPERTY_KEY = "ui.source.code.paths";

    private static final String STATIC_FOLDER = "/static";

    /**
     * Filled only in the two UI_SOURCE modes and keyed by the full secondary location keys.
     */
    private Map<String, String> _devOnlinePaths;

    /**
     * Directories that getResource searches in array order. The first match wins.
     */
    private String[] _uiResources;

    private WebappSubconfiguratorService _webappConfiguratorService;

    private WebappResourceMode _webappMode;

    /**
     * Example: "600" gives 600, while "abc" logs a warning and "-5", "0" or an absent property
     * give defaultTimeSeconds. The -1 start value makes every failure path reach the fallback
     * check.
     */
    private static long getSessionExpirationTimeInSeconds(final long defaultTimeSeconds) {
        long sessionExpirationTimeInSeconds = -1;
        final String specifiedTimeInSeconds = System.getProperty(SESSION_EXPIRATION_TIME_PROPERTY);
        if (StringUtils.isNotBlank(specifiedTimeInSeconds)) {
            try {
                sessionExpirationTimeInSeconds = Long.parseLong(specifiedTimeInSeconds);
            } catch (final NumberFormatException e) {
                LOG.warn("Misconfigured session expiraton time value, using defaults", e);
            }
        }

        if (sessionExpirationTimeInSeconds <= 0) {
            sessionExpirationTimeInSeconds = defaultTimeSeconds;
        }

        return sessionExpirationTimeInSeconds;
    }

    /**
     * Detects the IDE case, reads and overrides the resource configuration, derives the mode and
     * then fills the resource locations for that mode. Properties shared by every mode are added
     * last.
     */
    @Override
    public WebappConfiguration createWebappWithStaticResources(final BundleLocator locator) {

        final WebappConfiguration webappConfiguration = new WebappConfiguration();
        final File bundleLocation = locator.getBundleLocation(Activator.getContext().getBundle());
        final boolean ide = isIde(bundleLocation);
        final Properties resourceConfiguration = readResourceConfiguration(ide);
        // Must run before isUiSource because any override forces the use-resource flag to true.
        overrideUiResources(resourceConfiguration);
        final boolean uiSource = isUiSource(resourceConfiguration);

        final WebappResourceMode mode = determineAppStartForm(ide, uiSource);
        setWebappMode(mode);
        switch (mode) {
        case IDE_APP_UI_BUILD:
            useUiBuildResources(webappConfiguration);
            break;
        case IDE_APP_UI_SOURCE:
        case BUILD_APP_UI_SOURCE:
            useUiSourceResources(webappConfiguration, resourceConfiguration);
            break;
        case BUILD_APP_UI_BUILD:
            final File webappFolder = extractBuildWebapp();
            configureBuildWebapp(webappConfiguration, webappFolder);
            // Makes getResource search the extracted folder, which is the same location the webapp
            // serves.
            setUiResources(webappFolder.getAbsolutePath());
            break;
        default:
            throw new UnsupportedOperationException(String.format("AppStartForm= %s not supported", mode));
        }

        // Needs a subconfigurator service bound through addWebappConfiguratorService before this
        // point.
        addCommonStartWebappProperties(webappConfiguration);

        return webappConfiguration;
    }

    /**
     * Tries each UI resource directory in order and opens the first existing file; the caller owns
     * the returned stream. Returns null when no directory has the file. Example in a source mode:
     * with locations ["/a","/b"] and an empty key the sub-path is "", so "/a/x.js" is tried first
     * and then "/b/x.js".
     */
    @Override
    public InputStream getResource(final String resourceName, final String secondaryLocationKey) {
        InputStream inputStream = null;

        String devOnlinePath = null;

        for (final String resPath : getUiResources()) {
            File f;

            if (getWebappMode() == WebappResourceMode.IDE_APP_UI_SOURCE
                    || getWebappMode() == WebappResourceMode.BUILD_APP_UI_SOURCE) {
                // The sub-path is resolved once, on the first location. An unmapped key throws
                // WebappConfigurationException before any file is tried.
                if (devOnlinePath == null) {
                    devOnlinePath = getDevOnlinePath(secondaryLocationKey);
                }

                f = new File(new File(resPath, devOnlinePath), resourceName);
            } else {
                f = new File(resPath, resourceName);
            }

            // If opening still fails, for example on a directory, the error is logged and the
            // search goes on with the next location.
            if (f.exists()) {
                try {
                    inputStream = new FileInputStream(f);
                    break;
                } catch (final FileNotFoundException e) {
                    LOG.error(e.getMessage(), e);
                }
            }
        }

        return inputStream;
    }

    /**
     * The subconfigurator's inactivity period is only the default; the system property takes
     * precedence when it is valid.
     */
    private void addCommonStartWebappProperties(final WebappConfiguration webappConfiguration) {
        final int maxInactivePeriod = getWebappConfiguratorService().getSessionMaxInactivePeriod();
        webappConfiguration.getWebappProperties().put("session max inactive time",
                getSessionExpirationTimeInSeconds(maxInactivePeriod));
        webappConfiguration.getWebappProperties().put("contextPath", "/");
    }

    private void configureBuildWebapp(final WebappConfiguration webappConfiguration, final File webappFolder) {
        webappConfiguration.setResourceLocations(new String[] { webappFolder.getAbsolutePath() });
    }

    /**
     * ide/uiSource: true/true gives IDE_APP_UI_SOURCE, false/true gives BUILD_APP_UI_SOURCE,
     * true/false gives IDE_APP_UI_BUILD and false/false gives BUILD_APP_UI_BUILD.
     */
    private WebappResourceMode determineAppStartForm(final boolean ide, final boolean uiSource) {
        WebappResourceMode mode;

        if (ide && uiSource) {
            mode = WebappResourceMode.IDE_APP_UI_SOURCE;
        } else if (!ide && uiSource) {
            mode = WebappResourceMode.BUILD_APP_UI_SOURCE;
        } else if (ide && !uiSource) {
            mode = WebappResourceMode.IDE_APP_UI_BUILD;
        } else {
            mode = WebappResourceMode.BUILD_APP_UI_BUILD;
        }

        return mode;
    }

    /**
     * Unpacks the bundled webapp zip into "webapp-temp/" in the bundle's data area and returns
     * that folder.
     */
    private File extractBuildWebapp() {
        if (LOG.isDebugEnabled()) {
            LOG.debug("extract webapp started");
        }
        final File dir = Activator.getContext().getDataFile("webapp-temp/");
        // Extraction happens only when the folder does not yet exist. An existing folder is reused
        // unchanged, even if the bundle's zip differs.
        if (!dir.isDirectory()) {
            if (LOG.isInfoEnabled()) {
                LOG.info("webapp extraction needed");
            }
            dir.mkdirs();

            try {
                final List<File> zipFiles = ResourceUtils.getInstance().getFiles(Activator.getContext().getBundle(),
                        "webapp", "*.zip");

                // With several zips only the first is unpacked. With none, get(0) throws and the
                // catch below removes the folder.
                if (zipFiles.size() > 1) {
                    LOG.error("one webapp zip is expected. Extracting only the first one.");
                }

                new FileZipper().unzip(zipFiles.get(0), dir);

                // Static resources are copied separately from the webapp zip
                final File staticResourcesDir = new File(dir.getAbsolutePath() + STATIC_FOLDER);
                staticResourcesDir.mkdirs();
                // Each file found under "webapp/static" is copied flat into the static folder. A
                // null list copies nothing.
                final List<File> staticResources = ResourceUtils.getInstance()
                        .getFiles(Activator.getContext().getBundle(), "webapp/static", "*");
                if (staticResources != null) {
                    for (final File file : staticResources) {
                        FileUtils.copyFileToDirectory(file, staticResourcesDir);
                    }
                }
                if (LOG.isInfoEnabled()) {
                    LOG.info("webapp extraction done");
                }
                // A failed delete of the zip file is only logged and does not undo the extraction.
                final boolean deleted = org.brarimex.editor.commons.utils.FileUtils
                        .deleteFile(zipFiles.get(0).getAbsolutePath());
                if (!deleted) {
                    LOG.error(DELETE_FILE_FAILED);
                }
            } catch (final Exception e) {
                LOG.error(e.getMessage(), e);
                // Removes the extraction directory and its contents so the next start tries again.
                FileUtils.deleteQuietly(dir);
            }
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("extract webapp finished");
        }
        // The folder is returned even after a failed extraction, when it may no longer exist.
        return dir;
    }

    /**
     * Splits the configuration into existing source directories and secondary sub-paths and passes
     * them back through the holders. A null configuration leaves both holders unset. Keys come
     * from Properties enumeration, so the directory order, and therefore the search order, need
     * not follow the file.
     */
    private void extractConfiguration(final Properties resourceConfiguration,
            final ObjectHolder<String[]> devResourcesHolder,
            final ObjectHolder<Map<String, String>> devOnlinePathsHolder) {
        if (resourceConfiguration != null) {
            final Enumeration<Object> it = resourceConfiguration.keys();
            final List<String> devResources = new ArrayList<String>();
            final Map<String, String> devOnlinePaths = new HashMap<String, String>();
            while (it.hasMoreElements()) {
                final Object key = it.nextElement();
                final String configurationKey = key.toString();
                if (configurationKey.startsWith(PREFIX_KEY_UI_RESOURCES)) {
                    final Object value = resourceConfiguration.get(key);
                    final String configurationValue = value.toString();
                    // Paths that are not existing directories are warned about in a large console
                    // log and skipped, so they never reach the search list.
                    if (new File(configurationValue).isDirectory()) {
                        devResources.add(configurationValue);
                    } else {
                        if (LOG.isWarnEnabled()) {
                            LOG.warn(ConsoleUtils.consoleBigLog("Bad resource location: " + configurationValue));
                        }
                    }
                } else if (configurationKey.startsWith(PREFIX_KEY_SECONDARY_LOCATION)) {
                    final Object value = resourceConfiguration.get(key);
                    final String stringValue = value.toString();
                    devOnlinePaths.put(configurationKey, stringValue);
                }
            }

            final String[] strArr = new String[devResources.size()];
            devResources.toArray(strArr);

            devResourcesHolder.setObject(strArr);
            devOnlinePathsHolder.setObject(devOnlinePaths);
        }
    }

    /**
     * An empty or null key gives "", which means the resource lies directly under each location.
     * In source modes the key must map to a non-empty sub-path, or the method logs and throws. In
     * other modes it returns null.
     */
    private String getDevOnlinePath(final String secondaryLocationKey) {
        String devOnlinePath = null;
        if (StringUtils.isEmpty(secondaryLocationKey)) {
            devOnlinePath = "";
        } else if (getWebappMode() == WebappResourceMode.IDE_APP_UI_SOURCE
                || getWebappMode() == WebappResourceMode.BUILD_APP_UI_SOURCE) {
            devOnlinePath = getDevOnlinePaths().get(secondaryLocationKey);

            if (StringUtils.isEmpty(devOnlinePath)) {
                final String message = String.format("No configuation found for %s. Check %s", secondaryLocationKey,
                        INTERNAL_CONFIG_FILE);
                LOG.error(ConsoleUtils.consoleBigLog(message));
                throw new WebappConfigurationException(message);
            }
        }
        return devOnlinePath;
    }

    private Map<String, String> getDevOnlinePaths() {
        return _devOnlinePaths;
    }

    private String[] getUiResources() {
        return _uiResources;
    }

    /**
     * Synchronized together with the setter so that reads see the service most recently bound or
     * unbound.
     */
    private synchronized WebappSubconfiguratorService getWebappConfiguratorService() {
        return _webappConfiguratorService;
    }

    private WebappResourceMode getWebappMode() {
        return _webappMode;
    }

    private boolean isIde(final File bundleLocation) {
        return bundleLocation.isDirectory();
    }

    /**
     * A null value or anything other than "true" (any case) yields false.
     */
    private boolean isUiSource(final Properties resourceConfiguration) {
        final String useDevResources = resourceConfiguration.getProperty(USE_DEV_RES_KEY);
        return Boolean.toString(true).equalsIgnoreCase(useDevResources);
    }

    /**
     * Example: "org.brarimex.editor.web.resource.a=/ui;secondary.location.key.x=sub" sets the flag
     * and adds both entries. Pairs that do not split into exactly two parts, such as "a" or
     * "a=b=c", are ignored. Even an empty property value still sets the flag.
     */
    private void overrideUiResources(final Properties resourceConfiguration) {
        final String overrideUiResources = System.getProperty(OVERRIDE_UI_RESOURCES_PROPERTY_KEY);
        if (overrideUiResources != null) {
            resourceConfiguration.put(USE_DEV_RES_KEY, Boolean.toString(true));
            final String[] uiResourcesConfigPairs = overrideUiResources.split(";");
            for (final String uiResourcesConfigPair : uiResourcesConfigPairs) {
                final String[] configPair = uiResourcesConfigPair.split("=");
                if (configPair.length == 2) {
                    final String uiResourcesKey = configPair[0];
                    final String uiResourcesValue = configPair[1];
                    resourceConfiguration.put(uiResourcesKey, uiResourcesValue);
                }
            }
        }
    }

    /**
     * A load failure is logged and the returned properties may be empty or partly filled.
     */
    private Properties parseProperties(final InputStream is) {
        final Properties resourceConfiguration = new Properties();
        try {
            resourceConfiguration.load(is);
        } catch (final IOException e) {
            LOG.error(e.getMessage(), e);
        }
        return resourceConfiguration;
    }

    /**
     * Looks non-recursively at the bundle root for the "target/unpacked/" entry and converts the
     * first match to a file path.
     */
    private String provideBuildUiResourcePath() {
        final URL entry = Activator.getContext().getBundle().findEntries("/", "target/unpacked/", false)
                .nextElement();
        return UrlConverterUtil.convertUrlToPath(entry);
    }

    /**
     * Returns empty properties when the system property is unset or empty, or when the file cannot
     * be found.
     */
    private Properties readExternalConfig() {
        InputStream is = null;
        Properties resourceConfiguration = new Properties();
        try {
            final String externalDevConfigPath = System.getProperty(EXTERNAL_CONFIG_PROPERTY_KEY);
            if (!StringUtils.isEmpty(externalDevConfigPath)) {
                is = new FileInputStream(externalDevConfigPath);
                resourceConfiguration = parseProperties(is);
            }
        } catch (final FileNotFoundException e) {
            LOG.error(e.getMessage(), e);
        }
        return resourceConfiguration;
    }

    private Properties readInternalConfig() {
        final InputStream is = ResourceUtils.getInstance().getInputStream(Activator.getContext().getBundle(),
                INTERNAL_CONFIG_DIR, INTERNAL_CONFIG_FILE);
        return parseProperties(is);
    }

    private Properties readResourceConfiguration(final boolean ide) {
        Properties resourceConfiguration = null;
        if (ide) {
            resourceConfiguration = readInternalConfig();
        } else {
            resourceConfiguration = readExternalConfig();
        }
        return resourceConfiguration;
    }

    private void setDevOnlinePaths(final Map<String, String> devOnlinePaths) {
        _devOnlinePaths = devOnlinePaths;
    }

    private void setUiResources(final String... uiResources) {
        _uiResources = uiResources;
    }

    private synchronized void setWebappConfiguratorService(
            final WebappSubconfiguratorService webappConfiguratorService) {
        _webappConfiguratorService = webappConfiguratorService;
    }

    private void setWebappMode(final WebappResourceMode webappMode) {
        _webappMode = webappMode;
    }

    /**
     * Uses the single unpacked build path. No secondary paths are set, because this mode never
     * looks them up.
     */
    private void useUiBuildResources(final WebappConfiguration webappConfiguration) {
        final String resourcePath = provideBuildUiResourcePath();
        final String[] devResources = new String[] { resourcePath };

        setUiResources(devResources);
        webappConfiguration.setResourceLocations(devResources);
    }

    /**
     * Throws WebappConfigurationException when no configured directory exists, so a source mode
     * never starts without any location to search.
     */
    private void useUiSourceResources(final WebappConfiguration webappConfiguration,
            final Properties resourceConfiguration) {
        final ObjectHolder<String[]> devResourcesHolder = new ObjectHolder<String[]>();
        final ObjectHolder<Map<String, String>> devOnlinePathsHolder = new ObjectHolder<Map<String, String>>();

        extractConfiguration(resourceConfiguration, devResourcesHolder, devOnlinePathsHolder);

        final String[] devResources = devResourcesHolder.getObject();

        if (devResources == null || devResources.length == 0) {
            final String message = "No configuation found. Check " + INTERNAL_CONFIG_FILE;
            LOG.error(ConsoleUtils.consoleBigLog(message));
            throw new WebappConfigurationException(message);
        }

        setUiResources(devResources);
        setDevOnlinePaths(devOnlinePathsHolder.getObject());

        webappConfiguration.setResourceLocations(devResources);
    }

    protected void addWebappConfiguratorService(final WebappSubconfiguratorService service) {
        setWebappConfiguratorService(service);
    }

    /**
     * Clears the field only when the departing service is the one currently bound. Removing any
     * other service leaves the binding as it is.
     */
    protected void removeWebappConfiguratorService(final WebappSubconfiguratorService service) {
        if (service.equals(getWebappConfiguratorService())) {
            setWebappConfiguratorService(null);
        }
    }
}
