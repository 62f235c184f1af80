/*
 * Dialog request parameter that adds a client platform string, validated and parsed only when the
 * application type is WEB.
 */
package org.brarimex.editor.layout.mvc;

public class GetApplicationTypeDialogParameter extends GetApplicationTypeParameter {

    private String _clientPlatform;

    public String getClientPlatform() {
        return _clientPlatform;
    }

    public void setClientPlatform(String clientPlatform) {
        _clientPlatform = clientPlatform;
    }
}
