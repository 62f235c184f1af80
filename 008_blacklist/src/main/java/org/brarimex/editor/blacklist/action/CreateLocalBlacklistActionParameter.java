/*
 * Request data for CreateLocalBlacklistAction. It holds the target directory, the target locale
 * code as text (parsed later with Locale.makeLocale), the id of the dialog to close on success,
 * and the read-only and selected flags that are passed to the new descriptor. The proceed flag
 * starts false, and only AreYouSurePreprocessor sets it, when the user answers yes to the
 * directory warning.
 */
package org.brarimex.editor.blacklist.action;

public class CreateLocalBlacklistActionParameter extends AbstractAddOrModifyBlacklistActionParameter {

    private String _blacklistPath;
    private String _dialogId;

    private boolean _proceed;
    private boolean _readOnly;
    /**
     * When true, the blacklist is added only if BlacklistRestrictionsService.canSelectBlacklist
     * allows it; otherwise an error dialog is shown instead.
     */
    private boolean _selected;

    private String _targetLocale;

    public String getBlacklistPath() {
        return _blacklistPath;
    }

    public String getDialogId() {
        return _dialogId;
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

    public boolean isSelected() {
        return _selected;
    }

    public void setBlacklistPath(String blacklistPath) {
        _blacklistPath = blacklistPath;
    }

    public void setDialogId(String dialogId) {
        _dialogId = dialogId;
    }

    public void setProceed(boolean proceed) {
        _proceed = proceed;
    }

    public void setReadOnly(boolean readOnly) {
        _readOnly = readOnly;
    }

    public void setSelected(boolean selected) {
        _selected = selected;
    }

    public void setTargetLocale(String targetLocale) {
        _targetLocale = targetLocale;
    }

}
