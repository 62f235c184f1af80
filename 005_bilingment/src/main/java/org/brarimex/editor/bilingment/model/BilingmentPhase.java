package org.brarimex.editor.bilingment.model;

/**
 * A phase of the document's workflow as its header lists it: the phase name and the process the
 * phase belongs to.
 */
public class BilingmentPhase
{
    /**
     * Stands for "no phase" where a document's header lists none; it has neither name nor process.
     */
    public static final BilingmentPhase NULL_PHASE = new BilingmentPhase(null);

    private final String _name;
    /**
     * Not final: the process is set after construction and can stay null.
     */
    private String _process;

    public BilingmentPhase(String name)
    {
        _name = name;
    }

    public String getName()
    {
        return _name;
    }

    public String getProcess()
    {
        return _process;
    }

    public void setProcess(String process)
    {
        _process = process;
    }

    @Override
    public String toString()
    {
        // A null name or process prints as "null", so NULL_PHASE prints "null (null)".
        return _name + " (" + _process + ")";
    }
}
