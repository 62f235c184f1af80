/*
 * Holds the dialog ID and server URL for the URL-only connection test in
 * PcTestGlossaryWfServerConnectionAction; both are plain strings that only that action checks.
 */
package org.brarimex.editor.project.desktop.creation.glossary;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

/**
 * Needed data for testing.
 * 
 */
public class PcTestGlossaryWfServerConnectionParameter extends AbstractProgressActionParameter {

    private String _dialogId;

    private String _url;

    public String getDialogId() {

        return _dialogId;
    }

    public String getUrl() {

        return _url;
    }

    public void setDialogId(final String dialogId) {

        _dialogId = dialogId;
    }

    public void setUrl(final String url) {

        _url = url;
    }
}
