/*
 * Signals a failure of generateMsPreview in MsPreviewGeneratorService. Each constructor passes its
 * arguments unchanged to the matching ViewableException constructor.
 */
package org.brarimex.editor.preview.services;

import org.brarimex.editor.commons.services.ViewableException;

public class MsPreviewGeneratorException extends ViewableException {

    /**
     * Declared serialization version id; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = -5967356026590956035L;

    public MsPreviewGeneratorException() {
    }

    /**
     * The viewable flag is handed to ViewableException, which decides its effect.
     */
    public MsPreviewGeneratorException(boolean viewable) {
        super(viewable);
    }

    public MsPreviewGeneratorException(String message) {
        super(message);
    }

    public MsPreviewGeneratorException(String message, boolean viewable) {
        super(message, viewable);
    }

    public MsPreviewGeneratorException(String message, Throwable cause) {
        super(message, cause);
    }

    public MsPreviewGeneratorException(String message, Throwable cause,
            boolean viewable) {
        super(message, cause, viewable);
    }

    public MsPreviewGeneratorException(Throwable cause) {
        super(cause);
    }

    public MsPreviewGeneratorException(Throwable cause, boolean viewable) {
        super(cause, viewable);
    }

    /**
     * Passes an existing ViewableException to the superclass constructor that accepts one.
     */
    public MsPreviewGeneratorException(ViewableException e) {
        super(e);
    }

}
