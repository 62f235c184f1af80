/*
 * Carries a remove-blacklist request: the ml project id, an array of target-locale and
 * blacklist-id pairs, and a force flag that the confirmation preprocessor sets to bypass the
 * warning prompt.
 */
package org.brarimex.editor.blacklist.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class RemoveBlacklistParameter
        extends AbstractWuiControllerParameter {

    /**
     * Holds one entry per blacklist to remove; checkParams rejects an empty array and any entry
     * with an empty locale or id.
     */
    private BlacklistPath[] _blacklistPathList;

    /**
     * Stays false until a Yes answer in the confirmation dialog sets it; when it is true,
     * internalHandle removes without prompting.
     */
    private boolean _forceDeleteBlacklist;

    private String _mlProjectId;

    /**
     * The locale string is turned into a Locale by Locale.makeLocale to select the BlProject, and
     * the id selects the descriptor in that project's configuration.
     */
    public static class BlacklistPath {

        private String _blacklistId;

        private String _targetLocale;

        public String getBlacklistId() {
            return _blacklistId;
        }

        public String getTargetLocale() {
            return _targetLocale;
        }

        public void setBlacklistId(String blacklistId) {
            _blacklistId = blacklistId;
        }

        public void setTargetLocale(String targetLocale) {
            _targetLocale = targetLocale;
        }
    }

    public BlacklistPath[] getBlacklistPathList() {
        return _blacklistPathList;
    }

    public String getMlProjectId() {
        return _mlProjectId;
    }

    public boolean isForceDeleteBlacklist() {
        return _forceDeleteBlacklist;
    }

    public void setBlacklistPathList(BlacklistPath[] blacklistPathList) {
        _blacklistPathList = blacklistPathList;
    }

    public void setForceDeleteBlacklist(boolean forceDeleteTm) {
        _forceDeleteBlacklist = forceDeleteTm;
    }

    public void setMlProjectId(String mlProjectId) {
        _mlProjectId = mlProjectId;
    }

}
