package org.brarimex.editor.tm.services.impl;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.tm.services.TranslationEngineInfo;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.ServerInfo;

/**
 * Names the connected translation engines (TMs and MT services) and numbers them for the XLIFF
 * engine id that a match taken from an engine carries.
 */
public class TranslationEngineHandler {

    /**
     * Keys each engine by the name its matches carry: the connection name, else the server's
     * name. Ids run from 1 in name order, so the same set of engines always gets the same ids; an
     * engine without a name is left out.
     */
    public Map<String, TranslationEngineInfo> createNameToEngineMap(final Map<ConnectionInfo, ServerInfo> connected) {
        // Insertion order follows the sorted list, so iterating the result gives names in id
        // order.
        final Map<String, TranslationEngineInfo> byName = new LinkedHashMap<>();
        final List<Map.Entry<String, TranslationEngineInfo>> named = new ArrayList<>();
        for (final Map.Entry<ConnectionInfo, ServerInfo> entry : connected.entrySet()) {
            final ConnectionInfo connectionInfo = entry.getKey();
            final ServerInfo serverInfo = entry.getValue();
            String name = connectionInfo.getName();
            // The connection name always wins. The server name is only a fallback, and a null
            // server info simply leaves no fallback.
            if (name == null && serverInfo != null) {
                name = serverInfo.getName();
            }
            if (name == null) {
                continue;
            }
            final TranslationEngineInfo engineInfo = new TranslationEngineInfo();
            engineInfo.setConnectionInfo(connectionInfo);
            engineInfo.setServerInfo(serverInfo);
            engineInfo.setEngineName(name);
            named.add(Map.entry(name, engineInfo));
        }
        // Sorting makes the ids independent of the input map's iteration order. The sort is
        // stable, so among equal names the input order still decides which engine is kept.
        named.sort(Map.Entry.comparingByKey());
        int engineId = 0;
        for (final Map.Entry<String, TranslationEngineInfo> entry : named) {
            // Of engines sharing a name, only the first is kept and numbered, so ids have no gaps:
            // names B, A, A give A=1 and B=2.
            if (!byName.containsKey(entry.getKey())) {
                entry.getValue().setXliffEngineId(++engineId);
                byName.put(entry.getKey(), entry.getValue());
            }
        }
        return byName;
    }
}
