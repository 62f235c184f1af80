/*
 * Creates a new default TmExceptionFixer on each call.
 */
package org.brarimex.editor.tm.services.impl;

public class TmExceptionFixerFactory {

    public TmExceptionFixer createFixer() {
        return new TmExceptionFixer();
    }
}
