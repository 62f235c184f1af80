/*
 * Gathers the inputs of a transcheck run on top of the progress action parameter base. These are
 * file, glossary and blacklist id lists, dialog init data, a report location, location option and
 * name, three skip flags, and the options as an unparsed Gson JsonElement. Every accessor only
 * reads or writes its field, and lists and the JSON tree are kept by reference. Nothing checks
 * that required values are present.
 */
package org.brarimex.editor.quicktools.action;

import com.google.gson.JsonElement;

import java.util.List;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;
import org.brarimex.editor.browserwindow.services.InitDialogData;

public class QtTranscheckParameter extends AbstractProgressActionParameter {

    /**
     * Stays null until set; because the setter keeps the caller's list, later changes to that list
     * show through the getter, as with the other id lists.
     */
    private List<String> _blacklistIds;

    private List<String> _fileIds;

    private List<String> _glossaryIds;

    private InitDialogData _initDialogData;

    private String _reportLocation;

    /**
     * Kept as raw text; QtReportLocationUIType.parse maps "custom" and "original" to constants and
     * throws for anything else.
     */
    private String _reportLocationOption;

    private String _reportName;

    /**
     * The three skip flags start false and are set independently of the id lists.
     */
    private boolean _skipBlacklistCheck;

    private boolean _skipMissingDictionaries;

    private boolean _skipTerminologyCheck;

    /**
     * Same type as in QtTranscheckCardOptions; the tree is stored exactly as given, so no part of
     * its structure is checked here.
     */
    private JsonElement _transcheckOptions;

    public List<String> getBlacklistIds() {
        return _blacklistIds;
    }

    public List<String> getFileIds() {
        return _fileIds;
    }

    public List<String> getGlossaryIds() {
        return _glossaryIds;
    }

    public InitDialogData getInitDialogData() {
        return _initDialogData;
    }

    public String getReportLocation() {
        return _reportLocation;
    }

    public String getReportLocationOption() {
        return _reportLocationOption;
    }

    public String getReportName() {
        return _reportName;
    }

    public JsonElement getTranscheckOptions() {
        return _transcheckOptions;
    }

    public boolean isSkipBlacklistCheck() {
        return _skipBlacklistCheck;
    }

    public boolean isSkipMissingDictionaries() {
        return _skipMissingDictionaries;
    }

    public boolean isSkipTerminologyCheck() {
        return _skipTerminologyCheck;
    }

    public void setBlacklistIds(List<String> blacklistIds) {
        this._blacklistIds = blacklistIds;
    }

    public void setFileIds(List<String> fileIds) {
        this._fileIds = fileIds;
    }

    public void setGlossaryIds(List<String> glossaryIds) {
        this._glossaryIds = glossaryIds;
    }

    public void setInitDialogData(InitDialogData initDialogData) {
        this._initDialogData = initDialogData;
    }

    public void setReportLocation(String reportLocation) {
        this._reportLocation = reportLocation;
    }

    public void setReportLocationOption(String reportLocationOption) {
        this._reportLocationOption = reportLocationOption;
    }

    public void setReportName(String reportName) {
        this._reportName = reportName;
    }

    public void setSkipBlacklistCheck(boolean skipBlacklistCheck) {
        this._skipBlacklistCheck = skipBlacklistCheck;
    }

    public void setSkipMissingDictionaries(boolean skipMissingDictionaries) {
        this._skipMissingDictionaries = skipMissingDictionaries;
    }

    public void setSkipTerminologyCheck(boolean skipTerminologyCheck) {
        this._skipTerminologyCheck = skipTerminologyCheck;
    }

    public void setTranscheckOptions(JsonElement transcheckOptions) {
        this._transcheckOptions = transcheckOptions;
    }
}
