/*
 * Maintains a registry of terminology connector data keyed by connector id. The backing
 * TerminologyConnectorRegistryData is stored in the current temporary context under this class as
 * key, and is created on first access. Every method resolves the context anew, so registrations
 * land in whichever temporary context is current at the time of the call.
 */
package org.brarimex.editor.terminologyadmin;

import java.util.Map;
import java.util.Set;

import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.TemporaryContext;
import org.brarimex.editor.glossary.services.GlossaryConnector;
import org.brarimex.editor.terminologyadmin.services.TerminologyConnectorRegistryService;
import org.brarimex.editor.terminologyadmin.services.TerminologyData;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TerminologyConnectorRegistryServiceImpl implements TerminologyConnectorRegistryService {

    private static final Logger LOG = LoggerFactory.getLogger(TerminologyConnectorRegistryServiceImpl.class);

    @Override
    public void addTerminologyConnectorData(String terminologyConnectorId,
                                            TerminologyData terminologyConnectorData) {

        Map<String, TerminologyData> terminologyConnectors = getTerminologyConnectors();

        // put replaces any data already registered under the same id.
        terminologyConnectors.put(terminologyConnectorId, terminologyConnectorData);
    }

    /**
     * Returns null and logs an error when the id is unknown; a known id returns the connector
     * stored in its TerminologyData.
     */
    @Override
    public GlossaryConnector getConnector(String glossaryConnectorId) {

        GlossaryConnector result = null;
        TerminologyData terminologyData = getTerminologyConnectors().get(glossaryConnectorId);
        if (terminologyData == null) {
            LOG.error("There is no connector with id: {}",
                      glossaryConnectorId);
        } else {
            result = terminologyData.getTerminologyConnector();
        }
        return result;
    }

    /**
     * The key set is a live view of the synchronized map, so later additions and removals show
     * through, and iteration requires synchronizing on the map.
     */
    @Override
    public Set<String> getTerminologyConnectorIds() {
        return getTerminologyConnectors().keySet();
    }

    @Override
    public TerminologyData getTerminologyData(String glossaryConnectorId) {

        return getTerminologyConnectors().get(glossaryConnectorId);
    }

    public boolean isEmpty() {
        return getTerminologyConnectors().isEmpty();
    }

    @Override
    public void removeTerminologyConnectorData(String terminologyConnectorId) {

        getTerminologyConnectors().remove(terminologyConnectorId);
    }

    /**
     * If the context holds nothing under this key, or an object of another type, a new empty
     * registry is stored in its place, so the first call in a context creates the registry.
     */
    private TerminologyConnectorRegistryData getData() {
        TemporaryContext temp = getTempContext();
        Object item = temp.getItem(TerminologyConnectorRegistryServiceImpl.class);

        TerminologyConnectorRegistryData data = null;

        if (item instanceof TerminologyConnectorRegistryData) {
            data = (TerminologyConnectorRegistryData) item;
        } else {
            data = new TerminologyConnectorRegistryData();
            temp.setItem(TerminologyConnectorRegistryServiceImpl.class, data);
        }

        return data;
    }

    private TemporaryContext getTempContext() {
        return ContextHolder.getContext().getTemporaryContext();
    }

    private Map<String, TerminologyData> getTerminologyConnectors() {

        TerminologyConnectorRegistryData data = getData();
        return data.getTerminologyConnectorsDatas();
    }
}
