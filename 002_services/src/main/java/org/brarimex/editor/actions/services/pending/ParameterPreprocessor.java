/*
 * Contract for turning a parameter and its DialogResponse into a ParameterPreprocessorResponse.
 */
package org.brarimex.editor.actions.services.pending;

public interface ParameterPreprocessor {
    /**
     * Format string whose single %s takes the unhandled key.
     */
    final String UNSUPORTED_KEY_ERROR = "unsuported pressed key parameter: %s";

    ParameterPreprocessorResponse processParameter(Object parameter,
            DialogResponse dialogResponse) throws PendingException;
}
