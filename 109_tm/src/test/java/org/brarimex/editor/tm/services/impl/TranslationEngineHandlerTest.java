/*
 * Checks createNameToEngineMap on three engines held in a HashMap, whose iteration order is
 * unspecified, so the order of the result can only come from sorting by name.
 */
package org.brarimex.editor.tm.services.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.tm.services.TranslationEngineInfo;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.mt.translationservice.TranslationServiceTmConnectionInfo;
import org.brarimex.tm3.mt.translationservice.TranslationServiceType;
import org.brarimex.tm3.solr.tm.model.LocalSolrTmConnectionInfo;
import org.junit.jupiter.api.Test;

/**
 * The connected engines are keyed by the name their matches carry and numbered in name order.
 */
class TranslationEngineHandlerTest {

    @Test
    void enginesAreKeyedByNameAndNumberedInNameOrder() throws Exception {
        ConnectionInfo deepL = new TranslationServiceTmConnectionInfo(TranslationServiceType.DEEPL);
        deepL.setName("DeepL");
        ConnectionInfo named = new LocalSolrTmConnectionInfo("local:///tmp/a");
        named.setName("Alpha TM");
        // This connection has no name of its own, so it should take its server's name. The named
        // connection above keeps its own and ignores its server's.
        ConnectionInfo unnamed = new LocalSolrTmConnectionInfo("local:///tmp/b");
        ServerInfo server = new ServerInfo("Beta TM", Locale.ENGLISH, Locale.GERMAN, false, false);

        Map<ConnectionInfo, ServerInfo> connected = new HashMap<>();
        // A null server info is fine here because the connection carries its own name.
        connected.put(deepL, null);
        connected.put(unnamed, server);
        connected.put(named, new ServerInfo("ignored", Locale.ENGLISH, Locale.GERMAN, false, false));

        Map<String, TranslationEngineInfo> engines = new TranslationEngineHandler().createNameToEngineMap(connected);

        // The keys come out sorted and numbered from 1: "Alpha TM" 1, "Beta TM" 2, "DeepL" 3.
        assertEquals(List.of("Alpha TM", "Beta TM", "DeepL"), List.copyOf(engines.keySet()));
        assertEquals(1, engines.get("Alpha TM").getXliffEngineId());
        assertEquals(2, engines.get("Beta TM").getXliffEngineId());
        assertEquals(3, engines.get("DeepL").getXliffEngineId());
        // The engine info holds the very objects passed in, as assertSame checks, not copies.
        assertSame(unnamed, engines.get("Beta TM").getConnectionInfo());
        assertSame(server, engines.get("Beta TM").getServerInfo());
        assertEquals("DeepL", engines.get("DeepL").getEngineName());
    }
}
