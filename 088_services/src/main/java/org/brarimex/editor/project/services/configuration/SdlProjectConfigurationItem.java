/*
 * Holds one package path and a modified flag that is set whenever the path changes and cleared by
 * clearModified.
 */
package org.brarimex.editor.project.services.configuration;

import java.util.Objects;

import org.brarimex.editor.project.services.MlProjectConfigurationItem;

/**
 * Configuration for SDL projects
 */
public class SdlProjectConfigurationItem implements MlProjectConfigurationItem {

    private boolean _modified;

    private String _originalPackagePath;

    @Override
    public void clearModified() {
        setModified(false);
    }

    public String getOriginalPackagePath() {
        return _originalPackagePath;
    }

    @Override
    public boolean isModified() {
        return _modified;
    }

    public void setModified(boolean modified) {
        this._modified = modified;
    }

    /**
     * Set original SDL package path
     */
    public void setOriginalPackagePath(String originalPackagePath) {
        // Objects.equals treats two nulls as equal, so setting null when the path is already null
        // is no change, while null replacing a path counts as one.
        if (!Objects.equals(_originalPackagePath, originalPackagePath)) {
            _originalPackagePath = originalPackagePath;
            setModified(true);
        }
    }
}
