/*
 * Callback run by ProcessStatusEventHandler when its event fires.
 */
package org.brarimex.editor.commons.process;

import java.util.EventListener;

public interface ProcessStatusEventListener extends EventListener {

    public void onEvent();
}
