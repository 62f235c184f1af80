/*
 * Project whose source and target languages both come from Locale.getDefault() rather than from
 * the wrapped MlProject.
 */
package org.brarimex.editor.project.manager.impl;

import org.brarimex.editor.project.manager.services.BlProjectCreatorLink;
import org.brarimex.editor.project.services.BlProjectException;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.foundation.locale.Locale;

public class DefaultBlProject extends StandardBlProject {
    
    protected DefaultBlProject(MlProject mlProject, BlProjectCreatorLink creatorLink) throws BlProjectException {
        super(mlProject, creatorLink);
    }

    /**
     * Returns value for default source language
     * 
     * @return locale
     */
    @Override
    public Locale getSourceLanguage() {
        // Source and target are both taken from Locale.getDefault(), so this project kind reports
        // no language pair of its own.
        return Locale.getDefault();
    }
    
    /**
     * Returns value for default target language
     * 
     * @return locale
     */
    @Override
    public Locale getTargetLanguage() {
        return Locale.getDefault();
    }
}
