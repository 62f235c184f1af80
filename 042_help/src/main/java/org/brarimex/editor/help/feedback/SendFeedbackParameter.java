/*
 * Mutable holder of the feedback form input that SendFeedbackAction validates and forwards. It
 * carries the sender name, mail and message content, plus the app url and user config details,
 * which are required only outside a desktop context. It also holds two flags for attaching log
 * files and a glp export, with the id of the project to export.
 */
package org.brarimex.editor.help.feedback;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class SendFeedbackParameter extends AbstractProgressActionParameter {

    /**
     * Forwarded to the report request; checkParameter requires it to be non-empty only when the
     * context is not a desktop one.
     */
    private String _appUrl;

    /**
     * When true, checkParameter requires a non-empty selected project id, and the action exports
     * that project as a glp attachment.
     */
    private boolean _attachGlp;

    /**
     * When true, the action zips the configured log files into the temp folder and attaches them.
     */
    private boolean _attachLog;

    private String _feedbackContent;

    private String _feedbackMail;

    private String _feedbackName;

    /**
     * Project id that the action passes to the project manager's getMlProject for the glp export.
     */
    private String _selectedProject;

    /**
     * Forwarded unchanged to the report request; must be non-empty outside a desktop context.
     */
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

    public String getSelectedProject() {
        return _selectedProject;
    }

    public String getUserConfigDetails() {
        return _userConfigDetails;
    }

    public boolean isAttachGlp() {
        return _attachGlp;
    }

    public boolean isAttachLog() {
        return _attachLog;
    }

    public void setAppUrl(String appUrl) {
        this._appUrl = appUrl;
    }

    public void setAttachGlp(boolean attachGlp) {
        this._attachGlp = attachGlp;
    }

    public void setAttachLog(boolean attachLog) {
        this._attachLog = attachLog;
    }

    public void setFeedbackContent(String feedbackContent) {
        this._feedbackContent = feedbackContent;
    }

    public void setFeedbackMail(String feedbackMail) {
        this._feedbackMail = feedbackMail;
    }

    public void setFeedbackName(String feedbackName) {
        this._feedbackName = feedbackName;
    }

    public void setSelectedProject(String selectedProject) {
        this._selectedProject = selectedProject;
    }

    public void setUserConfigDetails(String userConfigDetails) {
        this._userConfigDetails = userConfigDetails;
    }
}
