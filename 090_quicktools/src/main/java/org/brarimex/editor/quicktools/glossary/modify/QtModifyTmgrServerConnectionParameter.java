/*
 * Carries the inputs of the HTTP glossary edit action as plain strings: the ids of the stored
 * glossary and of the dialog to close, plus the requested name, URL, and source and target locale
 * codes.
 */
package org.brarimex.editor.quicktools.glossary.modify;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class QtModifyTmgrServerConnectionParameter extends AbstractProgressActionParameter {

    private String _dialogId;

    private String _glossaryId;

    private String _glossaryName;

    /**
     * Locale codes stay strings here; the action's checkParameter validates them with
     * Locale.checkLocale, and provideDescriptor turns them into Locale objects.
     */
    private String _glossarySourceLocale;

    private String _glossaryTargetLocale;

    /**
     * Becomes the new URL only when the stored descriptor's flag is off, but is always compared
     * with the stored URL to decide whether anything changed.
     */
    private String _glossaryUrl;

    public String getDialogId() {
        return _dialogId;
    }

    public String getGlossaryId() {
        return _glossaryId;
    }

    public String getGlossaryName() {
        return _glossaryName;
    }

    public String getGlossarySourceLocale() {
        return _glossarySourceLocale;
    }

    public String getGlossaryTargetLocale() {
        return _glossaryTargetLocale;
    }

    public String getGlossaryUrl() {
        return _glossaryUrl;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setGlossaryId(String glossaryId) {
        _glossaryId = glossaryId;
    }

    public void setGlossaryName(String glossaryName) {
        _glossaryName = glossaryName;
    }

    public void setGlossarySourceLocale(String glossarySourceLocale) {
        _glossarySourceLocale = glossarySourceLocale;
    }

    public void setGlossaryTargetLocale(String glossaryTargetLocale) {
        _glossaryTargetLocale = glossaryTargetLocale;
    }

    public void setGlossaryUrl(String glossaryUrl) {
        _glossaryUrl = glossaryUrl;
    }

}
