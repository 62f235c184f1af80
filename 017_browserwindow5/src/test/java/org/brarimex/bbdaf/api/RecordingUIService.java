package org.brarimex.bbdaf.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Test helper over the window-system stand-in: remembers the windows opened and reads what the
 * stand-in keeps of them.
 */
public class RecordingUIService extends UIService {

    private final List<WindowId> _opened = new ArrayList<>();

    /**
     * Records every created id in creation order, including windows closed later. Only callers
     * clear the list.
     */
    private final BrowserWindowSupervisor _supervisor = new BrowserWindowSupervisor() {
        @Override
        public WindowId createWindow(BrowserWindowConfiguration configuration) {
            WindowId id = super.createWindow(configuration);
            _opened.add(id);
            return id;
        }
    };

    @Override
    public BrowserWindowSupervisor getBrowserWindowSupervisor() {
        return _supervisor;
    }

    /**
     * Returns the live list, so a caller's clear() resets the recording.
     */
    public List<WindowId> getOpened() {
        return _opened;
    }

    /** The window kept under the id, or null once closed. */
    public BrowserWindowInfo window(WindowId id) {
        return _supervisor.getWindowInfo(id);
    }

    /**
     * Only for open windows: once closed, window(id) is null and this throws.
     */
    public String url(WindowId id) {
        return window(id).getUrl();
    }

    public WindowVisibility visibility(WindowId id) {
        return window(id).getVisibility();
    }
}
