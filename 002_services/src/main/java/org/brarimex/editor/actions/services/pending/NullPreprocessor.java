/*
 * Implements ParameterPreprocessor by ignoring both arguments and returning a new response whose
 * flags are all false.
 */
package org.brarimex.editor.actions.services.pending;

public class NullPreprocessor implements ParameterPreprocessor {

    @Override
    public ParameterPreprocessorResponse
            processParameter(Object parameter, DialogResponse dialogResponse) throws PendingException {
        return new ParameterPreprocessorResponse();
    }

}
