/*
 * Lets running work poll for a cancel request or register a listener for one.
 */
package org.brarimex.editor.commons.process;

public interface CancelProcessRegister {

    boolean isRequestedCancel();

    void registerCancelListener(CancelListener listener);
}
