/*
 * Checks that TmServiceDescriptionConverter turns each kind of TM descriptor and MT configuration
 * into the matching connection-info subclass. Each info carries the descriptor's name or the fixed
 * name for its service, along with the locales and the key or password. For custom MT the url must
 * be an absolute web url. Null, empty, free text, an ftp url and a relative path are each
 * rejected. Blanks around an accepted url are trimmed.
 */
package org.brarimex.editor.tm.services.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.List;

import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.tm.services.HttpTmConnectionDescriptor;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.project.config.MtConfigurationItem;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.TmURIParseException;
import org.brarimex.tm3.httpconnector.tms.TmsHttpConnectionInfo;
import org.brarimex.tm3.mt.googletranslate2.GoogleTranslateTmConnectionInfo;
import org.brarimex.tm3.mt.model.GooglePremiumEditionModel;
import org.brarimex.tm3.mt.model.MicrosoftRegion;
import org.brarimex.tm3.mt.translationservice.TranslationServiceTmConnectionInfo;
import org.brarimex.tm3.mt.translationservice.TranslationServiceType;
import org.brarimex.tm3.solr.tm.model.LocalSolrTmConnectionInfo;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The connection infos the TM engine connects with: named so that its errors and matches lead
 * back to the TM or MT service, with the project's locales and credentials.
 */
class TmServiceDescriptionConverterTest {

    private final TmServiceDescriptionConverter _converter = new TmServiceDescriptionConverter();

    @BeforeEach
    void context() {
        // Sets a user context before each test. clear removes it afterwards, so no test leaves one
        // behind for the next.
        ContextHolder.setContext(new UserContext("ctx"));
    }

    @AfterEach
    void clear() {
        ContextHolder.clearContext();
    }

    @Test
    void tmDescriptorsBecomeNamedInfosOfTheirKind() {
        String path = new File(System.getProperty("java.io.tmpdir"), "tm1").getAbsolutePath();
        ConnectionInfo local = _converter.createConnectionInfo(new LocalTmConnectionDescriptor(path, "My TM",
                Locale.ENGLISH, Locale.GERMAN, false, true, false), new TmOptionsConfigurationItem());
        assertInstanceOf(LocalSolrTmConnectionInfo.class, local);
        assertEquals("My TM", local.getName());
        assertEquals(Locale.ENGLISH, local.getSource());
        assertEquals(Locale.GERMAN, local.getTarget());
        // The local TM is expected to come out secondary, and the HTTP one, built with different
        // flags, not secondary.
        assertTrue(((LocalSolrTmConnectionInfo) local).isSecondary());

        // The third argument is expected back as the connection's cleaner password, and the
        // descriptor's read-only flag carries over to the info.
        ConnectionInfo http = _converter.createConnectionInfo(new HttpTmConnectionDescriptor(
                "http://localhost:1/tm", "Server TM", "secret", Locale.ENGLISH, Locale.GERMAN, true, true, true, false),
                new TmOptionsConfigurationItem());
        assertInstanceOf(TmsHttpConnectionInfo.class, http);
        assertEquals("Server TM", http.getName());
        assertEquals("secret", ((TmsHttpConnectionInfo) http).getCleanerPassword());
        assertTrue(http.isReadOnly());
        assertFalse(((TmsHttpConnectionInfo) http).isSecondary());
    }

