/*
 * Holds the activation key that LicenseWebActivationAction rejects when empty and sends, encoded
 * by the Mlr, to the activation server.
 */
package org.brarimex.editor.help.desktop.license;

public class LicenseWebActivationActionParameter extends AbstractHelpActionParameter {

    private String _activationKey;

    public String getActivationKey() {
        return _activationKey;
    }

    public void setActivationKey(String activationKey) {
        _activationKey = activationKey;
    }

}
