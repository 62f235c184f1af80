package org.brarimex.editor.project.analyzer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.commonlayer.TmRepositoriesProvider;
import org.brarimex.tm3.mt.googletranslate.GoogleTranslateTmConnectionInfo;
import org.brarimex.tm3.mt.translationservice.TranslationServiceTmConnectionInfo;
import org.brarimex.tm3.mt.translationservice.TranslationServiceType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MtUrlPreparator {

    /**
     * Query fragments start with '&' because every base URL below already carries a '?type=' or
     * '?version=' parameter.
     */
    private static final String APIKEY_PARAM = "&apikey=";
    private static final String AUTH_KEY_PARAM = "&authkey=";
    private static final String AZURE_KEY_PARAM = "&azurekey=";
    private static final String BABELFISH_URL_HOST = "mt://translationservice.com/translate?type=babelfish";
    private static final String CATEGORY_PARAM = "&category=";
    private static final String CLIENT_ID_PARAM = "&clientid=";
    private static final String CLIENT_SECRET_PARAM = "&clientsecret=";
    private static final String DEEPL_URL_HOST = "mt://translationservice.com/translate?type=deepl";
    private static final String GOOGLE_PREMIUM_URL_HOST = "mt://translationservice.com/translate?type=google";
    private static final String GOOGLE_V1_URL_HOST = "mt://google.com/translate?version=V1";
    private static final String GOOGLE_V2_URL_HOST = "mt://google.com/translate?version=V2";
    private static final Logger LOG = LoggerFactory.getLogger(MtUrlPreparator.class);
    private static final String MICROSOFT_URL_HOST = "mt://translationservice.com/translate?type=microsoft";
    private static final String MODEL_PARAM = "&model=";
    private static final String PASSWORD_PARAM = "&password=";
    private static final String PREMIUM_KEY_PARAM = "&premiumkey=";
    private static final String REFERER_PARAM = "&referer=";
    private static final String SRC_PARAM = "&src=";
    private static final String SYSTRAN_KEY_PARAM = "&systrankey=";
    private static final String SYSTRAN_URL_HOST = "mt://translationservice.com/translate?type=systran";
    private static final String TGT_PARAM = "&tgt=";
    private static final String USER_PARAM = "&user=";

    private static final String WORLD_LINGO_URL_HOST = "mt://translationservice.com/translate?type=worldlingo";

    /**
     * Package-visible keys under which createURLs stores its four results.
     */
    static final String CUSTOM_HEADERS = "customMtHeaders";
    static final String CUSTOM_JSON_KEY = "customMtJson";
    static final String CUSTOM_MT_URL = "customMtUrl";
    static final String SUPPORTED_MT_URLS = "supportedMtUrls";

    /**
     * Source of every connection info; createURLs reads it on each call and nothing here is
     * cached.
     */
    private final TmRepositoriesProvider _primaryMtRepositoryProvider;

    public MtUrlPreparator(TmRepositoriesProvider primaryMtRepositoryProvider) {
        _primaryMtRepositoryProvider = primaryMtRepositoryProvider;
    }

    /**
     * Logs a TmException and yields an empty list instead of failing. createURLs then returns an
     * empty URL list and null custom entries.
     */
    private List<ConnectionInfo> getConnectionInfos() {
        try {
            return getPrimaryMtRepositoryProvider().getConnectionInfos();
        } catch (TmException e) {
            LOG.error(e.getMessage(), e);
            return Collections.emptyList();
        }
    }

    private TmRepositoriesProvider getPrimaryMtRepositoryProvider() {
        return _primaryMtRepositoryProvider;
    }

    private String prepareBabelfishUrl(TranslationServiceTmConnectionInfo mtConnectionInfo) {
        StringBuilder urlBuilder = new StringBuilder(BABELFISH_URL_HOST);
        urlBuilder.append(SRC_PARAM + mtConnectionInfo.getSource().getCode());
        urlBuilder.append(TGT_PARAM + mtConnectionInfo.getTarget().getCode());
        return urlBuilder.toString();
    }

    /**
     * Sends the value of getDeeplApiKey under the authkey parameter, ahead of the language pair.
     */
    private String prepareDeepLUrl(TranslationServiceTmConnectionInfo mtConnectionInfo) {
        StringBuilder urlBuilder = new StringBuilder(DEEPL_URL_HOST);
        urlBuilder.append(AUTH_KEY_PARAM + mtConnectionInfo.getDeeplApiKey());
        urlBuilder.append(SRC_PARAM + mtConnectionInfo.getSource().getCode());
        urlBuilder.append(TGT_PARAM + mtConnectionInfo.getTarget().getCode());
        return urlBuilder.toString();
    }

    private String prepareGooglePremiumUrl(TranslationServiceTmConnectionInfo mtConnectionInfo) {
        StringBuilder urlBuilder = new StringBuilder(GOOGLE_PREMIUM_URL_HOST);
        urlBuilder.append(PREMIUM_KEY_PARAM + mtConnectionInfo.getPremiumKey());
        // The enum constant name is lowercased with a fixed English locale, so the model value
        // does not vary with the JVM default locale. For example, a constant BASE would be sent as
        // model=base.
        String googlePremiumModel = mtConnectionInfo.getGooglePremiumEditionModel().name().toLowerCase(Locale.ENGLISH);
        urlBuilder.append(MODEL_PARAM + googlePremiumModel);
        urlBuilder.append(SRC_PARAM + mtConnectionInfo.getSource().getCode());
        urlBuilder.append(TGT_PARAM + mtConnectionInfo.getTarget().getCode());
        return urlBuilder.toString();
    }

    /**
     * Takes the info type from the imported googletranslate package. This version identifies the
     * caller through an HTTP referer rather than a key.
     */
    private String prepareGoogleVersion1Url(GoogleTranslateTmConnectionInfo mtConnectionInfo) {
        StringBuilder urlBuilder = new StringBuilder(GOOGLE_V1_URL_HOST);
        urlBuilder.append(REFERER_PARAM + mtConnectionInfo.getHttpReferer());
        urlBuilder.append(SRC_PARAM + mtConnectionInfo.getSource().getCode());
        urlBuilder.append(TGT_PARAM + mtConnectionInfo.getTarget().getCode());
        return urlBuilder.toString();
    }

    /**
     * The V2 info class shares its simple name with the imported V1 class, so it is referenced by
     * its full package name here and in createURLs.
     */
    private String prepareGoogleVersion2Url(org.brarimex.tm3.mt.googletranslate2.GoogleTranslateTmConnectionInfo mtConnectionInfo) {
        StringBuilder urlBuilder = new StringBuilder(GOOGLE_V2_URL_HOST);
        urlBuilder.append(APIKEY_PARAM + mtConnectionInfo.getApiKey());
        urlBuilder.append(SRC_PARAM + mtConnectionInfo.getSource().getCode());
        urlBuilder.append(TGT_PARAM + mtConnectionInfo.getTarget().getCode());
        return urlBuilder.toString();
    }

    private String prepareMicrosoftUrl(TranslationServiceTmConnectionInfo mtConnectionInfo) {
        StringBuilder urlBuilder = new StringBuilder(MICROSOFT_URL_HOST);
        String azureKey = mtConnectionInfo.getAzureKey();
        // A non-empty Azure key replaces the client id and secret pair entirely, so only one
        // credential scheme ever appears in the URL.
        if (StringUtils.isNotEmpty(azureKey)) {
            urlBuilder.append(AZURE_KEY_PARAM + mtConnectionInfo.getAzureKey());
        } else {
            urlBuilder.append(CLIENT_ID_PARAM + mtConnectionInfo.getClientId());
            urlBuilder.append(CLIENT_SECRET_PARAM + mtConnectionInfo.getClientSecret());
        }
        String category = mtConnectionInfo.getCategory();
        // The category parameter is optional. It is omitted unless StringUtils.isNotEmpty accepts
        // it, and the URL then goes straight from credentials to the language pair.
        if (StringUtils.isNotEmpty(category)) {
            urlBuilder.append(CATEGORY_PARAM + category);
        }
        urlBuilder.append(SRC_PARAM + mtConnectionInfo.getSource().getCode());
        urlBuilder.append(TGT_PARAM + mtConnectionInfo.getTarget().getCode());
        return urlBuilder.toString();
    }

    /**
     * Sends the Systran key as systrankey before the language pair.
     */
    private String prepareSystranUrl(TranslationServiceTmConnectionInfo mtConnectionInfo) {
        StringBuilder urlBuilder = new StringBuilder(SYSTRAN_URL_HOST);
        urlBuilder.append(SYSTRAN_KEY_PARAM + mtConnectionInfo.getSystranKey());
        urlBuilder.append(SRC_PARAM + mtConnectionInfo.getSource().getCode());
        urlBuilder.append(TGT_PARAM + mtConnectionInfo.getTarget().getCode());
        return urlBuilder.toString();
    }

    /**
     * Authenticates with a user name and password, both placed in the query before the language
     * pair.
     */
    private String prepareWorldLingoUrl(TranslationServiceTmConnectionInfo mtConnectionInfo) {
        StringBuilder urlBuilder = new StringBuilder(WORLD_LINGO_URL_HOST);
        urlBuilder.append(USER_PARAM + mtConnectionInfo.getUserName());
        urlBuilder.append(PASSWORD_PARAM + mtConnectionInfo.getPassword());
        urlBuilder.append(SRC_PARAM + mtConnectionInfo.getSource().getCode());
        urlBuilder.append(TGT_PARAM + mtConnectionInfo.getTarget().getCode());
        return urlBuilder.toString();
    }

    /**
     * Each call queries the provider afresh and returns a new mutable HashMap. supportedMtUrls
     * keeps provider order and holds the same URL twice when two infos render identically.
     */
    Map<String, Object> createURLs() {
        List<ConnectionInfo> connectionInfos = getConnectionInfos();
        Map<String, Object> mtURLs = new HashMap<>();
        List<String> supportedMtUrls = new ArrayList<>();
        // Custom settings stay null unless a CUSTOM entry is met. With several CUSTOM entries, the
        // last one overwrites the earlier ones.
        String customMtUrl = null;
        String customJsonKey = null;
        List<String> headerParameters = null;
        for (ConnectionInfo connectionInfo : connectionInfos) {
            // url stays null for CUSTOM, for unsupported service types and for ConnectionInfo
            // classes not matched below, so those add nothing to supportedMtUrls.
            String url = null;
            if (connectionInfo instanceof TranslationServiceTmConnectionInfo) {
                TranslationServiceTmConnectionInfo mtConnectionInfo = (TranslationServiceTmConnectionInfo) connectionInfo;
                TranslationServiceType type = mtConnectionInfo.getServiceType();
                switch (type) {
                case WORLD_LINGO:
                    url = prepareWorldLingoUrl(mtConnectionInfo);
                    break;
                case GOOGLE:
                    url = prepareGooglePremiumUrl(mtConnectionInfo);
                    break;
                case MICROSOFT:
                    url = prepareMicrosoftUrl(mtConnectionInfo);
                    break;
                case DEEPL:
                    url = prepareDeepLUrl(mtConnectionInfo);
                    break;
                case SYSTRAN:
                    url = prepareSystranUrl(mtConnectionInfo);
                    break;
                case BABEL_FISH:
                    url = prepareBabelfishUrl(mtConnectionInfo);
                    break;
                case CUSTOM:
                    customMtUrl = mtConnectionInfo.getCustomMtConfig().getUrl();
                    customJsonKey = mtConnectionInfo.getCustomMtConfig().getJsonKey();
                    headerParameters = mtConnectionInfo.getCustomMtConfig().getHeaderParameters();
                    break;
                default:
                    // Service types without a builder are logged and skipped rather than failing
                    // the whole batch.
                    LOG.error("{} not supported", type);
                    break;
                }
            } else if (connectionInfo instanceof GoogleTranslateTmConnectionInfo) {
                GoogleTranslateTmConnectionInfo googleConnectionInfo = (GoogleTranslateTmConnectionInfo) connectionInfo;
                url = prepareGoogleVersion1Url(googleConnectionInfo);
            } else if (connectionInfo instanceof org.brarimex.tm3.mt.googletranslate2.GoogleTranslateTmConnectionInfo) {
                org.brarimex.tm3.mt.googletranslate2.GoogleTranslateTmConnectionInfo googleV2ConnectionInfo = (org.brarimex.tm3.mt.googletranslate2.GoogleTranslateTmConnectionInfo) connectionInfo;
                url = prepareGoogleVersion2Url(googleV2ConnectionInfo);
            }
            // Drops the null left by the non-URL branches, so the list holds only built URLs.
            if (StringUtils.isNotEmpty(url)) {
                supportedMtUrls.add(url);
            }
        }
        // All four keys are always present, but the custom ones may map to null, so readers must
        // check the values rather than containsKey.
        mtURLs.put(SUPPORTED_MT_URLS, supportedMtUrls);
        mtURLs.put(CUSTOM_MT_URL, customMtUrl);
        mtURLs.put(CUSTOM_JSON_KEY, customJsonKey);
        mtURLs.put(CUSTOM_HEADERS, headerParameters);
        return mtURLs;
    }
}
