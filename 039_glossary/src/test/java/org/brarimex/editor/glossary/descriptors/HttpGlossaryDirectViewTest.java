/*
 * Checks the link and masked location of a descriptor, then its link after an update to another
 * url and target locale, and that a descriptor whose url names no user offers no link.
 */
package org.brarimex.editor.glossary.descriptors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.brarimex.foundation.locale.Locale;
import org.junit.jupiter.api.Test;

/**
 * A terminology server glossary gets a direct view link built from its connection url.
 */
class HttpGlossaryDirectViewTest {

    @Test
    void directViewLinkFollowsTheConnectionUrlAndLocales() {
        HttpGlossaryConnectionDescriptor secure = new HttpGlossaryConnectionDescriptor(
                "tmgrs://terms.example.com/app?prj=Cars&usr=ann&pass=pw", "cars", Locale.ENGLISH, Locale.GERMAN,
                true, true, true);
        assertTrue(secure.isDirectViewAvailable());
        // The tmgrs scheme becomes https, /directView.ter joins the path, prj stays, and the user
        // and password parameters give way to src and tgt locale codes.
        assertEquals("https://terms.example.com/app/directView.ter?prj=Cars&src=en&tgt=de", secure.getDirectViewUrl());
        // The location keeps scheme, host and path and hides the query behind asterisks.
        assertEquals("tmgrs://terms.example.com/app*****", secure.getDescriptiveLocation());

        secure.update("http://terms.example.com?prj=Ships&usr=ann&pwd=pw", null, null, Locale.JAPANESE, true, true,
                false);
        // The null source locale keeps English, the target becomes Japanese, and a plain http url
        // stays http.
        assertEquals("http://terms.example.com/directView.ter?prj=Ships&src=en&tgt=ja", secure.getDirectViewUrl());

        HttpGlossaryConnectionDescriptor noUser = new HttpGlossaryConnectionDescriptor("http://host?prj=P",
                "p", Locale.ENGLISH, Locale.GERMAN, false, true, false);
        assertFalse(noUser.isDirectViewAvailable());
    }
}
