/*
 * Holds one context key. The private constructor throws, so even reflective instantiation fails.
 */
package org.brarimex.editor.update.services;

public class UpdateActionConstants {

    public static final String TEMPORAY_CONTEXT_AVAILABLE_DUS = "availableDUs";

    private UpdateActionConstants() {
        throw new IllegalStateException("Utility class");
    }
}
