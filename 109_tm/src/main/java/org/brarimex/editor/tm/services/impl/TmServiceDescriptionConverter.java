package org.brarimex.editor.tm.services.impl;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.project.config.MtConfigurationItem;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation.locale.LocaleException;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.TmURIParseException;
import org.brarimex.tm3.mt.googletranslate2.GoogleTranslateTmConnectionInfo;
import org.brarimex.tm3.mt.model.GooglePremiumEditionModel;
import org.brarimex.tm3.mt.translationservice.CustomMtConfig;
import org.brarimex.tm3.mt.translationservice.TranslationServiceTmConnectionInfo;
import org.brarimex.tm3.mt.translationservice.TranslationServiceType;

/**
 * Turns the project's TM connection descriptors and the MT settings into the connection infos the
 * TM engine connects with. Every info is named, so that the engine's errors and matches can be
 * traced back to the TM or MT service: a TM by its symbolic name, an MT service by the fixed
 * connection name of MtConfigurationItem.
 */
public class TmServiceDescriptionConverter {

    private static final String BAD_CUSTOM_MT_URL = "Invalid custom MT URL: %s"; //$NON-NLS-1$

    /**
     * The info of a local, HTTP, GLTM or WFA TM, with the descriptor's name and locales and the
     * priority leverage attributes of the TM options; null for another kind of descriptor.
     */
    public ConnectionInfo createConnectionInfo(final TmConnectionDescriptor descriptor,
            final TmOptionsConfigurationItem tmOptionsItem) {
        // Null for any descriptor kind the creator does not handle. Naming is then skipped and
        // null is returned.
        final ConnectionInfo connectionInfo = new TmCreator().getTmConnectionInfo(descriptor, tmOptionsItem);
        if (connectionInfo != null) {
            connectionInfo.setName(descriptor.getSymbolicName());
            connectionInfo.setSource(descriptor.getSourceLocale());
            connectionInfo.setTarget(descriptor.getTargetLocale());
        }
        return connectionInfo;
    }

    public ConnectionInfo createMtGoogleConnectionInfo(final Locale source, final Locale target,
            final MtConfigurationItem mtItem) {
        final GoogleTranslateTmConnectionInfo info = new GoogleTranslateTmConnectionInfo();
        // Basic Google uses the same key field as premium, and both share
        // GOOGLE_CONNECTION_INFO_NAME.
        info.setApiKey(mtItem.getApiKeyGoogle());
        return named(info, MtConfigurationItem.GOOGLE_CONNECTION_INFO_NAME, source, target);
    }

    public ConnectionInfo createMtGooglePremiumConnectionInfo(final Locale source, final Locale target,
            final MtConfigurationItem mtItem) {
        final TranslationServiceTmConnectionInfo info = new TranslationServiceTmConnectionInfo(
                TranslationServiceType.GOOGLE);
        info.setPremiumKey(mtItem.getApiKeyGoogle());
        // Premium always uses the NMT model; the item has no setting for it.
        info.setGooglePremiumEditionModel(GooglePremiumEditionModel.NMT);
        return named(info, MtConfigurationItem.GOOGLE_CONNECTION_INFO_NAME, source, target);
    }

    /** The category is passed only when category search is on. */
    public ConnectionInfo createMtMicrosoftConnectionInfo(final Locale source, final Locale target,
            final MtConfigurationItem mtItem) {
        final TranslationServiceTmConnectionInfo info = new TranslationServiceTmConnectionInfo(
                TranslationServiceType.MICROSOFT);
        info.setAzureKey(mtItem.getApiKeyMicrosoft());
        // The region is set only when present; otherwise the info's own default stays.
        if (mtItem.getMsRegion() != null) {
            info.setMicrosoftRegion(mtItem.getMsRegion());
        }
        // A category needs both the search flag and a non-empty name. Either one alone sends no
        // category.
        if (mtItem.isMsCategorySearch() && StringUtils.isNotEmpty(mtItem.getMsCategoryName())) {
            info.setCategory(mtItem.getMsCategoryName());
        }
        return named(info, MtConfigurationItem.MICROSOFT_CONNECTION_INFO_NAME, source, target);
    }

