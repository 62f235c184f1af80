/*
 * Serves spellcheck commands for an Office tool, with one connection per locale. processRequest
 * validates the parameter, builds a Locale and dispatches on the command: connect opens a
 * connection, ignoreAll and changeAll record session choices on that locale's connector, and
 * spellcheck returns suggestions. Connections live in two maps keyed by locale, one for the
 * filtering connector and one for the raw provider it wraps. connectInternal fills both maps
 * together and disconnect closes both. ignoreAll and changeAll need an earlier connect or
 * spellcheck for the locale; spellcheck connects on demand.
 */
package org.brarimex.editor.spellcheck.msoffice.tool.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.brarimex.editor.webserver.services.RemoteSupportToolService;
import org.brarimex.editor.webserver.services.RemoteSupportToolServiceException;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation.locale.LocaleException;
import org.brarimex.foundation3.xliff.differences.Range;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.spellcheck.SegmentSuggestionHit;
import org.brarimex.tm3.commonlayer.ConnectorProvider;
import org.brarimex.tm3.commonlayer.SpellCheckRepositoriesProvider;
import org.brarimex.tm3.spellcheck.DefaultSpellCheckConnectorProvider;
import org.brarimex.tm3.spellcheck.msoffice.MsOfficeSpellCheckConnectionInfo;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This service implements the server side of the spellcheck service for Ms Office tool.
 */
public class MsOfficeToolSpellcheckServiceImpl implements RemoteSupportToolService {

    private static final Logger LOG = LoggerFactory.getLogger(MsOfficeToolSpellcheckServiceImpl.class);
    
    /**
     * Keys of the result map and of each formatted hit, plus the command names matched in
     * processRequest.
     */
    protected static final String ACCEPTED_CHANGES = "acceptedChanges";
    protected static final String CHANGE_ALL = "changeAll";
    protected static final String CONNECT_COMMAND = "connect";
    protected static final String IGNORE_ALL = "ignoreAll";
    protected static final String LENGTH = "length";
    protected static final String OFFSET = "offset";
    protected static final String REPLACEMENT = "replacement";
    protected static final String SPELLCHECKL_COMMAND = "spellcheck";
    protected static final String SUGGESTIONS = "suggestions";

    /**
     * Maps a locale to its filtering connector; isConnected treats the presence of a key as
     * connected.
     */
    private Map<Locale, MsOfficeToolSpellcheckRepositoryConnector> _msOfficeToolSpellcheckRepositoryConnectors;

    /**
     * The raw providers are kept here so that disconnect can close the underlying connections,
     * since each wrapper was built with an empty connector list of its own.
     */
    private final Map<Locale, SpellCheckRepositoriesProvider> _msOfficeToolSpellcheckProviders = new HashMap<>();

    public MsOfficeToolSpellcheckServiceImpl() {
        setMsOfficeToolSpellcheckRepositoryConnectors(new HashMap<>());
    }

    /**
     * Closes the wrappers first, then the providers they wrap. Neither map is cleared, so
     * isConnected still reports these locales afterwards.
     */
    @Override
    public void disconnect() {
        Map<Locale, MsOfficeToolSpellcheckRepositoryConnector> msOfficeConnections = getMsOfficeToolSpellcheckRepositoryConnectors();
        for (SpellCheckRepositoriesProvider spellcheckConnector : msOfficeConnections.values()) {
            spellcheckConnector.disconnect();
        }
        for (SpellCheckRepositoriesProvider spellcheckProvider : _msOfficeToolSpellcheckProviders.values()) {
            spellcheckProvider.disconnect();
        }
    }

    @Override
    public Class<?> getParameterClass() {
        return MsOfficeToolSpellcheckParameter.class;
    }

