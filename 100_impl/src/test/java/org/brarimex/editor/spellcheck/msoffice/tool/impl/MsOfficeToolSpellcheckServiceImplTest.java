/*
 * Checks that the spell check service refuses incomplete or unknown requests with exceptions. It
 * also checks that an ignoreAll request for a locale that has never been connected returns an
 * empty result.
 */
package org.brarimex.editor.spellcheck.msoffice.tool.impl;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.brarimex.editor.webserver.services.RemoteSupportToolServiceException;
import org.junit.jupiter.api.Test;

/**
 * Requests of the Office spell check tool are checked before any connection is made.
 */
class MsOfficeToolSpellcheckServiceImplTest {

    /**
     * Builds a request from the given command, locale and data id; the misspelled word is fixed,
     * so only these three vary between the cases.
     */
    private static MsOfficeToolSpellcheckParameter parameter(String command, String locale, String dataId) {
        MsOfficeToolSpellcheckParameter parameter = new MsOfficeToolSpellcheckParameter();
        parameter.setCommand(command);
        parameter.setLocale(locale);
        parameter.setDataId(dataId);
        parameter.setMisspeledWord("teh");
        return parameter;
    }

    @Test
    void incompleteOrUnknownRequestsAreRefused() throws RemoteSupportToolServiceException {
        MsOfficeToolSpellcheckServiceImpl service = new MsOfficeToolSpellcheckServiceImpl();

        // An empty data id and an empty command are refused as illegal arguments, and so is the
        // unknown command "format". An unparsable locale is refused as a service exception
        // instead.
        assertThrows(IllegalArgumentException.class, () -> service.processRequest(parameter("spellcheck", "en", "")));
        assertThrows(IllegalArgumentException.class, () -> service.processRequest(parameter("", "en", "doc1")));
        assertThrows(RemoteSupportToolServiceException.class,
                () -> service.processRequest(parameter("ignoreAll", "not a locale", "doc1")));
        assertThrows(IllegalArgumentException.class, () -> service.processRequest(parameter("format", "en", "doc1")));

        // Ignoring a word before any connection for the locale changes nothing and answers empty.
        assertTrue(service.processRequest(parameter("ignoreAll", "en", "doc1")).isEmpty());
    }
}
