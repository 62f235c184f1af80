package org.brarimex.editor.actions.services.sequence;

/**
 * This interface provides the Sequencer ID and its parent Sequencer ID.<br />
 * The ID and Parent ID are set only if the Sequencer Object is registered in a <br />
 * Registry.<br />
 *
 */
public interface SequencerIdHandler {
    /**
     * This method returns the Sequencer ID of the parent sequencer.<br />
     * If the current sequencer has no parent sequencer, then it will return<br />
     * null.<br />
     *
     * @return the parent sequencer ID.
     */
    public String getParentSequencerId();

    /**
     * This method should return the current registered Sequencer ID.<br />
     * If the Sequencer is not registered, then it will return null.<br />
     *
     * @return the ID of the registered Sequencer.
     */
    public String getSequencerId();

    /**
     * This method is called from an implementation of {@code SequenceRegistry} in order to<br />
     * set the Sequencer ID.<br />
     * <b>The implementation of {@code SequencerIdHandler} should never call this method.</b><br />
     *
     * @param sequencerId represents the ID of the registered sequencer.<br />
     * This argument will be null, if a given sequencer is removed from a registry<br />
     * or if the registry rejected {@link SequenceRegistry#addSequencer(Sequencer)}<br />
     * method.<br />
     */
    public void setSequencerId(String sequencerId);

}
