/*
 * Sets up Log4j2 when the bundle starts, then reports where the rolling log files live. The
 * configuration comes from the path in a system property or, when that is empty, from the first
 * log4j2.xml under /resources in the bundle. In the default case it first copies the rolling-file
 * settings from the bundle's rollingfile.properties into system properties, so they are in place
 * before Log4j2 is initialized. After initialization, per-logger levels from prefixed system
 * properties override the configured ones. One lazily created instance is shared through
 * getInstance.
 */
package org.brarimex.editor.log;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Properties;
import java.util.stream.Collectors;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.Appender;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.appender.RollingFileAppender;
import org.apache.logging.log4j.core.config.Configurator;
import org.apache.logging.log4j.core.impl.Log4jContextFactory;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.log.jmx.LoggerLevelChanger;
import org.brarimex.editor.osgi.ResourceUtils;
import org.osgi.framework.Bundle;

public class LogConfigurator {

    /**
     * A non-empty value is used directly as the Log4j2 configuration location, and the bundle's
     * default files are skipped.
     */
    public static final String APP_LOG_CONFIGURATION_PATH = "gs4tr.log.configuration.path";

    /**
     * Matches the current file and numbered backups; "full.log", "full.log.2" and "full.log2" all
     * match.
     */
    public static final String PATTERN_MATCHER_LOG_FILES = "^(full.log)(\\.?\\d+)?$";

    private static final String APP_LOG_FILE_CONFIG_LOCATION_SYSTEM_PROPERTY = "log4j2.configurationFile";

    /**
     * The rest of such a property name is taken as a logger name, and the property's value is
     * taken as a level name.
     */
    private static final String APP_LOG_LEVEL_SYSTEM_PROPERTY_PREFIX = "org.brarimex.logger.";

    /**
     * These three keys are read from rollingfile.properties and republished as system properties
     * under the same names.
     */
    private static final String APP_ROLLINGFILE_LOG_FILE_PROPERTY = "gs4tr.rollingfile.log.file";

    private static final String APP_ROLLINGFILE_MAX_BACKUP_INDEX_PROPERTY = "gs4tr.rollingfile.max.backup.index";

    private static final String APP_ROLLINGFILE_MAX_LOG_FILE_SIZE_PROPERTY = "gs4tr.rollingfile.max.log.file.size";

    /**
     * Created on the first getInstance call and returned unchanged afterwards.
     */
    private static LogConfigurator instance = null;

    private LogConfigurator() {
    }

    public static LogConfigurator getInstance() {
        if (instance == null) {
            instance = new LogConfigurator();
        }

        return instance;
    }

    /**
     * Order matters here: the rolling properties are set before initialize, and logger levels are
     * applied after it, so the system-property levels override those in the file.
     */
    public void configure(Bundle bundle) {
        String appLogConfigurationPath = System.getProperty(APP_LOG_CONFIGURATION_PATH);

        // loads default config only if system property value is empty
        if (StringUtils.isEmpty(appLogConfigurationPath)) {
            // applies Rollingfile System Properties from rollingfile.properties
            applyRollingfileSystemProperties(bundle);

            // getting config file from the bundle resources
            List<URL> entries = ResourceUtils.getInstance().findSortedEntries(bundle,
                                                                              "/resources",
                                                                              "log4j2.xml");
            // At least one matching log4j2.xml must exist, because get(0) on an empty list throws.
            // The first of the sorted matches is used.
            appLogConfigurationPath = entries.get(0).toString();
        }

        // Point Log4j2 at the chosen config file.
        System.setProperty(APP_LOG_FILE_CONFIG_LOCATION_SYSTEM_PROPERTY, appLogConfigurationPath);

        // Installs the Log4j core factory, so later LogManager.getContext calls return core
        // LoggerContext objects, which provideLogLocationInternal casts to.
        LogManager.setFactory(new Log4jContextFactory());

        // Reconfigure Log4j2 with the new config file.
        Configurator.initialize(null,
                                appLogConfigurationPath);

        // Change Loggers Level based on org.brarimex.logger. System Properties.
        changeLoggerLevelLoadingSystemProperties();
    }

    public void init() {
    }

