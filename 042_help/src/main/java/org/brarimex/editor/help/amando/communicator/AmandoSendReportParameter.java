/*
 * Holds the user's input for one feedback report. sendFeedbackReport maps the mail and attachment
 * count to request parameters, and getCompletedContent folds the remaining fields into the
 * feedback text.
 */
package org.brarimex.editor.help.amando.communicator;

public class AmandoSendReportParameter {

    private String _appUrl;

    private String _feedbackContent;

    /**
     * Used twice: as the userEmail request parameter and as the "User email:" line of the content.
     */
    private String _feedbackMail;

    private String _feedbackName;

    /**
     * When true, gathered system properties are added to the content and the app url and user
     * config details are left out; when false, those two fields are added instead.
     */
    private boolean _loadSystemInfo;

    /**
     * Sent as its decimal string, for example 2 becomes "2".
     */
    private int _numberOfAttachments;

    private String _userConfigDetails;

    public String getAppUrl() {
        return _appUrl;
    }

    public String getFeedbackContent() {
        return _feedbackContent;
    }

    public String getFeedbackMail() {
        return _feedbackMail;
    }

    public String getFeedbackName() {
        return _feedbackName;
    }

    public int getNumberOfAttachments() {
        return _numberOfAttachments;
    }

    public String getUserConfigDetails() {
        return _userConfigDetails;
    }

    public boolean isLoadSystemInfo() {
        return _loadSystemInfo;
    }

    public void setAppUrl(String appUrl) {
        _appUrl = appUrl;
    }

    public void setFeedbackContent(String feedbackContent) {
        _feedbackContent = feedbackContent;
    }

    public void setFeedbackMail(String feedbackMail) {
        _feedbackMail = feedbackMail;
    }

    public void setFeedbackName(String feedbackName) {
        _feedbackName = feedbackName;
    }

    public void setLoadSystemInfo(boolean loadSystemInfo) {
        _loadSystemInfo = loadSystemInfo;
    }

    public void setNumberOfAttachments(int numberOfAttachments) {
        _numberOfAttachments = numberOfAttachments;
    }

    public void setUserConfigDetails(String userConfigDetails) {
        _userConfigDetails = userConfigDetails;
    }
}
