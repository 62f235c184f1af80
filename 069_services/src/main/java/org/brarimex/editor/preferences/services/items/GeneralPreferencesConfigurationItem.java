/*
 * Holds the general application preferences as a mutable settings object with a modified flag. The
 * constructor sets defaults: live preview on, score and segment id columns shown, source column
 * hidden, WYSIWYG tag formatting, and empty feedback name and email. Every setter raises the flag
 * only when the value really changes, and clearModified resets it once the settings have been
 * saved.
 */
package org.brarimex.editor.preferences.services.items;

import java.util.Objects;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.services.ApplicationConfigurationItem;

public class GeneralPreferencesConfigurationItem implements ApplicationConfigurationItem {

    /**
     * Fields without an initializer here or in the constructor start as null or false; for example
     * username, config area path and the xliff storing type are null until set.
     */
    private boolean _actionsStartAsBackground = false;
    private boolean _automaticallyOpenLivePreview;
    private String _configAreaPath;
    private String _feedbackEmail;
    private String _feedbackName;
    private boolean _modified;
    private QuickOpenTxlfChoice _rememberedQuickOpenTxlfChoice;
    private boolean _scoreColInBilingualTable;
    private boolean _segIdColInBilingualTable;
    /**
     * The only boolean that starts true through its field initializer rather than the constructor.
     */
    private boolean _showQuickOpenTxlfChoices = true;
    private boolean _sourceColInBilingualTable;
    private MsPreviewTagFormattingType _selectedTagFormatTypeInBilingualTable;

    private String _usedLicenseClient;
    private String _username;
    private XliffStoringType _xliffStoring;

    public GeneralPreferencesConfigurationItem() {
        super();
        _automaticallyOpenLivePreview = true;
        _scoreColInBilingualTable = true;
        _sourceColInBilingualTable = false;
        _segIdColInBilingualTable = true;
        _selectedTagFormatTypeInBilingualTable = MsPreviewTagFormattingType.WYSIWYG;
        // The feedback fields start as empty strings rather than null, so their getters never
        // return null before any setter runs.
        _feedbackName = "";
        _feedbackEmail = "";
    }

    public void clearModified() {
        setModified(false);
    }

    public String getConfigAreaPath() {
        return _configAreaPath;
    }

    public String getFeedbackEmail() {
        return _feedbackEmail;
    }

    public String getFeedbackName() {
        return _feedbackName;
    }

    public QuickOpenTxlfChoice getRememberedQuickOpenTxlfChoice() {
        return _rememberedQuickOpenTxlfChoice;
    }

    public MsPreviewTagFormattingType getSelectedTagFormatTypeInBilingualTable() {
        return _selectedTagFormatTypeInBilingualTable;
    }

    public String getUsedLicenseClient() {
        return _usedLicenseClient;
    }

    public String getUsername() {
        return _username;
    }

    public XliffStoringType getXliffStoring() {
        return _xliffStoring;
    }

    public boolean isActionsStartAsBackground() {
        return _actionsStartAsBackground;
    }

    public boolean isAutomaticallyOpenLivePreview() {
        return _automaticallyOpenLivePreview;
    }

    public boolean isModified() {
        return _modified;
    }

    public boolean isScoreColInBilingualTable() {
        return _scoreColInBilingualTable;
    }

    public boolean isSegIdColInBilingualTable() {
        return _segIdColInBilingualTable;
    }

    public boolean isShowQuickOpenTxlfChoices() {
        return _showQuickOpenTxlfChoices;
    }

    public boolean isSourceColInBilingualTable() {
        return _sourceColInBilingualTable;
    }

    public void setActionsStartAsBackground(boolean actionsStartAsBackground) {
        if (_actionsStartAsBackground != actionsStartAsBackground) {
            _actionsStartAsBackground = actionsStartAsBackground;
            setModified(true);
        }
    }

    public void setAutomaticallyOpenLivePreview(boolean automaticallyOpenLivePreview) {
        if (_automaticallyOpenLivePreview != automaticallyOpenLivePreview) {
            _automaticallyOpenLivePreview = automaticallyOpenLivePreview;
            setModified(true);
        }
    }

