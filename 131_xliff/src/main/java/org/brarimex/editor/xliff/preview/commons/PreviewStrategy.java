/*
 * Holds constants naming a preview-strategy key and one value for it; the class cannot be
 * instantiated.
 */
package org.brarimex.editor.xliff.preview.commons;

public class PreviewStrategy {

    public static final String PREVIEW_STRATEGY_KEY = "preview-strategy";

    public static final String SDL_PREVIEW_STRATEGY = "SDLKC";

    private PreviewStrategy() {
    }
}
