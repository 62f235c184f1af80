package org.brarimex.editor.actions.services.sequence;

/**
 * A sequence that handles events and can be identified within a registry.
 *
 */
public interface Sequencer extends SequencerEventHandler, SequencerIdHandler {
}