    /** WorldLingo needs no settings of the item. */
    public ConnectionInfo createMtWordLingoConnectionInfo(final Locale source, final Locale target,
            final MtConfigurationItem mtItem) {
        final TranslationServiceTmConnectionInfo info = new TranslationServiceTmConnectionInfo(
                TranslationServiceType.WORLD_LINGO);
        return named(info, MtConfigurationItem.WORLDLINGO_CONNECTION_INFO_NAME, source, target);
    }

    public ConnectionInfo createMtDeepLConnectionInfo(final Locale source, final Locale target,
            final MtConfigurationItem mtItem) {
        final TranslationServiceTmConnectionInfo info = new TranslationServiceTmConnectionInfo(
                TranslationServiceType.DEEPL);
        info.setDeeplApiKey(mtItem.getApiKeyDeepL());
        // Formality is set only when present, leaving the info's default otherwise.
        if (mtItem.getDeepLFormality() != null) {
            info.setDeepLFormality(mtItem.getDeepLFormality());
        }
        return named(info, MtConfigurationItem.DEEPL_CONNECTION_INFO_NAME, source, target);
    }

    public ConnectionInfo createMtSystranConnectionInfo(final Locale source, final Locale target,
            final MtConfigurationItem mtItem) {
        final TranslationServiceTmConnectionInfo info = new TranslationServiceTmConnectionInfo(
                TranslationServiceType.SYSTRAN);
        info.setSystranKey(mtItem.getApiKeySystran());
        info.setSystranGateway(mtItem.getApiGatewaySystran());
        return named(info, MtConfigurationItem.SYSTRAN_CONNECTION_INFO_NAME, source, target);
    }

    /**
     * The custom service's URL must be an absolute http(s) URL; the JSON key and headers are
     * passed as the item holds them.
     */
    public ConnectionInfo createMtCustomConnectionInfo(final Locale source, final Locale target,
            final MtConfigurationItem mtItem) throws TmURIParseException, UnsupportedEncodingException, LocaleException {
        final String url = mtItem.getCustomMtUrl();
        try {
            // A null URL is treated as empty and trimmed. It has no host, so it fails the check
            // below with the same message.
            final URI uri = new URI(url == null ? "" : url.trim()); //$NON-NLS-1$
            final String scheme = uri.getScheme();
            // A relative URL has no host and is refused. The scheme is compared ignoring case, so
            // "HTTPS" passes, but any other scheme fails.
            if (uri.getHost() == null
                    || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) { //$NON-NLS-1$ //$NON-NLS-2$
                // The message shows the raw value as given, untrimmed, and "null" when none is
                // set.
                throw new TmURIParseException(String.format(BAD_CUSTOM_MT_URL, url));
            }
        } catch (final URISyntaxException e) {
            // Syntax errors, such as a space inside the URL, are reported the same way with the
            // cause kept.
            throw new TmURIParseException(String.format(BAD_CUSTOM_MT_URL, url), e);
        }
        final TranslationServiceTmConnectionInfo info = new TranslationServiceTmConnectionInfo(
                TranslationServiceType.CUSTOM);
        // url is non-null here, since null fails above. It is trimmed again so the stored URL
        // matches the one that was checked.
        info.setCustomMtConfig(new CustomMtConfig(url.trim(), mtItem.getCustomMtJsonKey(),
                mtItem.getCustomMtHeaders()));
        return named(info, MtConfigurationItem.CUSTOM_CONNECTION_INFO_NAME, source, target);
    }

    /**
     * Overwrites any name and locales on the info. The fixed name ties engine errors and matches
     * back to the MT service.
     */
    private static ConnectionInfo named(final ConnectionInfo info, final String name, final Locale source,
            final Locale target) {
        info.setName(name);
        info.setSource(source);
        info.setTarget(target);
        return info;
    }
}
