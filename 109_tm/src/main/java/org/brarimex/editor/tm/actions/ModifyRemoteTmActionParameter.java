package org.brarimex.editor.tm.actions;

public class ModifyRemoteTmActionParameter extends AbstractTmActionParameter {

    /**
     * Required, and combined with the url, only for Wfa TMs.
     */
    private String _apiKey;

    private String _cleanupPassword;

    private String _name;

    /**
     * Starts false; the warning preprocessor sets it once the user confirms replacing the current
     * primary TM.
     */
    private boolean _overwritePrimaryTm;

    /**
     * A string that TmPriorityProvider converts to the descriptor's primary flag.
     */
    private String _priority;

    private boolean _readOnly;

    private boolean _selected;

    /**
     * Parsed with Locale.makeLocale; it also selects which BlProject holds the TM.
     */
    private String _targetLocale;

    /**
     * When true, validation and permission checks are skipped and nothing is saved.
     */
    private boolean _test;

    private String _tmId;

    private String _url;

    private boolean _useCleanupPassword;

    private boolean _encryptConnection;

    public String getApiKey() {
        return _apiKey;
    }

    public String getCleanupPassword() {
        return _cleanupPassword;
    }

    public String getName() {
        return _name;
    }

    public String getPriority() {
        return _priority;
    }

    public String getTargetLocale() {
        return _targetLocale;
    }

    public String getTmId() {
        return _tmId;
    }

    public String getUrl() {
        return _url;
    }

    public boolean isEncryptConnection() {
        return _encryptConnection;
    }

    public boolean isOverwritePrimaryTm() {
        return _overwritePrimaryTm;
    }

    public boolean isReadOnly() {
        return _readOnly;
    }

    public boolean isSelected() {
        return _selected;
    }

    public boolean isTest() {
        return _test;
    }

    public boolean isUseCleanupPassword() {
        return _useCleanupPassword;
    }

    public void setApiKey(String apiKey) {
        _apiKey = apiKey;
    }

    public void setCleanupPassword(String cleanupPassword) {
        _cleanupPassword = cleanupPassword;
    }

    public void setEncryptConnection(boolean encryptConnection) {
        _encryptConnection = encryptConnection;
    }

    public void setName(String name) {
        _name = name;
    }

    public void setOverwritePrimaryTm(boolean overwritePrimaryTm) {
        _overwritePrimaryTm = overwritePrimaryTm;
    }

    public void setPriority(String priority) {
        _priority = priority;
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

    public void setTest(boolean test) {
        _test = test;
    }

    public void setTmId(String tmId) {
        _tmId = tmId;
    }

    public void setUrl(String url) {
        _url = url;
    }

    public void setUseCleanupPassword(boolean useCleanupPassword) {
        _useCleanupPassword = useCleanupPassword;
    }

}
