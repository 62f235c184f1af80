/*
 * Carries the create-local-glossary request from the dialog to PcCreateLocalGlossaryAction through
 * plain getters and setters with no validation of its own; the action's checkParameter does the
 * checking. The proceed flag is changed after submission, by the action's warning preprocessor
 * when the user confirms.
 */
package org.brarimex.editor.project.desktop.creation.glossary;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PcCreateLocalGlossaryParameter extends AbstractProgressActionParameter {

    /**
     * Ids looked up in PcRegistryService to reject a new glossary whose URL or symbolic name is
     * already in use.
     */
    private List<String> _alreadyAddedGlossaryIds;
    private String _dialogId;
    private String _glossaryName;
    /**
     * Parent directory in which the new glossary folder is created.
     */
    private String _glossaryPath;
    private boolean _proceed;
    private boolean _readOnly;
    /**
     * Locale codes held as strings. The action validates them with Locale.checkLocale and parses
     * them with Locale.makeLocale.
     */
    private String _sourceLocale;
    private String _targetLocale;

    public List<String> getAlreadyAddedGlossaryIds() {
        return _alreadyAddedGlossaryIds;
    }

    public String getDialogId() {
        return _dialogId;
    }

    public String getGlossaryName() {
        return _glossaryName;
    }

    public String getGlossaryPath() {
        return _glossaryPath;
    }

    public String getSourceLocale() {
        return _sourceLocale;
    }

    public String getTargetLocale() {
        return _targetLocale;
    }

    public boolean isProceed() {
        return _proceed;
    }

    public boolean isReadOnly() {
        return _readOnly;
    }

    public void setAlreadyAddedGlossaryIds(final List<String> alreadyAddedGlossaryIds) {
        _alreadyAddedGlossaryIds = alreadyAddedGlossaryIds;
    }

    public void setDialogId(final String dialogId) {
        _dialogId = dialogId;
    }

    public void setGlossaryName(final String glossaryName) {
        _glossaryName = glossaryName;
    }

    public void setGlossaryPath(final String glossaryPath) {
        _glossaryPath = glossaryPath;
    }

    public void setProceed(final boolean proceed) {
        _proceed = proceed;
    }

    public void setReadOnly(final boolean readOnly) {
        _readOnly = readOnly;
    }

    public void setSourceLocale(final String sourceLocale) {
        _sourceLocale = sourceLocale;
    }

    public void setTargetLocale(final String targetLocale) {
        _targetLocale = targetLocale;
    }
}
