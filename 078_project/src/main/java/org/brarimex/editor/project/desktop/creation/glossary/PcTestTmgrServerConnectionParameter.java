/*
 * Holds the dialog ID, server URL, and source and target locale codes for the HTTP connection test
 * in PcTestTmgrServerConnectionAction. The setters only store the values; that action rejects an
 * empty dialog ID or URL and any locale code that Locale.checkLocale does not accept.
 */
package org.brarimex.editor.project.desktop.creation.glossary;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

/**
 * Needed data for testing.
 * 
 */
public class PcTestTmgrServerConnectionParameter extends AbstractProgressActionParameter {

    private String _dialogId;

    private String _glossarySourceLocale;

    private String _glossaryTargetLocale;

    private String _url;

    public String getDialogId() {

        return _dialogId;
    }

    public String getGlossarySourceLocale() {

        return _glossarySourceLocale;
    }

    public String getGlossaryTargetLocale() {

        return _glossaryTargetLocale;
    }

    public String getUrl() {

        return _url;
    }

    public void setDialogId(final String dialogId) {

        _dialogId = dialogId;
    }

    public void setGlossarySourceLocale(final String glossarySourceLocale) {

        _glossarySourceLocale = glossarySourceLocale;
    }

    public void setGlossaryTargetLocale(final String glossaryTargetLocale) {

        _glossaryTargetLocale = glossaryTargetLocale;
    }

    public void setUrl(final String url) {

        _url = url;
    }
}