    /**
     * Returns an empty map for every command except spellcheck. Validation and locale parsing run
     * before dispatch, so an invalid locale is reported before an unknown command.
     */
    @Override
    public Map<String, Object> processRequest(Object parameter) throws RemoteSupportToolServiceException {
        MsOfficeToolSpellcheckParameter param = (MsOfficeToolSpellcheckParameter) parameter;
        checkParameter(param);
        Map<String, Object> result = new HashMap<>();
        Locale locale = provideLocale(param);
        // checkParameter has already ruled out null here. A switch on a String uses equals, so
        // command names are case-sensitive.
        switch (param.getCommand()) {
        case IGNORE_ALL:
            processIgnoreAllRequest(locale, param);
            break;

        case CHANGE_ALL:
            processChangeAllRequest(locale, param);
            break;

        case CONNECT_COMMAND:
            processConnectRequest(locale);
            break;

        case SPELLCHECKL_COMMAND:
            processSpellcheckTextRequest(result, param, locale);
            break;

        default:
            throw new IllegalArgumentException(String.format("Illegal spellcheck tool command %s", param.getCommand()));
        }
        LOG.info("Command exectued.");
        return result;
    }

    /**
     * StringUtils.isEmpty treats null or zero length as empty, so whitespace passes. Failures
     * throw IllegalArgumentException, which processRequest does not catch. An empty textToCheck
     * for spellcheck is only logged, not rejected.
     */
    private void checkParameter(MsOfficeToolSpellcheckParameter param) {
        if (StringUtils.isEmpty(param.getCommand())) {
            throw new IllegalArgumentException("Command parameter is empty");
        }
        if (StringUtils.isEmpty(param.getLocale())) {
            throw new IllegalArgumentException("Locale parameter is empty");
        }
        if (StringUtils.isEmpty(param.getDataId())) {
            throw new IllegalArgumentException("dataId parameter is empty");
        }
        if(param.getCommand().equals(SPELLCHECKL_COMMAND)){
            if(StringUtils.isEmpty(param.getTextToCheck())){
                LOG.error("Spellchect tool textToCheck parameter is empty");
            }
        }
    }

    /**
     * Does nothing when the locale already has a connector. Otherwise it builds a provider with
     * one Office connection for the locale as source, connects it, and only then registers both
     * the wrapper and the raw provider, so a failing connect leaves both maps unchanged. Any
     * TmException becomes a service exception that names the locale's display name.
     */
    private void connectInternal(Locale locale) throws RemoteSupportToolServiceException {
        if (!isConnected(locale)) {
            try {
                SpellCheckRepositoriesProvider msOfficeToolSpellcheckProvider = new SpellCheckRepositoriesProvider(createConnectorProvider(), new ArrayList<>(0));
                ConnectionInfo connectionInfo = new MsOfficeSpellCheckConnectionInfo();
                connectionInfo.setSource(locale);
                msOfficeToolSpellcheckProvider.addConnector(connectionInfo);
                msOfficeToolSpellcheckProvider.connect();
                MsOfficeToolSpellcheckRepositoryConnector msOfficeToolSpellcheckConnector = new MsOfficeToolSpellcheckRepositoryConnector(msOfficeToolSpellcheckProvider);
                getMsOfficeToolSpellcheckRepositoryConnectors().put(locale, msOfficeToolSpellcheckConnector);
                _msOfficeToolSpellcheckProviders.put(locale, msOfficeToolSpellcheckProvider);
            } catch (TmException e) {
                LOG.error(e.getMessage(), e);
                throw new RemoteSupportToolServiceException(String.format("MS Office is missing proofing tools language pack for the locale %s", locale.getDisplayName()));
            }
        }
    }

    /**
     * A new connector provider with only the default spellcheck connector provider registered.
     */
    private ConnectorProvider createConnectorProvider() {
        ConnectorProvider cp = new ConnectorProvider(null);
        cp.addConnectorProvider(new DefaultSpellCheckConnectorProvider());
        return cp;
    }

