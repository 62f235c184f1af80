/*
 * Supplies per-locale punctuation marks for smart punctuation. activate starts a background thread
 * that reads one properties file per locale from the bundle's punctuation directory and turns each
 * into a PunctuationConfiguration keyed by the file's base name. It then loads the locale
 * replacement table, and providePunctuationMarks waits on the shared synchronizer before reading
 * either. A lookup returns null for locales excluded from smart quotes; otherwise it returns the
 * cached configuration, or falls back to a loosely matched replacement locale's configuration or
 * an empty one, caching the result under the requested code. Lookups depend on activate having
 * run, since only the loader thread counts the synchronizer down.
 */
package org.brarimex.editor.xliff.punctuations;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.commons.locale.replacements.LocaleReplacementsReader;
import org.brarimex.editor.commons.thread.load.ActivationSynchronizer;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.osgi.ResourceUtils;
import org.brarimex.editor.xliff.activator.Activator;
import org.brarimex.editor.xliff.services.punctuations.PunctuationConfiguration;
import org.brarimex.editor.xliff.services.punctuations.PunctuationMarkService;
import org.brarimex.foundation.locale.Locale;
import org.osgi.framework.Bundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PunctuationMarkServiceImpl
        implements
        PunctuationMarkService {

    private static final Logger LOG = LoggerFactory
            .getLogger(PunctuationMarkServiceImpl.class);

    /**
     * Bundle-relative directory scanned by loadPunctuation; each file in it must be named after a
     * locale code, e.g. de-DE.properties, or it is dropped.
     */
    protected final static String PUNCTUATIONS_DIRECTORY = "resources/punctuationMarks";
    /**
     * Bundle resource given to the locale replacement reader after the punctuation files load; it
     * feeds both the fallback lookup and the exclusion check.
     */
    protected static final String SMART_PUNCTUATIONS_LOCALE_REPLACEMENTS = "smartPunctuationsLocaleReplacements.properties";
    /**
     * Locale codes for which providePunctuationMarks returns null, compared ignoring case against
     * the requested code and against its loose replacement.
     */
    protected static final List<String> NON_APPLICABLE_LOCALES = new ArrayList<String>();

    static {
        NON_APPLICABLE_LOCALES.add("he-IL");
    }

    private final ActivationSynchronizer _activationSynchronizer;

    private final LocaleReplacementsReader _localeReplacementReader;

    /**
     * Cache from locale code to configuration, filled in bulk by the loader thread and extended
     * lazily on misses, so several codes can map to the same instance.
     */
    private final Map<String, PunctuationConfiguration> _localesPunctuationConfiguration;

    /**
     * Lock for the miss path of loadAppropriatePunctuationConfiguration, so two callers missing
     * the same code store a single entry.
     */
    private final Object _sync = new Object();

    public PunctuationMarkServiceImpl() {
        this(new HashMap<String, PunctuationConfiguration>(), null);
    }

    /**
     * Lets a caller supply a preset map and reader; a null reader is replaced by a new one, while
     * the map is used as given and receives the loaded entries through putAll.
     */
    protected PunctuationMarkServiceImpl(Map<String, PunctuationConfiguration> localesPunctuationConfiguration,
            LocaleReplacementsReader localeReplacementReader) {
        this._localesPunctuationConfiguration = localesPunctuationConfiguration;
        this._localeReplacementReader = localeReplacementReader == null
                ? new LocaleReplacementsReader()
                : localeReplacementReader;
        this._activationSynchronizer = new ActivationSynchronizer();
    }

    @Override
    public PunctuationConfiguration providePunctuationMarks(Locale locale) {
        // Called before any map read so that lookups run only after the loader thread's countDown,
        // that is, after loading has finished or failed.
        this.getActivationSynchronizer().await();

        String localeCode = locale.getCode();
        PunctuationConfiguration punctuationConfiguration;

        if (areSmartQuotesApplicable(localeCode)) {
            punctuationConfiguration = loadAppropriatePunctuationConfiguration(localeCode);
        } else {
            punctuationConfiguration = null;
        }

        return punctuationConfiguration;
    }

    /**
     * Returns false as soon as the code, or its loose replacement, equals an excluded locale
     * ignoring case: he-il and HE-IL are excluded directly, and a code the reader maps to he-IL is
     * excluded through the replacement. A null replacement never matches, since equalsIgnoreCase
     * returns false for null.
     */
    private boolean areSmartQuotesApplicable(String localeCode) {
        boolean applicableSmartQuotes = true;

        for (String nonApplicableLocale : NON_APPLICABLE_LOCALES) {
            if (nonApplicableLocale.equalsIgnoreCase(localeCode)) {
                applicableSmartQuotes = false;
            } else {
                boolean findLooseMatch = true;
                String localeReplacement = getLocaleReplacementReader().getLocaleReplacement(localeCode, findLooseMatch);
                if (nonApplicableLocale.equalsIgnoreCase(localeReplacement)) {
                    applicableSmartQuotes = false;
                }
            }

            if (!applicableSmartQuotes) {
                break;
            }
        }

        return applicableSmartQuotes;
    }

    private ActivationSynchronizer getActivationSynchronizer() {
        return this._activationSynchronizer;
    }

    private LocaleReplacementsReader getLocaleReplacementReader() {
        return this._localeReplacementReader;
    }

    private Map<String, PunctuationConfiguration> getLocalesPunctuationConfiguration() {
        return this._localesPunctuationConfiguration;
    }

    /**
     * Runs on the loader thread. Failures are logged, not rethrown; if loadPunctuation throws,
     * putAll and the replacement load are both skipped, leaving the cache without file entries.
     */
    private void initializePunctuationConfigurationsAndLocaleReplacements() {
        Bundle bundle = Activator.getContext().getBundle();
        try {
            this.getLocalesPunctuationConfiguration().putAll(loadPunctuation());
            this.getLocaleReplacementReader()
                    .loadLocaleReplacements(bundle, SMART_PUNCTUATIONS_LOCALE_REPLACEMENTS);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        } finally {
            // Signalled in finally so that callers waiting in providePunctuationMarks are released
            // even when loading throws.
            this.getActivationSynchronizer().countDown();
        }
    }

    /**
     * Double-checked lookup: the second read under _sync keeps an entry that another caller stored
     * in the meantime. On a miss, e.g. fr-CA with no file of its own, the loose replacement is
     * looked up; if it yields fr-FR, that configuration object is also cached under fr-CA. If the
     * replacement has no entry either, a new empty PunctuationConfiguration is cached, so later
     * calls for that code hit the cache.
     */
    private PunctuationConfiguration loadAppropriatePunctuationConfiguration(String localeCode) {
        PunctuationConfiguration punctuationConfiguration = provideLocalePunctuationConfiguration(localeCode);

        if (punctuationConfiguration == null) {
            synchronized (_sync) {
                punctuationConfiguration = provideLocalePunctuationConfiguration(localeCode);

                if (punctuationConfiguration == null) {
                    String suggestedLocaleReplacement = provideSuggestedLocaleReplacement(localeCode);
                    punctuationConfiguration = this.getLocalesPunctuationConfiguration()
                            .get(suggestedLocaleReplacement);
                    if (punctuationConfiguration == null) {
                        punctuationConfiguration = new PunctuationConfiguration();
                    }
                    this.getLocalesPunctuationConfiguration().put(localeCode, punctuationConfiguration);
                }
            }
        }

        return punctuationConfiguration;
    }

    private Properties loadProperties(File propertiesFile) {
        Properties properties = new Properties();

        try (InputStream inputStream = new FileInputStream(propertiesFile);) {
            properties.load(inputStream);
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
        }

        return properties;
    }

    private Map<String, PunctuationConfiguration> loadPunctuation() {
        Map<String, PunctuationConfiguration> localesPunctuationConfiguration = new HashMap<String, PunctuationConfiguration>();
        Bundle bundle = Activator.getContext().getBundle();
        List<File> files = ResourceUtils.getInstance().getFiles(bundle, PUNCTUATIONS_DIRECTORY, null);
        // A null file list leaves the result empty, so lookups end in empty configurations unless
        // the map was preloaded.
        if (files != null) {
            for (File file : files) {
                Properties properties = loadProperties(file);

                Set<String> punctuationFields = properties.stringPropertyNames();
                PunctuationConfiguration punctuationConfig = new PunctuationConfiguration();

                for (String punctuationField : punctuationFields) {
                    String loadedMark = properties.getProperty(punctuationField);

                    // Blank values are skipped, so a key with an empty value leaves that mark at
                    // the configuration's default instead of setting it to an empty string.
                    if (StringUtils.isNotEmpty(loadedMark)) {
                        preparePunctuationConfiguration(punctuationConfig, punctuationField, loadedMark);
                    }
                }

                // The locale is derived only after parsing, so a file with an invalid name is read
                // and then dropped.
                String localeCode = requireLocaleFromFilename(file.getName());
                if (localeCode != null) {
                    localesPunctuationConfiguration.put(localeCode, punctuationConfig);
                }
            }
        }
        return localesPunctuationConfiguration;
    }

    /**
     * Maps one property key to its setter; any key not equal to a PunctuationMarkFields constant,
     * including one in different letter case, is logged and ignored while the rest of the file
     * still loads.
     */
    private void preparePunctuationConfiguration(PunctuationConfiguration punctuationConfig, String field, String value) {
        switch (field) {
        case PunctuationMarkFields.DOUBLE_OPENING_QUOTE_FIELD:
            punctuationConfig.setDoubleOpeningQuote(value);
            break;
        case PunctuationMarkFields.DOUBLE_CLOSING_QUOTE_FIELD:
            punctuationConfig.setDoubleClosingQuote(value);
            break;
        case PunctuationMarkFields.SINGLE_OPENING_QUOTE_FIELD:
            punctuationConfig.setSingleOpeningQuote(value);
            break;
        case PunctuationMarkFields.SINGLE_CLOSING_QUOTE_FIELD:
            punctuationConfig.setSingleClosingQuote(value);
            break;
        case PunctuationMarkFields.FULL_STOP_FIELD:
            punctuationConfig.setFullStop(value);
            break;
        case PunctuationMarkFields.COMMA_FIELD:
            punctuationConfig.setComma(value);
            break;
        case PunctuationMarkFields.EXCLAMATION_FIELD:
            punctuationConfig.setExclamation(value);
            break;
        case PunctuationMarkFields.EXCLAMATION_WS_FIELD:
            punctuationConfig.setExclamationWS(value);
            break;
        case PunctuationMarkFields.QUESTION_FIELD:
            punctuationConfig.setQuestion(value);
            break;
        case PunctuationMarkFields.QUESTION_WS_FIELD:
            punctuationConfig.setQuestionWS(value);
            break;
        case PunctuationMarkFields.ELLIPSIS_FIELD:
            punctuationConfig.setEllipsis(value);
            break;
        case PunctuationMarkFields.COLON_FIELD:
            punctuationConfig.setColon(value);
            break;
        case PunctuationMarkFields.SEMICOLON_FIELD:
            punctuationConfig.setSemicolon(value);
            break;
        case PunctuationMarkFields.DASH_FIELD:
            punctuationConfig.setDash(value);
            break;
        case PunctuationMarkFields.HYPHEN_FIELD:
            punctuationConfig.setHyphen(value);
            break;
        case PunctuationMarkFields.SLASH_FIELD:
            punctuationConfig.setSlash(value);
            break;
        case PunctuationMarkFields.PERCENTAGE_FIELD:
            punctuationConfig.setPercentage(value);
            break;
        case PunctuationMarkFields.DOLLAR_FIELD:
            punctuationConfig.setDollar(value);
            break;
        case PunctuationMarkFields.HASHTAG_FIELD:
            punctuationConfig.setHashtag(value);
            break;
        case PunctuationMarkFields.EURO_FIELD:
            punctuationConfig.setEuro(value);
            break;
        default:
            LOG.error(String.format("Field %s can't be loaded for smartPunctuation.", field));
            break;
        }
    }

    private PunctuationConfiguration provideLocalePunctuationConfiguration(String localeCode) {
        return this.getLocalesPunctuationConfiguration().get(localeCode);
    }

    private String provideSuggestedLocaleReplacement(String localeCode) {
        boolean findLooseMatch = true;
        return this.getLocaleReplacementReader().getLocaleReplacement(localeCode, findLooseMatch);
    }

    private String requireLocaleFromFilename(String filename) {
        String localeCode = null;

        // getBaseName drops both directory and extension: punctuationMarks/de-DE.properties gives
        // de-DE.
        String localeFromFilename = FilenameUtils.getBaseName(filename);

        if (Locale.checkLocale(localeFromFilename)) {
            localeCode = localeFromFilename;
        } else {
            LOG.error("Invalid locale code from filename {}", filename);
        }

        return localeCode;
    }

    /**
     * Starts the loader on its own named thread so activation returns at once; lookups made before
     * it finishes wait in providePunctuationMarks.
     */
    protected void activate() {
        new Thread(
                this::initializePunctuationConfigurationsAndLocaleReplacements,
                "Punctuation Configurations Reader and Locale Replacements Loader")
                        .start();
    }

}
