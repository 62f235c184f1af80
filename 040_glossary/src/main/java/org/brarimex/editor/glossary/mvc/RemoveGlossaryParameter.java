/*
 * Carries a remove-glossary request: the project id, an array of glossary id and target locale
 * pairs, and a flag that bypasses the confirmation dialog. RemoveGlossaryController validates and
 * reads these values. Its dialog preprocessor sets the flag on the same instance after the user
 * confirms.
 */
package org.brarimex.editor.glossary.mvc;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class RemoveGlossaryParameter extends AbstractWuiControllerParameter {

    /**
     * One glossary to remove, named by its id within the configuration of the target locale's
     * project.
     */
    public static class GlossaryPath {
        private String _glossaryId;
        private String _targetLocale;

        public String getGlossaryId() {
            return _glossaryId;
        }

        public String getTargetLocale() {
            return _targetLocale;
        }

        public void setGlossaryId(String glossaryId) {
            _glossaryId = glossaryId;
        }

        public void setTargetLocale(String targetLocale) {
            _targetLocale = targetLocale;
        }
    }

    /**
     * Starts false. It is set to true by the confirmation preprocessor when Yes is pressed, and
     * while true the controller removes without asking.
     */
    private boolean _forceDeleteGlossary;

    private GlossaryPath[] _glossaryPathList;

    private String _mlProjectId;

    public GlossaryPath[] getGlossaryPathList() {
        return _glossaryPathList;
    }

    public String getMlProjectId() {
        return _mlProjectId;
    }

    public boolean isForceDeleteGlossary() {
        return _forceDeleteGlossary;
    }

    public void setForceDeleteGlossary(boolean forceDeleteGlossary) {
        _forceDeleteGlossary = forceDeleteGlossary;
    }

    public void setGlossaryPathList(GlossaryPath[] glossaryPathList) {
        _glossaryPathList = glossaryPathList;
    }

    public void setMlProjectId(String mlProjectId) {
        _mlProjectId = mlProjectId;
    }

}
