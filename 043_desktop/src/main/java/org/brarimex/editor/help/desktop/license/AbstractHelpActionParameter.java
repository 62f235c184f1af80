/*
 * Holds the flag that records a confirmed restart, so a later run with the same parameter object
 * can tell that the confirmation step is done.
 */
package org.brarimex.editor.help.desktop.license;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class AbstractHelpActionParameter
        extends AbstractProgressActionParameter
{
    private boolean _restartConfirmed;

    public boolean isRestartConfirmed()
    {
        return _restartConfirmed;
    }

    public void setRestartConfirmed(boolean restartConfirmed)
    {
        _restartConfirmed = restartConfirmed;
    }
}
