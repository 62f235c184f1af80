/*
 * Creates a fresh BlacklistExceptionFixer on every call.
 */
package org.brarimex.editor.blacklist.services.impl;

public class BlacklistExceptionFixerFactory {

    public BlacklistExceptionFixer createFixer() {
        return new BlacklistExceptionFixer();
    }
}
