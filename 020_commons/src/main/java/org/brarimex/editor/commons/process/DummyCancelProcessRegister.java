package org.brarimex.editor.commons.process;

/**
 * No-op implementation of both sides: cancellation is never reported, listeners are dropped and
 * requests ignored.
 */
public class DummyCancelProcessRegister implements CancelProcessRegister, ProcessCanceler {

    @Override
    public boolean isRequestedCancel() {
        return false;
    }

    @Override
    public void registerCancelListener(CancelListener listener) {
    }

    @Override
    public void requestCancel() {
    }
}
