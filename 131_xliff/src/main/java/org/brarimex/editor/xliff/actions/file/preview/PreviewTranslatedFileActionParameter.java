/*
 * Empty parameter type; getParameterClass reports it for the preview action.
 */
package org.brarimex.editor.xliff.actions.file.preview;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class PreviewTranslatedFileActionParameter
        extends AbstractProgressActionParameter {

}
