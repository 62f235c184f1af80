// Stand-in for the maker's tm3 MT library: a connection to an MT service (DeepL, Google, Microsoft,
// Systran, WorldLingo, Babel Fish or a custom one) and its credentials. Made in code or from a login
// URL "mt://translationservice.com/translate?type=...&src=...&tgt=..." with the service's own
// parameters.
package org.brarimex.tm3.mt.translationservice;

import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.mt.MtLoginUrl;
import org.brarimex.tm3.mt.model.DeepLFormality;
import org.brarimex.tm3.mt.model.GooglePremiumEditionModel;
import org.brarimex.tm3.mt.model.MicrosoftRegion;

public class TranslationServiceTmConnectionInfo extends ConnectionInfo {

    public static final Pattern TRANSLATION_SERVICE_PATTERN = Pattern
            .compile("^mt://translationservice\\.com/translate\\?type=\\w+.*$");

    private final TranslationServiceType _serviceType;
    private String _userName;
    private String _password;
    private String _premiumKey;
    private GooglePremiumEditionModel _googlePremiumEditionModel;
    private String _azureKey;
    private String _clientId;
    private String _clientSecret;
    private String _category;
    private MicrosoftRegion _microsoftRegion = MicrosoftRegion.GLOBAL;
    private String _deeplApiKey;
    private DeepLFormality _deepLFormality = DeepLFormality.DEFAULT;
    private String _systranKey;
    private CustomMtConfig _customMtConfig;

    public TranslationServiceTmConnectionInfo(TranslationServiceType serviceType) {
        _serviceType = serviceType;
        setName(serviceType.name());
    }

    /** Reads a login URL as MtUrlPreparator writes it. */
    public TranslationServiceTmConnectionInfo(String loginUrl) {
        Map<String, String> parameters = MtLoginUrl.parameters(loginUrl);
        _serviceType = serviceType(parameters.get("type"));
        setName(_serviceType.name());
        MtLoginUrl.applyLocales(this, parameters);
        _userName = parameters.get("user");
        _password = parameters.get("password");
        _premiumKey = parameters.get("premiumkey");
        if (parameters.get("model") != null) {
            _googlePremiumEditionModel = GooglePremiumEditionModel
                    .valueOf(parameters.get("model").toUpperCase(Locale.ENGLISH));
        }
        _azureKey = parameters.get("azurekey");
        _clientId = parameters.get("clientid");
        _clientSecret = parameters.get("clientsecret");
        _category = parameters.get("category");
        _deeplApiKey = parameters.get("authkey");
        _systranKey = parameters.get("systrankey");
    }

    private static TranslationServiceType serviceType(String type) {
        if ("worldlingo".equals(type)) {
            return TranslationServiceType.WORLD_LINGO;
        }
        if ("babelfish".equals(type)) {
            return TranslationServiceType.BABEL_FISH;
        }
        return TranslationServiceType.valueOf(String.valueOf(type).toUpperCase(Locale.ENGLISH));
    }

    public TranslationServiceType getServiceType() {
        return _serviceType;
    }

    public String getUserName() {
        return _userName;
    }

    public void setUserName(String userName) {
        _userName = userName;
    }

    public String getPassword() {
        return _password;
    }

    public void setPassword(String password) {
        _password = password;
    }

    public String getPremiumKey() {
        return _premiumKey;
    }

    public void setPremiumKey(String premiumKey) {
        _premiumKey = premiumKey;
    }

    public GooglePremiumEditionModel getGooglePremiumEditionModel() {
        return _googlePremiumEditionModel;
    }

    public void setGooglePremiumEditionModel(GooglePremiumEditionModel googlePremiumEditionModel) {
        _googlePremiumEditionModel = googlePremiumEditionModel;
    }

    public String getAzureKey() {
        return _azureKey;
    }

    public void setAzureKey(String azureKey) {
        _azureKey = azureKey;
    }

    public String getClientId() {
        return _clientId;
    }

    public void setClientId(String clientId) {
        _clientId = clientId;
    }

    public String getClientSecret() {
        return _clientSecret;
    }

    public void setClientSecret(String clientSecret) {
        _clientSecret = clientSecret;
    }

    public String getCategory() {
        return _category;
    }

    public void setCategory(String category) {
        _category = category;
    }

    public MicrosoftRegion getMicrosoftRegion() {
        return _microsoftRegion;
    }

    public void setMicrosoftRegion(MicrosoftRegion microsoftRegion) {
        _microsoftRegion = microsoftRegion;
    }

    public String getDeeplApiKey() {
        return _deeplApiKey;
    }

    public void setDeeplApiKey(String deeplApiKey) {
        _deeplApiKey = deeplApiKey;
    }

    public DeepLFormality getDeepLFormality() {
        return _deepLFormality;
    }

    public void setDeepLFormality(DeepLFormality deepLFormality) {
        _deepLFormality = deepLFormality;
    }

    public String getSystranKey() {
        return _systranKey;
    }

    public void setSystranKey(String systranKey) {
        _systranKey = systranKey;
    }

    private String _systranGateway;

    /** The Systran API gateway (the service's base URL) the key belongs to. */
    public void setSystranGateway(String systranGateway) {
        _systranGateway = systranGateway;
    }

    public CustomMtConfig getCustomMtConfig() {
        return _customMtConfig;
    }

    public void setCustomMtConfig(CustomMtConfig customMtConfig) {
        _customMtConfig = customMtConfig;
    }

    @Override
    public String getAddress() {
        String address = "mt://translationservice.com/translate?type=" + _serviceType.name().toLowerCase(Locale.ENGLISH)
                + "&src=" + getSource() + "&tgt=" + getTarget();
        return _customMtConfig == null ? address : address + "&url=" + _customMtConfig.getUrl();
    }
}
