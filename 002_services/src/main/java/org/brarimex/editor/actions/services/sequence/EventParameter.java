package org.brarimex.editor.actions.services.sequence;

/**
 * This interface describes a parameter, that is given as the last parameter of
 * {@link SequencerEventHandler#event}.
 *
 */
public interface EventParameter {

}
