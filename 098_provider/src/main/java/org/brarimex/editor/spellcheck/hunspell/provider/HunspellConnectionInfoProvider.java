/*
 * Resolves a locale code to a local Hunspell dictionary and wraps its location in a connection
 * info for the spellcheck service. activate() starts a background thread that loads locale
 * replacements from the bundle and then counts down the shared ActivationSynchronizer, which
 * provideSpellCheckConnectionInfo awaits before it does any work. A lookup searches the bundle for
 * entries matching the locale, falls back to a replacement locale under a lock, copies the entries
 * found into the bundle's data area, and returns a hunspell-protocol path to the copy. Invalid
 * locales and lookups that yield no path both end in a SpellcheckProviderException carrying the
 * same formatted message.
 */
package org.brarimex.editor.spellcheck.hunspell.provider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.commons.locale.replacements.LocaleReplacementsReader;
import org.brarimex.editor.commons.thread.load.ActivationSynchronizer;
import org.brarimex.editor.configuration.services.StorePathUtil;
import org.brarimex.editor.osgi.ResourceUtils;
import org.brarimex.editor.spellcheck.hunspell.activator.Activator;
import org.brarimex.editor.spellcheck.services.SpellCheckProvider;
import org.brarimex.editor.spellcheck.services.SpellcheckProviderException;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.spellcheck.SpellCheckConnectionInfo;
import org.brarimex.tm3.spellcheck.hunspell.HunspellSpellCheckConnectionInfo;
import org.brarimex.tm3.spellcheck.model.SpellCheckUrlProtocol;
import org.osgi.framework.Bundle;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Spellcheck provider implementation for local Hunspell dictionaries, included
 * by default in Editor. Provides {@link HunspellSpellCheckConnectionInfo}
 */
public class HunspellConnectionInfoProvider implements SpellCheckProvider {

    /**
     * The name of the properties file
     */
    public static final String                HUNSPELL_DICTONARY_LOCALE_REPLACEMENTS = "hunspellDictionaryLocaleReplacements.properties"; //$NON-NLS-1$

    /**
     * ID of the SpellCheckProvider. It should be unique across all different
     * implementations of SpellcheckProvider
     */
    private static final String               HUNSPELL_ID                            = "hunspell";                                             //$NON-NLS-1$

    /**
     * Name of the SpellcheckProvider. Just a constant name (not translated string).
     */
    private static final String               HUNSPELL_NAME                          = "Hunspell";                                             //$NON-NLS-1$

    private static final Logger               LOG                                    = LoggerFactory.getLogger(HunspellConnectionInfoProvider.class);

    /**
     * Used as a format string whose only argument is the locale code; see provideErrorMessage.
     */
    protected static final String             LANGUAGE_NOT_SUPPORTED                 = Messages.getString("HunspellConnectionInfoProvider.0");                                                                                //$NON-NLS-1$

    protected static final String             SOLUTION                               = Messages.getString("HunspellConnectionInfoProvider.1");                                                                                //$NON-NLS-1$

    private final ActivationSynchronizer      _activationSynchronizer;

    private final LocaleReplacementsReader    _localeReplacementReader;

    private final ResourceUtils               _resourceUtilsInstance;

    /**
     * Lock held around the fallback lookup in loadAppropriateDictionary, so only one thread at a
     * time resolves a replacement locale.
     */
    private final Object                      _sync                                  = new Object();

    public HunspellConnectionInfoProvider() {
        this(null, null);
    }

    protected HunspellConnectionInfoProvider(LocaleReplacementsReader localeReplacementReader) {
        this(localeReplacementReader, null);
    }

    /**
     * Null arguments are replaced by defaults, so subclasses can inject only the collaborator they
     * need; each instance gets its own synchronizer.
     */
    protected HunspellConnectionInfoProvider(LocaleReplacementsReader localeReplacementReader,
            ResourceUtils resourceUtilsInstance) {
        _localeReplacementReader = ( localeReplacementReader == null ) ? new LocaleReplacementsReader()
                : localeReplacementReader;

        _resourceUtilsInstance = resourceUtilsInstance == null ? ResourceUtils.getInstance() : resourceUtilsInstance;

        _activationSynchronizer = new ActivationSynchronizer();
    }

    @Override
    public String getId() {
        return HUNSPELL_ID;
    }

    @Override
    public String getName() {
        return HUNSPELL_NAME;
    }

    @Override
    public int getPriority() {
        return 2;
    }

    @Override
    public SpellCheckConnectionInfo provideSpellCheckConnectionInfo(String localeCode)
            throws SpellcheckProviderException {

        // Blocks until the replacement loader started by activate() has counted down, so
        // replacements are loaded or have failed before any lookup.
        getActivationSynchronizer().await();

        // Invalid codes are rejected before any bundle search or file copying.
        if (!Locale.checkLocale(localeCode)) {
            throw new SpellcheckProviderException(provideErrorMessage(localeCode));
        }

        String hunspellDictionaryUrl = null;
        // An IOException while copying is only logged; the URL then stays null and the caller gets
        // the same not-supported exception as for a missing dictionary.
        try {
            hunspellDictionaryUrl = loadAppropriateDictionary(localeCode);
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
        }

        if (hunspellDictionaryUrl == null) {
            throw new SpellcheckProviderException(provideErrorMessage(localeCode));
        }

        return new HunspellSpellCheckConnectionInfo(hunspellDictionaryUrl);
    }

