/*
 * Keeps a registry of sequencers that allows at most one sequencer per concrete class and hands
 * out ids for them. The registry state lives in the temporary context of the current ContextHolder
 * context and is fetched or created by provideContext on every call, so callers under different
 * contexts see separate registries. addSequencer fills two maps that must stay in step: an
 * id-to-sequencer map for lookups and a class-to-id map for the one-per-class rule.
 * removeSequencer clears both.
 */
package org.brarimex.editor.actions.sequence;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.actions.services.sequence.SequenceRegistry;
import org.brarimex.editor.actions.services.sequence.Sequencer;
import org.brarimex.editor.commons.unique.UniqueIdGenerator;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.TemporaryContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SequenceRegistryImpl implements SequenceRegistry {

    /**
     * Per-context state kept as an item of the temporary context; provideContext creates one
     * instance per temporary context.
     */
    private static class SequenceRegistryContext {

        private final UniqueIdGenerator _generator = new UniqueIdGenerator();

        private final Map<String, Sequencer> _sequencerMap = new HashMap<>();

        private final Map<Class<? extends Sequencer>, String> _sequencerTypeMap = new HashMap<>();

        private UniqueIdGenerator getGenerator() {
            return _generator;
        }

        private synchronized Map<String, Sequencer> getSequencerMap() {
            return _sequencerMap;
        }

        private synchronized Map<Class<? extends Sequencer>, String> getSequencerTypeMap() {
            return _sequencerTypeMap;
        }
    }

    private static final Logger LOG = LoggerFactory.getLogger(SequenceRegistryImpl.class);

    @Override
    public String addSequencer(Sequencer sequencer) {
        String id;
        if (sequencer == null) {
            LOG.error("Null sequencer");
            id = "";
        } else {
            SequenceRegistryContext context = provideContext();
            Class<? extends Sequencer> sequencerType = sequencer.getClass();
            Map<Class<? extends Sequencer>, String> sequencerTypeMap = context.getSequencerTypeMap();
            String existingSequencerIdForType = sequencerTypeMap.get(sequencerType);
            if (existingSequencerIdForType == null) {
                id = context.getGenerator()
                            .getNextId();
                sequencer.setSequencerId(id);
                sequencerTypeMap.put(sequencerType, id);
                Map<String, Sequencer> sequencerMap = context.getSequencerMap();
                sequencerMap.put(id, sequencer);
                LOG.debug("Added sequencer, id: {}", id);
            } else {
                LOG.warn("Sequencer registry already contains sequencer for \"{}\".", sequencerType);
                id = existingSequencerIdForType;
            }
        }
        return id;
    }

    @Override
    public Sequencer getSequencer(String id) {
        SequenceRegistryContext context = provideContext();
        return context.getSequencerMap()
                      .get(id);
    }

    @Override
    public boolean removeSequencer(Sequencer sequencer) {
        String id = sequencer.getSequencerId();

        SequenceRegistryContext context = provideContext();
        boolean removed = context.getSequencerMap()
                                 .remove(id) != null;
        if (removed) {
            LOG.debug("Sequencer removed, id: {}", id);
            Class<? extends Sequencer> sequencerType = sequencer.getClass();
            Map<Class<? extends Sequencer>, String> sequencerTypeMap = context.getSequencerTypeMap();
            sequencerTypeMap.remove(sequencerType);
        } else if (LOG.isWarnEnabled()) {
            LOG.warn("Trying to remove non existing sequencer, id: {}", id);
        }

        return removed;
    }

    private SequenceRegistryContext provideContext() {
        TemporaryContext tempContext = ContextHolder.getContext()
                                                    .getTemporaryContext();
        Object context = tempContext.getItem(SequenceRegistryImpl.class);

        // A missing item, or one of another type under this key, is replaced by a fresh empty
        // registry, so the first call in a context creates it.
        if (!(context instanceof SequenceRegistryContext)) {
            context = new SequenceRegistryContext();
            tempContext.setItem(SequenceRegistryImpl.class, context);
        }

        return (SequenceRegistryContext) context;
    }
}