    @Test
    void mtInfosCarryTheServiceNameKeyAndLocales() {
        MtConfigurationItem item = new MtConfigurationItem();
        // One configuration item holds the keys of all services, and each create method is
        // expected to pick only its own.
        item.setApiKeyGoogle("g-key");
        item.setApiKeyMicrosoft("ms-key");
        item.setMsRegion(MicrosoftRegion.WEST_EUROPE);
        item.setMsCategoryName("tech");
        item.setApiKeyDeepL("d-key");

        ConnectionInfo google = _converter.createMtGoogleConnectionInfo(Locale.ENGLISH, Locale.GERMAN, item);
        assertInstanceOf(GoogleTranslateTmConnectionInfo.class, google);
        assertEquals("g-key", ((GoogleTranslateTmConnectionInfo) google).getApiKey());
        // The name is the item's constant for the service, not anything the user entered.
        assertEquals(MtConfigurationItem.GOOGLE_CONNECTION_INFO_NAME, google.getName());
        assertEquals(Locale.GERMAN, google.getTarget());

        TranslationServiceTmConnectionInfo premium = (TranslationServiceTmConnectionInfo) _converter
                .createMtGooglePremiumConnectionInfo(Locale.ENGLISH, Locale.GERMAN, item);
        assertEquals(TranslationServiceType.GOOGLE, premium.getServiceType());
        assertEquals("g-key", premium.getPremiumKey());
        assertEquals(GooglePremiumEditionModel.NMT, premium.getGooglePremiumEditionModel());
        assertEquals(MtConfigurationItem.GOOGLE_CONNECTION_INFO_NAME, premium.getName());

        TranslationServiceTmConnectionInfo microsoft = (TranslationServiceTmConnectionInfo) _converter
                .createMtMicrosoftConnectionInfo(Locale.ENGLISH, Locale.GERMAN, item);
        // The Azure key and the region come from the item's Microsoft settings.
        assertEquals("ms-key", microsoft.getAzureKey());
        assertEquals(MicrosoftRegion.WEST_EUROPE, microsoft.getMicrosoftRegion());
        // The category counts only when category search is on.
        assertNull(microsoft.getCategory());
        // Only the info built after this call gets the category. The earlier microsoft info is not
        // rebuilt, and the name check below still reads it.
        item.setMsCategorySearch(true);
        assertEquals("tech", ((TranslationServiceTmConnectionInfo) _converter
                .createMtMicrosoftConnectionInfo(Locale.ENGLISH, Locale.GERMAN, item)).getCategory());
        assertEquals(MtConfigurationItem.MICROSOFT_CONNECTION_INFO_NAME, microsoft.getName());

        TranslationServiceTmConnectionInfo deepL = (TranslationServiceTmConnectionInfo) _converter
                .createMtDeepLConnectionInfo(Locale.ENGLISH, Locale.GERMAN, item);
        assertEquals("d-key", deepL.getDeeplApiKey());
        assertEquals(MtConfigurationItem.DEEPL_CONNECTION_INFO_NAME, deepL.getName());
        assertEquals(MtConfigurationItem.WORLDLINGO_CONNECTION_INFO_NAME,
                _converter.createMtWordLingoConnectionInfo(Locale.ENGLISH, Locale.GERMAN, item).getName());
    }

    @Test
    void customMtNeedsAnHttpUrl() throws Exception {
        MtConfigurationItem item = new MtConfigurationItem();
        item.setCustomMtJsonKey("translation");
        item.setCustomMtHeaders(List.of("Authorization: Bearer x"));

        // Each bad value, null and empty included, must throw TmURIParseException. The value is
        // passed as the assertion message so that a failure names the case.
        for (String bad : new String[] { null, "", "not a url", "ftp://host/mt", "/relative/path" }) {
            item.setCustomMtUrl(bad);
            assertThrows(TmURIParseException.class,
                    () -> _converter.createMtCustomConnectionInfo(Locale.ENGLISH, Locale.GERMAN, item), bad);
        }

        // The blanks around the url are expected to be trimmed from the stored config.
        item.setCustomMtUrl(" https://mt.example.com/translate ");
        TranslationServiceTmConnectionInfo custom = (TranslationServiceTmConnectionInfo) _converter
                .createMtCustomConnectionInfo(Locale.ENGLISH, Locale.GERMAN, item);
        assertEquals(TranslationServiceType.CUSTOM, custom.getServiceType());
        assertEquals("https://mt.example.com/translate", custom.getCustomMtConfig().getUrl());
        assertEquals("translation", custom.getCustomMtConfig().getJsonKey());
        // The header lines are expected to pass through unchanged, as a list.
        assertEquals(List.of("Authorization: Bearer x"), custom.getCustomMtConfig().getHeaderParameters());
        assertEquals(MtConfigurationItem.CUSTOM_CONNECTION_INFO_NAME, custom.getName());
    }
}