    public void setConfigAreaPath(String configAreaPath) {
        // Objects.equals compares paths by content and treats two nulls as equal, so setting null
        // again leaves the flag alone.
        if (!Objects.equals(_configAreaPath, configAreaPath)) {
            _configAreaPath = configAreaPath;
            setModified(true);
        }
    }

    public void setFeedbackEmail(String feedbackEmail) {
        // Compares by content, so reassigning an equal string does not mark the item modified.
        if (!Objects.equals(feedbackEmail, _feedbackEmail)) {
            _feedbackEmail = feedbackEmail;
            setModified(true);
        }
    }

    public void setFeedbackName(String feedbackName) {
        if (!Objects.equals(feedbackName, _feedbackName)) {
            _feedbackName = feedbackName;
            setModified(true);
        }
    }

    public void setModified(boolean modified) {
        _modified = modified;
    }

    public void setRememberedQuickOpenTxlfChoice(QuickOpenTxlfChoice rememberedQuickOpenTxlfChoice) {
        // Uses reference comparison, which is valid for enum constants and lets null be stored or
        // cleared.
        if (rememberedQuickOpenTxlfChoice != _rememberedQuickOpenTxlfChoice) {
            _rememberedQuickOpenTxlfChoice = rememberedQuickOpenTxlfChoice;
            setModified(true);
        }
    }

    public void setScoreColInBilingualTable(boolean scoreColumnInBilingualTable) {
        if (scoreColumnInBilingualTable != _scoreColInBilingualTable) {
            _scoreColInBilingualTable = scoreColumnInBilingualTable;
            setModified(true);
        }
    }

    public void setSegIdColInBilingualTable(boolean segIdColInBilingualTable) {
        if (_segIdColInBilingualTable != segIdColInBilingualTable) {
            _segIdColInBilingualTable = segIdColInBilingualTable;
            setModified(true);
        }
    }

    /**
     * Replacing the WYSIWYG default with another type raises the flag; setting the same type again
     * does not.
     */
    public void setSelectedTagFormatTypeInBilingualTable(MsPreviewTagFormattingType tagFormatTypeInBilingualTable) {
        if (_selectedTagFormatTypeInBilingualTable != tagFormatTypeInBilingualTable) {
            _selectedTagFormatTypeInBilingualTable = tagFormatTypeInBilingualTable;
            setModified(true);
        }
    }

    public void setShowQuickOpenTxlfChoices(boolean showQuickOpenTxlfChoices) {
        if (showQuickOpenTxlfChoices != _showQuickOpenTxlfChoices) {
            _showQuickOpenTxlfChoices = showQuickOpenTxlfChoices;
            setModified(true);
        }
    }

    public void setSourceColInBilingualTable(boolean sourceColInBilingualTable) {
        if (_sourceColInBilingualTable != sourceColInBilingualTable) {
            _sourceColInBilingualTable = sourceColInBilingualTable;
            setModified(true);
        }
    }

    public void setUsedLicenseClient(String usedLicenseClient) {
        // Null-safe content comparison, as for the other string settings.
        if (!Objects.equals(_usedLicenseClient, usedLicenseClient)) {
            _usedLicenseClient = usedLicenseClient;
            setModified(true);
        }
    }

    public void setUsername(String username) {
        // Accepts only a username that StringUtils.isNotEmpty allows. A rejected value keeps the
        // previous name and leaves the flag untouched, so this setter can never clear the
        // username.
        if (StringUtils.isNotEmpty(username) && !Objects.equals(_username, username)) {
            _username = username;
            setModified(true);
        }
    }

    public void setXliffStoring(XliffStoringType xliffStoring) {
        // Reference comparison on the enum, so a change from null to a type or back counts as a
        // modification.
        if (xliffStoring != _xliffStoring) {
            _xliffStoring = xliffStoring;
            setModified(true);
        }
    }

}
