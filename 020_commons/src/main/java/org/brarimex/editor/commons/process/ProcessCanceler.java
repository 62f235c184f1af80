/*
 * Single-method contract used to ask that a running process be cancelled.
 */
package org.brarimex.editor.commons.process;

public interface ProcessCanceler {

    void requestCancel();
}
