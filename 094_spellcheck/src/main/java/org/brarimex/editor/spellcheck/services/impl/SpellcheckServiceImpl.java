/*
 * Connects spellcheck repositories for one target locale and answers misspelling and suggestion
 * queries through them. Both connect variants load a per-locale whitelist dictionary file and wrap
 * it in a manipulator. They then obtain a SpellCheckRepositoriesProvider, either from the factory
 * or by reusing the one stored on a configuration item, add the single connection info built by
 * the current spellcheck provider, and connect. The query methods and disconnect read the provider
 * back from the SpellcheckConfigurationItem, so the four-argument connect must have stored it
 * there first. The AppResourcesService is bound and unbound through the protected add/remove
 * methods and must be bound before any connect, because the whitelist file is located through it.
 */
package org.brarimex.editor.spellcheck.services.impl;

import com.sun.jna.Library;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.spellcheck.services.SpellCheckProvider;
import org.brarimex.editor.spellcheck.services.SpellcheckIgnoreConfiguration;
import org.brarimex.editor.spellcheck.services.SpellcheckProviderException;
import org.brarimex.editor.spellcheck.services.SpellcheckRepositoryHolder;
import org.brarimex.editor.spellcheck.services.SpellcheckService;
import org.brarimex.editor.spellcheck.services.SpellcheckServiceException;
import org.brarimex.editor.spellcheck.services.SpellcheckServiceResult;
import org.brarimex.editor.spellcheck.services.item.SpellcheckConfigurationItem;
import org.brarimex.editor.spellcheck.services.item.SpellcheckOptionsConfigurationItem;
import org.brarimex.editor.spellcheck.services.whitelist.SpellcheckWhitelistDictionaryManipulator;
import org.brarimex.editor.spellcheck.whitelist.SpellcheckWhitelistDictionaryManipulatorImpl;
import org.brarimex.editor.spellcheck.whitelist.WhitelistDictionaryNameCreator;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.spellcheck.SegmentSuggestionHit;
import org.brarimex.tm3.api.spellcheck.SpellCheckConnectionInfo;
import org.brarimex.tm3.api.spellcheck.SpellcheckIgnoreRegexHolder;
import org.brarimex.tm3.commonlayer.ConnectorProvider;
import org.brarimex.tm3.commonlayer.SpellCheckRepositoriesProvider;
import org.brarimex.tm3.spellcheck.DefaultSpellCheckConnectorProvider;
import org.brarimex.tm3.spellcheck.IgnoreOptionsEnum;
import org.brarimex.tm3.spellcheck.hunspell.HunspellSpellCheckConnectionInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpellcheckServiceImpl implements SpellcheckService {

    /**
     * Message error when spellchecker error
     */
    public static final String ERROR_DURING_CONNECTION = "Error accessing to the spellchecker";

    /**
     * Error during initialization when creating spell checker service
     */
    public static final String SPELLCHECK_INITIALIZATION_ERROR = Messages.getString("SpellcheckServiceImpl.0");

    /**
     * Error message shown when retrieving suggestions fails
     */
    public static final String SPELLCHECK_SUGGESTION_ERROR_VIEWABLE = Messages
            .getString("SpellcheckServiceImpl.1");

    private static final Logger LOG = LoggerFactory.getLogger(SpellcheckServiceImpl.class);

    private static final String NULL_PARAMETER_S = "Null parameter(s)";

    /**
     * Matches a whole word that contains at least one digit, such as "abc123" or "4th", so that
     * numeric words can be ignored.
     */
    private static final Pattern REG_COMPLEX_NUMBER = Pattern.compile("\\b\\w*\\d\\w*\\b");

    /**
     * A zero-width negative lookahead that can match only at a position with no following
     * non-line-terminator character, so it never covers any word text; it fills the pattern slot
     * for the UPPERCASE option.
     */
    private static final Pattern NO_PATTERN = Pattern.compile("(?!.)");

    /**
     * Matches a token at the start of input or after whitespace that begins with "./" or with a
     * word character followed by a colon. The token runs until whitespace, a quote, an angle
     * bracket or a pipe; for example, in "see C:\tmp\a.txt now" it captures "C:\tmp\a.txt".
     */
    private static final Pattern REG_FILE_PATH = Pattern.compile("(?<!\\S)((?:\\.\\/|\\w:)[^\\s\\\"'<>|]+)");

    private static final Pattern REG_URL = Pattern.compile("\\b(?:(?:https?|ftp):\\/\\/|www\\.)[^\\s/$.?#].[^\\s]*\\b");

    /**
     * Matches a local part of word characters, dots or plus signs, then '@', one domain label with
     * its dot, a further word, and any number of extra ".word" groups.
     */
    private static final Pattern REG_EMAIL = Pattern.compile("(\\w+[\\w+\\.]*)@(\\w+\\.)(\\w+)(\\.\\w+)*");

    static {
        @SuppressWarnings("unused")
        final ClassLoader currentClassLoader = Library.class.getClassLoader();
    }

    /**
     * Bound and unbound from outside; read and written only through the synchronized accessors
     * below.
     */
    private AppResourcesService _appResourcesService;

    /**
     * Supplied through the constructor; the no-argument constructor creates default instances of
     * both collaborators.
     */
    private final SpellcheckRepositoriesProviderFactory _spellcheckRepositoriesProviderFactory;

    private final WhitelistDictionaryNameCreator _whitelistDictionaryNameCreator;

    /**
     * Constructor
     */
    public SpellcheckServiceImpl() {
        this(new SpellcheckRepositoriesProviderFactory(), new WhitelistDictionaryNameCreator());
    }

    public SpellcheckServiceImpl(SpellcheckRepositoriesProviderFactory spellcheckRepositoriesProviderFactory,
            WhitelistDictionaryNameCreator whitelistDictionaryNameCreator) {
        super();
        _spellcheckRepositoriesProviderFactory = spellcheckRepositoriesProviderFactory;
        _whitelistDictionaryNameCreator = whitelistDictionaryNameCreator;
    }

    /**
     * Link the {@link SpellCheckProvider} to the {@link SpellcheckService}.
     *
     * @param options
     * @param targetLocale
     * @return {@link SpellcheckRepositoryHolder} which contains a
     *         {@link SpellCheckRepositoriesProvider} and a
     *         {@link SpellcheckWhitelistDictionaryManipulator}
     * @throws SpellcheckServiceException
     * @throws IOException
     */
    public SpellcheckServiceResult<SpellcheckRepositoryHolder> connect(final SpellcheckOptionsConfigurationItem options,
            final SpellcheckIgnoreConfiguration spellcheckIgnoreConfiguration, final Locale targetLocale)
            throws SpellcheckServiceException, IOException {
        // Both options and targetLocale are required; if either is null, control falls through to
        // the IllegalArgumentException at the end.
        if (options != null && targetLocale != null) {
            // The file may be null if the lookup failed. initialize runs outside the try, so its
            // failures are not wrapped with ERROR_DURING_CONNECTION.
            final File whitelistDictionary = getWhitelistDictionary(targetLocale);
            final SpellcheckWhitelistDictionaryManipulatorImpl spm = new SpellcheckWhitelistDictionaryManipulatorImpl(
                    targetLocale, whitelistDictionary);
            spm.initialize();

            try {
                // A fresh provider is built on every call and nothing in this class keeps a
                // reference to it, so the returned holder is the only handle to the connected
                // provider and its manipulator.
                final SpellCheckRepositoriesProvider repositoriesProvider = createProvider(spm);

                final ConnectionInfo connectionInfo = provideConnectionInfo(options, spellcheckIgnoreConfiguration,
                        targetLocale);
                // The connection info is registered before connect() is called, the same order
                // used by the four-argument connect.
                repositoriesProvider.addConnector(connectionInfo);

                repositoriesProvider.connect();

                return new SpellcheckServiceResult<>(new SpellcheckRepositoryHolder(repositoriesProvider, spm));
            } catch (final Exception ex) {
                throw new SpellcheckServiceException(ERROR_DURING_CONNECTION, ex);
            }
        }

        throw new IllegalArgumentException(NULL_PARAMETER_S);
    }

    private void setSpellcheckConfiguration(ConnectionInfo connectionInfo,
            SpellcheckIgnoreConfiguration spellcheckIgnoreConfiguration) {
        // Ignore rules are attached only to Hunspell connection infos. With any other kind of
        // info, or a null configuration, the info is left untouched.
        if (spellcheckIgnoreConfiguration != null && connectionInfo instanceof HunspellSpellCheckConnectionInfo) {
            HunspellSpellCheckConnectionInfo hsc = (HunspellSpellCheckConnectionInfo) connectionInfo;
            List<SpellcheckIgnoreRegexHolder> spellcheckIgnoreRegexHolders = new ArrayList<SpellcheckIgnoreRegexHolder>();
            // Each enabled option adds one holder that pairs its regex with the IgnoreOptionsEnum
            // ordinal, in the fixed order numbers, URL, email, file path, uppercase. For example,
            // enabling only numbers and emails yields two holders: REG_COMPLEX_NUMBER first, then
            // REG_EMAIL.
            if (spellcheckIgnoreConfiguration.isIgnoreNumberWords()) {
                spellcheckIgnoreRegexHolders
                        .add(new SpellcheckIgnoreRegexHolder(REG_COMPLEX_NUMBER, IgnoreOptionsEnum.NUMBERS.ordinal()));
            }

            if (spellcheckIgnoreConfiguration.isIgnoreUrls()) {
                spellcheckIgnoreRegexHolders.add(new SpellcheckIgnoreRegexHolder(REG_URL, IgnoreOptionsEnum.URL.ordinal()));
            }

            if (spellcheckIgnoreConfiguration.isIgnoreEmails()) {
                spellcheckIgnoreRegexHolders
                        .add(new SpellcheckIgnoreRegexHolder(REG_EMAIL, IgnoreOptionsEnum.EMAIL.ordinal()));
            }

            if (spellcheckIgnoreConfiguration.isIgnoreFilePaths()) {
                spellcheckIgnoreRegexHolders
                        .add(new SpellcheckIgnoreRegexHolder(REG_FILE_PATH, IgnoreOptionsEnum.FILE_PATH.ordinal()));
            }
            if (spellcheckIgnoreConfiguration.isIgnoreUppercaseWords()) {
                spellcheckIgnoreRegexHolders.add(new SpellcheckIgnoreRegexHolder(NO_PATTERN, IgnoreOptionsEnum.UPPERCASE.ordinal()));
            }
            // When every option is off, an empty list is set.
            hsc.setSpellcheckIgnoreRegexHolders(spellcheckIgnoreRegexHolders);
        }
    }

    /**
     * Connects for the given item, reusing the item's existing repositories provider if it has
     * one. On success it stores the provider, the new whitelist manipulator and connected=true on
     * the item.
     */
    @Override
    public void connect(SpellcheckOptionsConfigurationItem options, SpellcheckConfigurationItem spellcheckItem,
            SpellcheckIgnoreConfiguration spellcheckIgnoreConfiguration, Locale targetLocale)
            throws SpellcheckServiceException, IOException {
        if (options != null && spellcheckItem != null && targetLocale != null) {
            final File whitelistDictionary = getWhitelistDictionary(targetLocale);
            final SpellcheckWhitelistDictionaryManipulatorImpl spm = new SpellcheckWhitelistDictionaryManipulatorImpl(
                    targetLocale, whitelistDictionary);
            spm.initialize();
            try {
                // When the item already holds a provider, extractProvider disconnects it and
                // strips its connectors before adding the new one.
                final SpellCheckRepositoriesProvider repositoriesProvider = extractProvider(options, spellcheckItem,
                        spellcheckIgnoreConfiguration, targetLocale, spm);

                // Wraps a TmException from connect into a SpellcheckServiceException, so the catch
                // below also handles connection failures.
                connectRepositoriesProvider(repositoriesProvider);
                spellcheckItem.setRepositoriesProvider(repositoriesProvider);
                spellcheckItem.setWhitelistDictionaryManipulator(spm);
                spellcheckItem.setConnected(true);
            } catch (SpellcheckServiceException ex) {
                spellcheckItem.setConnected(false);
                throw new SpellcheckServiceException(
                        prepareErrorMessage(SPELLCHECK_INITIALIZATION_ERROR, ex.getLocalizedMessage()), ex, true);
            }
        } else {
            throw new IllegalArgumentException(NULL_PARAMETER_S);
        }
    }

    /**
     * Reports the target locale of each BlProject whose dictionary the current spellcheck provider
     * cannot supply. A locale counts as missing only when provideSpellCheckConnectionInfo throws
     * SpellcheckProviderException, which is logged. Results keep project order and repeat a locale
     * shared by several projects.
     */
    public List<Locale> detectMissingDictionaryLocales(MlProject mlProject) {
        if (mlProject == null) {
            throw new IllegalArgumentException("Mlproject must be specified!");
        }

        final List<Locale> localesWithMissingDictionary = new ArrayList<Locale>();

        final SpellcheckOptionsConfigurationItem spellcheckOptionsItem = mlProject
                .getProjectConfigurationItem(SpellcheckOptionsConfigurationItem.class);
        final SpellCheckProvider spellcheckProvider = spellcheckOptionsItem
                .getProvider(spellcheckOptionsItem.getCurrentSpellcheckerId());

        for (final BlProject blProject : mlProject.getBlProjects()) {
            final Locale locale = blProject.getTargetLanguage();
            try {
                // The returned connection info is discarded; the call serves only as a probe for
                // dictionary availability.
                spellcheckProvider.provideSpellCheckConnectionInfo(locale.getCode());
            } catch (SpellcheckProviderException ex) {
                LOG.error(ex.getMessage(), ex);
                localesWithMissingDictionary.add(locale);
            }
        }

        return localesWithMissingDictionary;
    }

    /**
     * Same probe over an explicit locale list. A null or empty list is rejected, and
     * spellcheckOptionsItem is dereferenced without a check, so it must be non-null.
     */
    public List<Locale> detectMissingDictionaryLocales(SpellcheckOptionsConfigurationItem spellcheckOptionsItem,
            List<Locale> locales) {
        if (locales == null || locales.isEmpty()) {
            throw new IllegalArgumentException("locales must be specified!");
        }

        final List<Locale> localesWithMissingDictionary = new ArrayList<Locale>();

        final SpellCheckProvider spellcheckProvider = spellcheckOptionsItem
                .getProvider(spellcheckOptionsItem.getCurrentSpellcheckerId());

        for (final Locale locale : locales) {
            try {
                spellcheckProvider.provideSpellCheckConnectionInfo(locale.getCode());
            } catch (SpellcheckProviderException ex) {
                LOG.error(ex.getMessage(), ex);
                localesWithMissingDictionary.add(locale);
            }
        }

        return localesWithMissingDictionary;
    }

    /**
     * Disconnects the item's provider and removes every connector from it. The provider object
     * itself stays on the item, and a missing provider is tolerated.
     */
    @Override
    public void disconnect(SpellcheckConfigurationItem item) throws SpellcheckServiceException {
        if (item == null) {
        	throw new SpellcheckServiceException("Null item");
        }

        final SpellCheckRepositoriesProvider repositoriesProvider = item.getRepositoriesProvider();
        if (repositoriesProvider != null) {
            repositoriesProvider.disconnect();

            try {
                for (final ConnectionInfo info : repositoriesProvider.getConnectionInfos()) {
                    repositoriesProvider.removeConnector(info);
                }
            } catch (final TmException ex) {
				throw new SpellcheckServiceException("Error while disconnectiong repositories provider", ex);
            }
        }

        // Runs whether or not a provider was present, so the item always ends up marked
        // disconnected.
        item.setConnected(false);
    }

    /**
     * Checks free text for the given locale by delegating to the provider stored on the item;
     * textToCheck is passed through without a check. A null item or locale raises
     * SpellcheckServiceException here, whereas getSuggestions raises IllegalArgumentException for
     * null arguments.
     */
    public List<SegmentSuggestionHit> getMisspelledWords(String textToCheck,
            SpellcheckConfigurationItem spellcheckItem, Locale locale) throws SpellcheckServiceException {
        if (spellcheckItem != null && locale != null) {
            final SpellCheckRepositoriesProvider spellCheckRepositoriesProvider = spellcheckItem
                    .getRepositoriesProvider();
            if (spellCheckRepositoriesProvider == null) {
				throw new SpellcheckServiceException("No repositories provider found");
            }

            try {
                return spellCheckRepositoriesProvider.getSegmentSuggestions(textToCheck, locale);
            } catch (final TmException ex) {
                throw new SpellcheckServiceException(ex.getMessage(), ex);
            }
        }

		throw new SpellcheckServiceException(NULL_PARAMETER_S);
    }

    public List<SegmentSuggestionHit> getSuggestions(XliffSegment segment,
            SpellcheckConfigurationItem spellcheckItem) throws SpellcheckServiceException {
        if (segment != null && spellcheckItem != null) {
            List<SegmentSuggestionHit> hits;
            // A missing or empty target returns an empty list without touching the provider, so
            // this path works even on an item that was never connected.
            if (segment.getTarget() != null && StringUtils.isNotEmpty(segment.getTarget().getXliffTextContent())) {
                final SpellCheckRepositoriesProvider spellCheckRepositoriesProvider = spellcheckItem
                        .getRepositoriesProvider();
                if (spellCheckRepositoriesProvider == null) {
                    throw new SpellcheckServiceException("No repositories provider found");
                }

                try {
                    hits = spellCheckRepositoriesProvider.getSegmentSuggestions(segment);
                } catch (TmException ex) {
                    final String errorMessage = prepareErrorMessage(SPELLCHECK_SUGGESTION_ERROR_VIEWABLE,
                            ex.getLocalizedMessage());
                    throw new SpellcheckServiceException(errorMessage, ex, true);
                }
            } else {
                hits = new ArrayList<SegmentSuggestionHit>(0);
            }

            return hits;
        }

        throw new IllegalArgumentException("Null paramater(s)");
    }

    /**
     * Declares no checked exception, so the SpellcheckServiceException thrown here is unchecked.
     * Callers see it either through the catch in connect or as a runtime failure.
     */
    private void connectRepositoriesProvider(final SpellCheckRepositoriesProvider repositoriesProvider) {
        try {
            repositoriesProvider.connect();
        } catch (final TmException ex) {
            throw new SpellcheckServiceException(ex.getLocalizedMessage(), ex, true);
        }
    }

    /**
     * Creates a {@link ConnectorProvider} containing a
     * {@link DefaultSpellCheckConnectorProvider}.
     *
     * @return created {@link ConnectorProvider}
     */
    private ConnectorProvider createConnectorProvider() {
        // Only the default spellcheck connector provider is registered on the returned instance.
        final ConnectorProvider cp = new ConnectorProvider(null);
        cp.addConnectorProvider(new DefaultSpellCheckConnectorProvider());
        return cp;
    }

    /**
     * Starts with an empty connection info list; each caller adds the single connector afterwards.
     */
    private SpellCheckRepositoriesProvider createProvider(
            final SpellcheckWhitelistDictionaryManipulator spellcheckPersonalDictionaryManipulator)
                    throws TmException {
        return getSpellcheckRepositoriesProviderFactory().createProvider(createConnectorProvider(),
                new ArrayList<ConnectionInfo>(0), spellcheckPersonalDictionaryManipulator);
    }

    private SpellCheckRepositoriesProvider extractProvider(final SpellcheckOptionsConfigurationItem options,
            final SpellcheckConfigurationItem spellcheckItem,
            final SpellcheckIgnoreConfiguration spellcheckIgnoreConfiguration, final Locale targetLocale,
            final SpellcheckWhitelistDictionaryManipulator spellcheckWhitelistDictionaryManipulator)
                    throws SpellcheckServiceException {
        try {
            // The manipulator argument is wired in only when a new provider is created; a reused
            // provider keeps the manipulator it was built with.
            SpellCheckRepositoriesProvider spellCheckRepositoriesProvider = spellcheckItem.getRepositoriesProvider();
            if (spellCheckRepositoriesProvider == null) {
                spellCheckRepositoriesProvider = createProvider(spellcheckWhitelistDictionaryManipulator);
            } else {
                // The old connection is closed and all connectors are removed, so exactly one
                // connector remains after addConnector below.
                spellCheckRepositoriesProvider.disconnect();
                for (final ConnectionInfo info : spellCheckRepositoriesProvider.getConnectionInfos()) {
                    spellCheckRepositoriesProvider.removeConnector(info);
                }
            }

            final ConnectionInfo connectionInfo = provideConnectionInfo(options, spellcheckIgnoreConfiguration,
                    targetLocale);
            spellCheckRepositoriesProvider.addConnector(connectionInfo);
            return spellCheckRepositoriesProvider;
        } catch (final TmException | SpellcheckProviderException ex) {
            throw new SpellcheckServiceException(ex.getLocalizedMessage(), ex);
        }
    }

    // Methods to access injected service instances.
    synchronized private AppResourcesService getAppResourcesService() {
        return _appResourcesService;
    }

    private SpellcheckRepositoriesProviderFactory getSpellcheckRepositoriesProviderFactory() {
        return _spellcheckRepositoriesProviderFactory;
    }

    /**
     * Derives the per-locale file name through the name creator and asks AppResourcesService for
     * that file. An IOException is logged and yields null, and that null is then handed to the
     * manipulator.
     */
    private File getWhitelistDictionary(final Locale targetLocale) {
        final String whitelistDictionaryFilename = getWhitelistDictionaryNameCreator().createName(targetLocale);
        File whitelistDictionaryFile = null;
        try {
            whitelistDictionaryFile = getAppResourcesService().getSpellcheckPersonalFile(whitelistDictionaryFilename);
        } catch (final IOException ex) {
            LOG.error(ex.getMessage(), ex);
        }

        return whitelistDictionaryFile;
    }

    private WhitelistDictionaryNameCreator getWhitelistDictionaryNameCreator() {
        return _whitelistDictionaryNameCreator;
    }

    /**
     * For example, ("Init failed", "no dict") gives "Init failed no dict"; a null detail is
     * appended as the text "null".
     */
    private String prepareErrorMessage(String errorMessage, String detailedExceptionMessage) {
        final StringBuilder builder = new StringBuilder(errorMessage);
        builder.append(" ").append(detailedExceptionMessage);

        return builder.toString();
    }

    /**
     * Builds the single connection info for the current spellchecker. It looks the provider up by
     * the current id and asks it for an info by locale code. It then names the info after the
     * provider id, sets the target locale as its source, and attaches ignore rules. A missing
     * provider or a null info raises SpellcheckServiceException; an unavailable dictionary
     * surfaces as SpellcheckProviderException.
     */
    private ConnectionInfo provideConnectionInfo(final SpellcheckOptionsConfigurationItem options,
            SpellcheckIgnoreConfiguration spellcheckIgnoreConfiguration, final Locale targetLocale)
                    throws SpellcheckServiceException, SpellcheckProviderException {
        final SpellCheckProvider spellcheckProvider = options
                .getProvider(options.getCurrentSpellcheckerId());

        if (spellcheckProvider == null) {
            throw new SpellcheckServiceException("No SpellCheckProvider found");
        }

        final SpellCheckConnectionInfo spellCheckConnectionInfo = spellcheckProvider.provideSpellCheckConnectionInfo(targetLocale
                .getCode());
        if (spellCheckConnectionInfo == null) {
            throw new SpellcheckServiceException("No connection info created");
        }
        spellCheckConnectionInfo.setName(spellcheckProvider.getId());
        spellCheckConnectionInfo.setSource(targetLocale);
        setSpellcheckConfiguration(spellCheckConnectionInfo, spellcheckIgnoreConfiguration);
        return spellCheckConnectionInfo;
    }

    /**
     * The getter and setter are synchronized so that a binding made on one thread is visible to
     * connect calls on another.
     */
    synchronized private void setAppResourcesService(final AppResourcesService appResourcesService) {
        _appResourcesService = appResourcesService;
    }

    /**
     * Binds the {@link AppResourcesService} used to locate whitelist dictionary files.
     */
    protected void addAppResourcesService(final AppResourcesService appResourcesService) {
        setAppResourcesService(appResourcesService);
    }

    /**
     * Clears the binding only when the departing service equals the bound one, so removing a stale
     * instance after a replacement has been bound leaves the replacement in place. The argument
     * must be non-null because equals is called on it.
     */
    protected void removeAppResourcesService(final AppResourcesService appResourcesService) {
        if (appResourcesService.equals(getAppResourcesService())) {
            setAppResourcesService(null);
        }
    }
}