    /**
     * Lists the files in the log directory whose names match PATTERN_MATCHER_LOG_FILES. The result
     * is empty when the directory does not exist.
     */
    public List<File> provideLogFiles() {
        String logLocation = provideLogLocationInternal();
        File logDir = new File(logLocation);

        File[] logFiles = null;
        if (logDir.exists()) {
            FilenameFilter filenameFilter = (dir, name) -> name.matches(PATTERN_MATCHER_LOG_FILES);
            logFiles = logDir.listFiles(filenameFilter);
        }
        // listFiles returns null on an I/O error, so that case also yields an empty list. The
        // Arrays.asList result is fixed-size.
        return logFiles != null ? Arrays.asList(logFiles) : new ArrayList<File>();
    }

    public String provideLogLocation() {
        return provideLogLocationInternal();
    }

    /**
     * Uses the first sorted rollingfile.properties. All three keys must be present in it, because
     * a missing key yields null here.
     */
    private void applyRollingfileSystemProperties(Bundle bundle) {
        Properties rollingFileProperties = new Properties();
        List<URL> roolingFileEntries = ResourceUtils.getInstance()
                                                    .findSortedEntries(bundle, "/resources", "rollingfile.properties");
        try (InputStream is = roolingFileEntries.get(0).openStream()) {
            rollingFileProperties.load(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Only the literal "${sys:user.home}" is replaced. For example,
        // "${sys:user.home}/logs/full.log" becomes "/home/u/logs/full.log" when user.home is
        // "/home/u".
        String file = rollingFileProperties.getProperty(APP_ROLLINGFILE_LOG_FILE_PROPERTY).replace("${sys:user.home}",
                                                                                                   System.getProperty("user.home"));
        System.setProperty(APP_ROLLINGFILE_LOG_FILE_PROPERTY, file);
        System.setProperty(APP_ROLLINGFILE_MAX_LOG_FILE_SIZE_PROPERTY,
                           rollingFileProperties.getProperty(APP_ROLLINGFILE_MAX_LOG_FILE_SIZE_PROPERTY));
        System.setProperty(APP_ROLLINGFILE_MAX_BACKUP_INDEX_PROPERTY,
                           rollingFileProperties.getProperty(APP_ROLLINGFILE_MAX_BACKUP_INDEX_PROPERTY));
    }

    private void changeLoggerLevelLoadingSystemProperties() {
        LoggerLevelChanger loggerLevelChanger = new LoggerLevelChanger();
        Properties systemProperties = System.getProperties();
        // Keeps properties named "org.brarimex.logger.<loggerName>"; the value is the level name,
        // e.g. org.brarimex.logger.org.gs4tr.editor=DEBUG sets logger "org.brarimex.editor" to DEBUG.
        Map<String, String> loggerLevelPropertiesMap = systemProperties.entrySet().stream().filter(
                e -> e.getKey().toString().startsWith(APP_LOG_LEVEL_SYSTEM_PROPERTY_PREFIX)).collect(Collectors.toMap(
                        e -> (String) e.getKey(), e -> (String) e.getValue()));
        for (Entry<String, String> entry : loggerLevelPropertiesMap.entrySet()) {
            // Because every key starts with the prefix, only that leading prefix is removed. For
            // example, "org.brarimex.logger.com.acme=WARN" sets logger "com.acme" to WARN.
            String loggerClass = entry.getKey().replaceFirst(APP_LOG_LEVEL_SYSTEM_PROPERTY_PREFIX, "");
            String loggerLevel = entry.getValue();
            loggerLevelChanger.changeLoggingLevel(loggerClass, loggerLevel);
        }

    }

    /**
     * Returns the parent directory of the first RollingFileAppender met while iterating the
     * current configuration's appenders, or an empty string when there is none.
     */
    private String provideLogLocationInternal() {
        String logFileLocation = "";

        LoggerContext logContext = (LoggerContext) LogManager.getContext(false);
        Map<String, Appender> configAppenders = logContext.getConfiguration().getAppenders();
        Collection<Appender> appenders = configAppenders.values();
        for (final Appender appender : appenders) {
            if (appender instanceof RollingFileAppender) {
                final RollingFileAppender fileAppender = (RollingFileAppender) appender;
                File log4jFile = new File(fileAppender.getFileName());
                logFileLocation = log4jFile.getParent();
                break;
            }
        }
        return logFileLocation;
    }
}
