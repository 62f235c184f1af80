/*
 * Keeps a per-context registry that maps generated connector ids to TM registry data. Every public
 * method goes through getTmDatas, which fetches or lazily creates a TmConnectorRegistryContext.
 * That context is stored in the current context's temporary context, keyed by this class, so each
 * context sees its own map. Ids come from one generator shared by all instances.
 */
package org.brarimex.editor.tmadmin;

import java.util.Map;
import java.util.Set;

import org.brarimex.editor.commons.unique.UniqueIdGenerator;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.TemporaryContext;
import org.brarimex.editor.tmadmin.services.TmConnectorRegistryService;
import org.brarimex.editor.tmadmin.services.TmRegistryData;

public class TmConnectorRegistryServiceImpl implements TmConnectorRegistryService {

    /**
     * Static, so ids are drawn from a single sequence across all contexts and instances.
     */
    private static UniqueIdGenerator _generator = new UniqueIdGenerator();

    private static UniqueIdGenerator getGenerator() {
        return _generator;
    }

    @Override
    public String addTmData(final TmRegistryData tmData) {
        String id = getGenerator().getNextId();
        Map<String, TmRegistryData> tmDatas = getTmDatas();
        tmDatas.put(id, tmData);

        return id;
    }

    @Override
    public Set<String> geTmConnectorIds() {
        // A Map keySet is backed by its map, so later adds and removals on this context's map show
        // up in the returned set.
        return getTmDatas().keySet();
    }

    @Override
    public TmRegistryData getTmDataPerConnectorId(final String tmConnectorId) {

        TmRegistryData tmData = null;

        Map<String, TmRegistryData> tmDatas = getTmDatas();
        tmData = tmDatas.get(tmConnectorId);

        return tmData;
    }

    public boolean isEmpty() {
        return getTmDatas().isEmpty();
    }

    @Override
    public void removeTmData(final String tmConnectorId) {
        Map<String, TmRegistryData> tmConnectors = getTmDatas();
        tmConnectors.remove(tmConnectorId);
    }

    private TmConnectorRegistryContext getData() {
        TemporaryContext temp = getTempContext();

        TmConnectorRegistryContext data;
        Object item = temp.getItem(TmConnectorRegistryServiceImpl.class);

        // Anything other than a registry context, including no stored item at all, is replaced by
        // a new empty context. That context is stored back so later calls in the same context
        // reuse it.
        if (item instanceof TmConnectorRegistryContext) {
            TmConnectorRegistryContext tmConnectorRegistryContext = (TmConnectorRegistryContext) item;
            data = tmConnectorRegistryContext;
        } else {
            data = new TmConnectorRegistryContext();
            temp.setItem(TmConnectorRegistryServiceImpl.class, data);
        }

        return data;
    }

    private TemporaryContext getTempContext() {
        return ContextHolder.getContext().getTemporaryContext();
    }

    private Map<String, TmRegistryData> getTmDatas() {
        TmConnectorRegistryContext data = getData();
        return data.getTmData();
    }

}
