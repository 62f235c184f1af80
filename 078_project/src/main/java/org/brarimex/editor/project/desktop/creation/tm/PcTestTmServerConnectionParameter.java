/*
 * Holds the dialog id that receives the test result and the URL of the HTTP TM server to probe.
 */
package org.brarimex.editor.project.desktop.creation.tm;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcTestTmServerConnectionParameter extends AbstractProgressActionParameter {
    private String _dialogId;

    private String _url;

    public String getDialogId() {
        return _dialogId;
    }

    public String getUrl() {
        return _url;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setUrl(String url) {
        _url = url;
    }
}
