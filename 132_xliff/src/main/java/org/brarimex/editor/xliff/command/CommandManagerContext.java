/*
 * Empty marker interface; command manager methods receive its instances as their context argument.
 */
package org.brarimex.editor.xliff.command;

public interface CommandManagerContext {
}
