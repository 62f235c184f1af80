/*
 * Plain request holder that the spellcheck service casts its incoming parameter to. Every field
 * starts null or false and is set only through the setters. The service requires command, locale
 * and dataId to be non-empty, and reads the other fields depending on the command.
 */
package org.brarimex.editor.spellcheck.msoffice.tool.impl;

public class MsOfficeToolSpellcheckParameter {

    private String _acceptedChange;
    /**
     * When true, a spellcheck request also returns the hits whose word already has an accepted
     * change, separately from the normal suggestions.
     */
    private boolean _acceptedChangesCheck;
    private String _command;
    private String _dataId;
    private String _locale;
    private String _misspeledWord;
    private String _textToCheck;

    public String getAcceptedChange() {
        return _acceptedChange;
    }

    public String getCommand() {
        return _command;
    }

    public String getDataId() {
        return _dataId;
    }

    /**
     * @return the locale
     */
    public String getLocale() {
        return _locale;
    }

    public String getMisspeledWord() {
        return _misspeledWord;
    }

    public String getTextToCheck() {
        return _textToCheck;
    }

    /**
     * @return the acceptedChangesCheck
     */
    public boolean isAcceptedChangesCheck() {
        return _acceptedChangesCheck;
    }

    public void setAcceptedChange(String acceptedChange) {
        _acceptedChange = acceptedChange;
    }

    /**
     * @param acceptedChangesCheck the acceptedChangesCheck to set
     */
    public void setAcceptedChangesCheck(boolean acceptedChangesCheck) {
        _acceptedChangesCheck = acceptedChangesCheck;
    }

    public void setCommand(String command) {
        _command = command;
    }

    /**
     * The service uses this value as the session key that groups ignored words and accepted
     * changes.
     */
    public void setDataId(String sessionId) {
        _dataId = sessionId;
    }

    /**
     * @param locale the locale to set
     */
    public void setLocale(String locale) {
        _locale = locale;
    }

    public void setMisspeledWord(String selectedWord) {
        _misspeledWord = selectedWord;
    }

    public void setTextToCheck(String textToCheck) {
        _textToCheck = textToCheck;
    }
}