    /**
     * Produces a list of maps with offset, length and replacement for each hit. The order follows
     * the HashMap's iteration, not the hit's position in the text.
     */
    private Object formatAcceptedChangesResults(Map<SegmentSuggestionHit, String> acceptedChangesSuggestions) {
        List<Map<String, Object>> formattedSuggestions = new ArrayList<>();
        for (Map.Entry<SegmentSuggestionHit, String> acceptedChangeHit : acceptedChangesSuggestions.entrySet()) {
            Map<String, Object> singleChangeObject = new HashMap<>();
            singleChangeObject.put(OFFSET, acceptedChangeHit.getKey().getRange().getOffset());
            singleChangeObject.put(LENGTH, acceptedChangeHit.getKey().getRange().getLength());
            singleChangeObject.put(REPLACEMENT, acceptedChangeHit.getValue());
            formattedSuggestions.add(singleChangeObject);
        }
        return formattedSuggestions;
    }

    /**
     * Same shape as the accepted-change output, but with the hit's suggestion list under
     * suggestions. The order is that of the provider's list after filtering.
     */
    private List<Map<String, Object>> formatSpellcheckResults(List<SegmentSuggestionHit> suggestions) {
        List<Map<String, Object>> formattedSuggestions = new ArrayList<>();
        for (SegmentSuggestionHit segmentSuggestionHit : suggestions) {
            Map<String, Object> singleSuggestionObject = new HashMap<>();
            singleSuggestionObject.put(OFFSET, segmentSuggestionHit.getRange().getOffset());
            singleSuggestionObject.put(LENGTH, segmentSuggestionHit.getRange().getLength());
            singleSuggestionObject.put(SUGGESTIONS, segmentSuggestionHit.getSuggestions());
            formattedSuggestions.add(singleSuggestionObject);
        }
        return formattedSuggestions;
    }

    /**
     * @return the msOfficeToolSpellcheckRepositoryConnectors
     */
    private Map<Locale, MsOfficeToolSpellcheckRepositoryConnector> getMsOfficeToolSpellcheckRepositoryConnectors() {
        return _msOfficeToolSpellcheckRepositoryConnectors;
    }

    /**
     * Relies on Locale's equals and hashCode as HashMap keys.
     */
    private boolean isConnected(Locale locale) {
        return getMsOfficeToolSpellcheckRepositoryConnectors().containsKey(locale);
    }

    /**
     * Needs an existing connection for the locale. Without one, the change is only logged and
     * dropped, and the caller still gets an empty result. A null word or change is stored as is in
     * the HashMap.
     */
    private void processChangeAllRequest(Locale locale, MsOfficeToolSpellcheckParameter param) {
        String misspeledWord = param.getMisspeledWord();
        String acceptedChange = param.getAcceptedChange();
        MsOfficeToolSpellcheckRepositoryConnector msOfficeToolSpellcheckConnector = getMsOfficeToolSpellcheckRepositoryConnectors().get(locale);
        if (msOfficeToolSpellcheckConnector != null) {
            msOfficeToolSpellcheckConnector.addAcceptedChangeMisspell(param.getDataId(), misspeledWord, acceptedChange);
        } else {
            LOG.error("MS Ofice Tool connection doesnt exist for the locale  {}", locale.getDisplayLanguage());
        }
    }

    private void processConnectRequest(Locale locale) throws RemoteSupportToolServiceException {
        connectInternal(locale);
    }

    /**
     * Same precondition as changeAll: the word is recorded only if the locale is connected.
     * Otherwise the request succeeds silently apart from an error log.
     */
    private void processIgnoreAllRequest(Locale locale, MsOfficeToolSpellcheckParameter param) {
        String misspeledWord = param.getMisspeledWord();
        MsOfficeToolSpellcheckRepositoryConnector msOfficeToolSpellcheckConnector = getMsOfficeToolSpellcheckRepositoryConnectors().get(locale);
        if (msOfficeToolSpellcheckConnector != null) {
            msOfficeToolSpellcheckConnector.addIgnoredMisspell(param.getDataId(), misspeledWord);
            LOG.info("Ignored word added.");
        } else {
            LOG.error("MS Ofice Tool connection doesnt exist for the locale  {}", locale.getDisplayLanguage());
        }
    }

