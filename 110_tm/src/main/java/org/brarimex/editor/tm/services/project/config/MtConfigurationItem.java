/*
 * Application-level machine translation settings: per-engine enable flags, primary flags, API
 * keys, a custom engine URL, JSON key and header list, regional and formality options, plus a map
 * of named connections keyed by MT id. Every setter compares the new value with the current one,
 * and only on a real change does it store the value and raise the modified flag; clearModified
 * resets that flag after the caller has handled the change. The connection map changes only
 * through addNewConnectionInfo and removeConnectionInfo, and neither of them touches the modified
 * flag.
 */
package org.brarimex.editor.tm.services.project.config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.services.ApplicationConfigurationItem;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.mt.model.DeepLFormality;
import org.brarimex.tm3.mt.model.MicrosoftRegion;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MtConfigurationItem implements ApplicationConfigurationItem {

    /**
     * Display names are looked up through Messages.getString once, when the class is loaded.
     */
    public static final String DEEPL_CONNECTION_INFO_NAME = Messages.getString("MtConfigurationItem.0");

    public static final String GOOGLE_CONNECTION_INFO_NAME = Messages.getString("MtConfigurationItem.2");

    public static final String MICROSOFT_CONNECTION_INFO_NAME = Messages.getString("MtConfigurationItem.3");

    public static final String WORLDLINGO_CONNECTION_INFO_NAME = Messages.getString("MtConfigurationItem.4");

    public static final String SYSTRAN_CONNECTION_INFO_NAME = Messages.getString("MtConfigurationItem.1");

    public static final String CUSTOM_CONNECTION_INFO_NAME = Messages.getString("MtConfigurationItem.5");

    private static final Logger LOG = LoggerFactory.getLogger(MtConfigurationItem.class);

    private boolean _alwaysPerformMt;

    private String _apiKeyDeepL;

    private String _apiKeyGoogle;

    private String _apiKeyMicrosoft;

    private String _apiKeySystran;

    private String _customMtJsonKey;

    private String _customMtUrl;

    /**
     * Kept non-null: the constructor creates it, and setCustomMtHeaders clears it in place on
     * null, because that setter calls equals on the held list.
     */
    private List<String> _customMtHeaders;

    private String _apiGatewaySystran;

    /**
     * Keyed by MT id and holding at most one connection per id; the map is created once in the
     * constructor and never replaced.
     */
    private final Map<String, ConnectionInfo> _connectionInfos;

    private boolean _enabledDeepL;

    private boolean _enabledGoogle;

    private boolean _enabledGooglePremiumEdition;

    private boolean _enabledInTranslateAllActions;

    private boolean _enabledMicrosoft;

    private boolean _enabledWorldLingo;

    private boolean _enabledSystran;

    private boolean _enabledCustom;

    /**
     * Each primary flag is independent: setting one does not clear the others, so this class does
     * not limit how many engines are primary.
     */
    private boolean _isDeepLPrimary;

    private boolean _isGooglePrimary;

    private boolean _isMicrosoftPrimary;

    private boolean _isWorldLingoPrimary;

    private boolean _isSystranPrimary;

    private boolean _isCustomPrimary;

    private boolean _modified;

    private String _msCategoryName;

    private MicrosoftRegion _msRegion;

    private boolean _msCategorySearch;

    private boolean _removeMtScore;

    private DeepLFormality _deepLFormality;

    /**
     * clearModified runs first, and then the boolean setters are called with false; Java already
     * initialises those fields to false, so the setters find no change and leave the flag cleared.
     */
    public MtConfigurationItem() {
        clearModified();

        setEnabledGoogle(false);
        setEnabledMicrosoft(false);
        setEnabledWorldLingo(false);
        setEnabledDeepL(false);
        setEnabledSystran(false);
        setEnabledCustom(false);

        setGooglePrimary(false);
        setMicrosoftPrimary(false);
        setWorldLingoPrimary(false);
        setDeepLPrimary(false);
        setSystranPrimary(false);
        setCustomPrimary(false);
        setAlwaysPerformMt(false);
        setRemoveMtScore(false);
        setEnabledInTranslateAllActions(false);
        setEnabledGooglePremiumEdition(false);

        setMsCategoryName(null);
        setMsCategorySearch(false);
        // Region and formality are assigned directly, bypassing their setters, so these non-null
        // defaults do not mark the item modified.
        _msRegion = MicrosoftRegion.GLOBAL;
        _deepLFormality = DeepLFormality.DEFAULT;

        _customMtHeaders = new ArrayList<>();

        _connectionInfos = new HashMap<>();
    }

    /**
     * A duplicate id replaces the earlier connection after a warning, so the last one added wins.
     */
    public void addNewConnectionInfo(String mtId, ConnectionInfo connectionInfo) {
        if (getConnectionInfosInternal().containsKey(mtId)) {
            LOG.warn(String.format("Overwriting connection with ID %s", mtId));
        }

        getConnectionInfosInternal().put(mtId, connectionInfo);
    }

    @Override
    public void clearModified() {
        setModified(false);
    }

    public String getApiGatewaySystran() {
        return _apiGatewaySystran;
    }

    public String getApiKeyDeepL() {
        return _apiKeyDeepL;
    }

    public String getApiKeyGoogle() {
        return _apiKeyGoogle;
    }

    public String getApiKeyMicrosoft() {
        return _apiKeyMicrosoft;
    }

    public String getApiKeySystran() {
        return _apiKeySystran;
    }

    /**
     * Returns a new shallow copy on each call, so putting into or removing from it leaves this
     * item unchanged, though the ConnectionInfo values themselves are shared.
     */
    public Map<String, ConnectionInfo> getConnectionInfos() {
        return new HashMap<>(getConnectionInfosInternal());
    }

    /**
     * Returns the held list itself, so changes made through it alter this item without setting the
     * modified flag.
     */
    public List<String> getCustomMtHeaders() {
        return _customMtHeaders;
    }

    public String getCustomMtJsonKey() {
        return _customMtJsonKey;
    }

    public String getCustomMtUrl() {
        return _customMtUrl;
    }

    public DeepLFormality getDeepLFormality() {
        return _deepLFormality;
    }

    public String getMsCategoryName() {
        return _msCategoryName;
    }

    public MicrosoftRegion getMsRegion() {
        return _msRegion;
    }

    public boolean isAlwaysPerformMt() {
        return _alwaysPerformMt;
    }

    public boolean isCustomPrimary() {
        return _isCustomPrimary;
    }

    public boolean isDeepLPrimary() {
        return _isDeepLPrimary;
    }

    public boolean isEnabledCustom() {
        return _enabledCustom;
    }

    public boolean isEnabledDeepL() {
        return _enabledDeepL;
    }

    public boolean isEnabledGoogle() {
        return _enabledGoogle;
    }

    public boolean isEnabledGooglePremiumEdition() {
        return _enabledGooglePremiumEdition;
    }

    public boolean isEnabledInTranslateAllActions() {
        return _enabledInTranslateAllActions;
    }

    public boolean isEnabledMicrosoft() {
        return _enabledMicrosoft;
    }

    public boolean isEnabledSystran() {
        return _enabledSystran;
    }

    public boolean isEnabledWorldLingo() {
        return _enabledWorldLingo;
    }

    public boolean isGooglePrimary() {
        return _isGooglePrimary;
    }

    public boolean isMicrosoftPrimary() {
        return _isMicrosoftPrimary;
    }

    @Override
    public boolean isModified() {
        return _modified;
    }

    public boolean isMsCategorySearch() {
        return _msCategorySearch;
    }

    /**
     * True once at least one connection has been added and not yet removed.
     */
    public boolean isMtConnectionExist() {
        return !getConnectionInfosInternal().isEmpty();
    }

    public boolean isRemoveMtScore() {
        return _removeMtScore;
    }

    public boolean isSystranPrimary() {
        return _isSystranPrimary;
    }

    public boolean isWorldLingoPrimary() {
        return _isWorldLingoPrimary;
    }

    /**
     * Removing an unknown id changes nothing and only logs a warning when warn logging is enabled.
     */
    public void removeConnectionInfo(String mtId) {
        if (getConnectionInfosInternal().containsKey(mtId)) {
            getConnectionInfosInternal().remove(mtId);
        } else if (LOG.isWarnEnabled()) {
            LOG.warn(String.format("ConnectionInfo for MT with ID %s is not available", mtId));
        }
    }

    /**
     * Boolean setters compare with !=, so repeating the current value never raises the flag.
     */
    public void setAlwaysPerformMt(boolean alwaysPerformMt) {
        if (alwaysPerformMt != isAlwaysPerformMt()) {
            _alwaysPerformMt = alwaysPerformMt;

            setModified(true);
        }
    }

    public void setApiGatewaySystran(String apiGatewaySystran) {
        // StringUtils.isEquals decides whether the value changed; the same comparison guards the
        // other key, gateway and category-name setters.
        if (!StringUtils.isEquals(apiGatewaySystran, getApiGatewaySystran())) {
            _apiGatewaySystran = apiGatewaySystran;

            setModified(true);
        }
    }

    public void setApiKeyDeepL(String apiKeyDeepL) {
        if (!StringUtils.isEquals(apiKeyDeepL, getApiKeyDeepL())) {
            _apiKeyDeepL = apiKeyDeepL;

            setModified(true);
        }
    }

    public void setApiKeyGoogle(String apiKeyGoogle) {
        if (!StringUtils.isEquals(apiKeyGoogle, getApiKeyGoogle())) {
            _apiKeyGoogle = apiKeyGoogle;

            setModified(true);
        }
    }

    public void setApiKeyMicrosoft(String apiKeyMicrosoft) {
        if (!StringUtils.isEquals(apiKeyMicrosoft, getApiKeyMicrosoft())) {
            _apiKeyMicrosoft = apiKeyMicrosoft;

            setModified(true);
        }
    }

    public void setApiKeySystran(String apiKeySystran) {
        if (!StringUtils.isEquals(apiKeySystran, getApiKeySystran())) {
            _apiKeySystran = apiKeySystran;

            setModified(true);
        }
    }

    /**
     * Example: with [a] held and null passed, the list is cleared in place and the item is marked
     * modified; with [] held and null passed, nothing changes. A different non-null list is stored
     * by reference, and an equal list leaves the held one in place.
     */
    public void setCustomMtHeaders(List<String> customMtHeader) {
        if (!getCustomMtHeaders().equals(customMtHeader)) {
            if (customMtHeader == null) {
                if (!getCustomMtHeaders().isEmpty()) {
                    getCustomMtHeaders().clear();

                    setModified(true);
                }
            } else {
                _customMtHeaders = customMtHeader;

                setModified(true);
            }
        }
    }

    public void setCustomMtJsonKey(String customMtJsonKey) {
        // Objects.equals treats two nulls as equal, so setting null on an unset URL or key counts
        // as no change.
        if (!Objects.equals(customMtJsonKey, _customMtJsonKey)) {
            _customMtJsonKey = customMtJsonKey;

            setModified(true);
        }
    }

    public void setCustomMtUrl(String customMtUrl) {
        if (!Objects.equals(customMtUrl, _customMtUrl)) {
            _customMtUrl = customMtUrl;

            setModified(true);
        }
    }

    public void setCustomPrimary(boolean isCustomPrimary) {
        if (isCustomPrimary != _isCustomPrimary) {
            _isCustomPrimary = isCustomPrimary;

            setModified(true);
        }
    }

    public void setDeepLFormality(DeepLFormality deepLFormality) {
        // Enum values are compared by identity; the region setter works the same way.
        if (deepLFormality != getDeepLFormality()) {
            _deepLFormality = deepLFormality;

            setModified(true);
        }
    }

    public void setDeepLPrimary(boolean isDeepLPrimary) {
        if (isDeepLPrimary != isDeepLPrimary()) {
            _isDeepLPrimary = isDeepLPrimary;

            setModified(true);
        }
    }

    public void setEnabledCustom(boolean enabledCustom) {
        if (enabledCustom != _enabledCustom) {
            _enabledCustom = enabledCustom;

            setModified(true);
        }
    }

    public void setEnabledDeepL(boolean enableDeepL) {
        if (enableDeepL != isEnabledDeepL()) {
            _enabledDeepL = enableDeepL;

            setModified(true);
        }
    }

    public void setEnabledGoogle(boolean enabledGoogle) {
        if (enabledGoogle != isEnabledGoogle()) {
            _enabledGoogle = enabledGoogle;

            setModified(true);
        }
    }

    public void setEnabledGooglePremiumEdition(boolean enabledGooglePremiumEdition) {
        if (enabledGooglePremiumEdition != isEnabledGooglePremiumEdition()) {
            _enabledGooglePremiumEdition = enabledGooglePremiumEdition;

            setModified(true);
        }
    }

    public void setEnabledInTranslateAllActions(boolean enabledInTranslateAllActions) {
        if (enabledInTranslateAllActions != isEnabledInTranslateAllActions()) {
            _enabledInTranslateAllActions = enabledInTranslateAllActions;

            setModified(true);
        }
    }

    public void setEnabledMicrosoft(boolean enabledMicrosoft) {
        if (enabledMicrosoft != isEnabledMicrosoft()) {
            _enabledMicrosoft = enabledMicrosoft;

            setModified(true);
        }
    }

    public void setEnabledSystran(boolean enabledSystran) {
        if (enabledSystran != isEnabledSystran()) {
            _enabledSystran = enabledSystran;

            setModified(true);
        }
    }

    public void setEnabledWorldLingo(boolean enabledWorldLingo) {
        if (enabledWorldLingo != isEnabledWorldLingo()) {
            _enabledWorldLingo = enabledWorldLingo;

            setModified(true);
        }
    }

    public void setGooglePrimary(boolean isGooglePrimary) {
        if (isGooglePrimary != isGooglePrimary()) {
            _isGooglePrimary = isGooglePrimary;

            setModified(true);
        }
    }

    public void setMicrosoftPrimary(boolean isMicrosoftPrimary) {
        if (isMicrosoftPrimary != isMicrosoftPrimary()) {
            _isMicrosoftPrimary = isMicrosoftPrimary;

            setModified(true);
        }
    }

    /**
     * This setter is public, so callers may raise or clear the flag directly without changing any
     * value.
     */
    public void setModified(boolean modified) {
        _modified = modified;
    }

    public void setMsCategoryName(String msCategoryName) {
        if (!StringUtils.isEquals(msCategoryName, getMsCategoryName())) {
            _msCategoryName = msCategoryName;

            setModified(true);
        }
    }

    public void setMsCategorySearch(boolean msCategorySearch) {
        if (msCategorySearch != isMsCategorySearch()) {
            _msCategorySearch = msCategorySearch;

            setModified(true);
        }
    }

    public void setMsRegion(MicrosoftRegion msRegion) {
        if (msRegion != getMsRegion()) {
            _msRegion = msRegion;

            setModified(true);
        }
    }

    public void setRemoveMtScore(boolean removeMtScore) {
        if (removeMtScore != isRemoveMtScore()) {
            _removeMtScore = removeMtScore;

            setModified(true);
        }
    }

    public void setSystranPrimary(boolean isSystranPrimary) {
        if (isSystranPrimary != isSystranPrimary()) {
            _isSystranPrimary = isSystranPrimary;

            setModified(true);
        }
    }

    public void setWorldLingoPrimary(boolean isWorldLingoPrimary) {
        if (isWorldLingoPrimary != isWorldLingoPrimary()) {
            _isWorldLingoPrimary = isWorldLingoPrimary;

            setModified(true);
        }
    }

    /**
     * All map access goes through this accessor, which returns the live map rather than a copy.
     */
    private Map<String, ConnectionInfo> getConnectionInfosInternal() {
        return _connectionInfos;
    }
}