    private ActivationSynchronizer getActivationSynchronizer() {
        return _activationSynchronizer;
    }

    private LocaleReplacementsReader getLocaleReplacementReader() {
        return _localeReplacementReader;
    }

    private ResourceUtils getResourceUtilsInstance() {
        return _resourceUtilsInstance;
    }

    /**
     * Runs on the loader thread; countDown sits in finally so waiting callers are released even
     * when loading throws, leaving no replacements to fall back on.
     */
    private void initializeLocaleReplacements() {
        Bundle bundle = Activator.getContext().getBundle();
        try {
            getLocaleReplacementReader().loadLocaleReplacements(bundle, HUNSPELL_DICTONARY_LOCALE_REPLACEMENTS);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        } finally {
            getActivationSynchronizer().countDown();
        }
    }

    private String loadAppropriateDictionary(String localeCode) throws IOException {
        String hunspellDictionaryUrl = null;

        Bundle bundle = Activator.getContext().getBundle();

        // First search without the lock, covering the common case where the bundle has entries for
        // the locale itself.
        List<URL> dictionaries = getResourceUtilsInstance().findSortedEntries(bundle, localeCode, null);

        // On a miss the search is repeated inside the lock before the replacement fallback runs.
        if (dictionaries.isEmpty()) {
            synchronized (_sync) {
                dictionaries = getResourceUtilsInstance().findSortedEntries(bundle, localeCode, null);
                if (dictionaries.isEmpty()) {
                    dictionaries = loadSuggestedDictionaryUrls(localeCode);
                }
            }
        }

        // loadSuggestedDictionaryUrls returns null when no replacement exists, so the check must
        // cover both null and empty lists.
        if (!CollectionUtils.isEmpty(dictionaries)) {
            hunspellDictionaryUrl = unpackDictionary(dictionaries, localeCode);
        }

        return hunspellDictionaryUrl;
    }

    private List<URL> loadSuggestedDictionaryUrls(String localeCode) {
        List<URL> dictionaries = null;
        Bundle bundle = Activator.getContext().getBundle();

        // Passed as false, so only an exact replacement entry for the locale code is accepted.
        boolean findLooseMatch = false;
        String suggestedLocaleReplacement = getLocaleReplacementReader().getLocaleReplacement(localeCode,
                findLooseMatch);

        if (suggestedLocaleReplacement != null) {
            dictionaries = getResourceUtilsInstance().findSortedEntries(bundle, suggestedLocaleReplacement, null);
        }

        return dictionaries;
    }

    /**
     * Joins the formatted not-supported text and the solution text with an HTML line break.
     */
    private String provideErrorMessage(String localeCode) {
        String languageNotSupported = String.format(LANGUAGE_NOT_SUPPORTED, localeCode);
        StringBuilder builder = new StringBuilder(languageNotSupported);
        builder.append("<br/>"); //$NON-NLS-1$
        builder.append(SOLUTION);

        return builder.toString();
    }

    /**
     * Copies each URL to <locale>/<locale>.<ext> in the data area; for locale en_US, entries x.aff
     * and x.dic become en_US/en_US.aff and en_US/en_US.dic, and two entries with the same
     * extension overwrite each other. The result is the hunspell protocol plus the folder joined
     * with the locale code, the base name without extension.
     */
    private String unpackDictionary(List<URL> dictionaries, String localeCode) throws IOException {
        File unpackedDictionary = Activator.getContext().getDataFile(localeCode);
        // copyInputStreamToFile also creates missing parent folders, so the mkdir result is not
        // checked.
        unpackedDictionary.mkdir();
        File targetFile = null;

        for (URL url : dictionaries) {
            String dictionaryDataExt = FilenameUtils.getExtension(url.getFile());

            String dictionaryPath = "/" + localeCode + "/" + localeCode + "." + dictionaryDataExt; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            // Each stream is closed after its copy; an IOException stops the loop and propagates
            // to loadAppropriateDictionary's caller.
            try (InputStream sourceInputStream = url.openStream()) {
                targetFile = Activator.getContext().getDataFile(dictionaryPath);

                FileUtils.copyInputStreamToFile(sourceInputStream, targetFile);
            }
        }

        if (targetFile != null) {
            return SpellCheckUrlProtocol.HUNSPELL.getProtocol()
                    + StorePathUtil.path(new String[] { targetFile.getParent(), localeCode });
        } else {
            LOG.error("Target file is null."); //$NON-NLS-1$
        }
        return null;
    }

    /**
     * Returns at once; the named thread loads the replacements while
     * provideSpellCheckConnectionInfo callers wait on the synchronizer.
     */
    protected void activate() {
        new Thread(this::initializeLocaleReplacements, "Locale Replacements Loader").start(); //$NON-NLS-1$
    }
}