    private void processSpellcheckTextRequest(Map<String, Object> result, MsOfficeToolSpellcheckParameter param, Locale locale) throws RemoteSupportToolServiceException {
        if (!isConnected(locale)) {
            connectInternal(locale);
        }
        MsOfficeToolSpellcheckRepositoryConnector provider = getMsOfficeToolSpellcheckRepositoryConnectors().get(locale);
        List<SegmentSuggestionHit> suggestions = new ArrayList<>();
        // A TmException from the provider is logged and the request goes on with an empty list, so
        // the client sees no suggestions rather than an error.
        try {
            suggestions = provider.getSegmentSuggestions(param.getDataId(), param.getTextToCheck(), locale);
        } catch (TmException e) {
            LOG.error(e.getMessage(), e);
        }

        // Must run before the suggestions are formatted, because provideAcceptedChangesSuggestions
        // removes its hits from the same list. For example, hits for "teh" and "recieve" with
        // "teh" accepted as "the" yield one acceptedChanges entry and suggestions for "recieve"
        // only.
        if (param.isAcceptedChangesCheck()) {
            Map<SegmentSuggestionHit, String> acceptedChangesSuggestions = provideAcceptedChangesSuggestions(param.getDataId(), param.getTextToCheck(), suggestions, provider);
            result.put(ACCEPTED_CHANGES, formatAcceptedChangesResults(acceptedChangesSuggestions));
        }
        result.put(SUGGESTIONS, formatSpellcheckResults(suggestions));
    }

    /**
     * Collects the hits whose misspelled word already has an accepted change and
     * removes them from the given suggestions.
     */
    private Map<SegmentSuggestionHit, String> provideAcceptedChangesSuggestions(String dataId, String textToCheck, List<SegmentSuggestionHit> suggestions,
            MsOfficeToolSpellcheckRepositoryConnector provider) {
        Map<SegmentSuggestionHit, String> result = new HashMap<>();
        Map<String, String> acceptedChangesMisspells = provider.getAcceptedChangesMisspells(dataId);

        for (SegmentSuggestionHit suggestionHit : suggestions) {
            Range range = suggestionHit.getRange();
            // Cuts the word out of the checked text by offset and length: offset 0 and length 3 in
            // "teh cat" give "teh". The lookup is an exact string match against the session's
            // accepted changes.
            String misspelledWord = textToCheck.substring(range.getOffset(), range.getOffset() + range.getLength());
            if (acceptedChangesMisspells.containsKey(misspelledWord)) {
                result.put(suggestionHit, acceptedChangesMisspells.get(misspelledWord));
            }
        }
        // Removes the matched hits from the caller's list in place, which is how
        // processSpellcheckTextRequest gets suggestions without the accepted ones.
        suggestions.removeAll(result.keySet());
        return result;
    }

    /**
     * Wraps a LocaleException in a service exception that names the raw locale string.
     */
    private Locale provideLocale(MsOfficeToolSpellcheckParameter param) throws RemoteSupportToolServiceException {
        Locale locale;
        try {
            locale = Locale.makeLocale(param.getLocale());
        } catch (LocaleException e) {
            throw new RemoteSupportToolServiceException(String.format("Illegal locale argument %s", param.getLocale()));
        }
        return locale;
    }

    /**
     * @param msOfficeToolSpellcheckRepositoryConnectors the msOfficeToolSpellcheckRepositoryConnectors to set
     */
    private void setMsOfficeToolSpellcheckRepositoryConnectors(Map<Locale, MsOfficeToolSpellcheckRepositoryConnector> msOfficeToolSpellcheckRepositoryConnectors) {
        this._msOfficeToolSpellcheckRepositoryConnectors = msOfficeToolSpellcheckRepositoryConnectors;
    }
}
