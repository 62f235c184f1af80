/*
 * Listener contract whose onCancel method reacts when a process is cancelled.
 */
package org.brarimex.editor.commons.process;

import java.util.EventListener;

public interface CancelListener extends EventListener {

    void onCancel();
}
