/*
 * A single-method contract that maps a U value to some Sequencer subtype T, so it can be a lambda.
 */
package org.brarimex.editor.actions.services.sequence;

@FunctionalInterface
public interface SequenceCreator<T extends Sequencer, U> {
    T getSequencer(U sequencer);
}
