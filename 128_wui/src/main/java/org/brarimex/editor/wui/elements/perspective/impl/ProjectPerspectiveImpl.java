/*
 * Describes a project perspective whose state map adds an optional continueLoading flag to the
 * common properties and native dialog content. setContinueLoading calls invalidateState only on a
 * real change, createState reads the flag into the map, and postProcessReading chains three
 * post-processing steps, the last of which clears the flag after it has been read and reports that
 * as a change.
 */
package org.brarimex.editor.wui.elements.perspective.impl;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.elements.perspective.ProjectPerspective;
import org.brarimex.editor.wui.services.WuiState;

public class ProjectPerspectiveImpl extends AbstractPerspective implements ProjectPerspective {

    private static final String STATE_CONTINUE_LOADING = "continueLoading";

    private boolean _continueLoading;

    public ProjectPerspectiveImpl(String windowId, String perspectiveName) {
        super(windowId, perspectiveName);
    }

    public boolean isContinueLoading() {
        return isContinueLoadingInternal();
    }

    public void setContinueLoading(boolean continueLoading) {
        if (continueLoading != isContinueLoadingInternal()) {
            invalidateState();
            setContinueLoadingInternal(continueLoading);
        }
    }

    private boolean isContinueLoadingInternal() {
        return _continueLoading;
    }

    // continueLoading is a one-shot flag, cleared once it has been read
    private boolean postProcessProjectPerspectiveProperties() {
        boolean changed = false;

        if (isContinueLoadingInternal()) {
            setContinueLoadingInternal(false);

            changed = true;
        }

        return changed;
    }

    private void setContinueLoadingInternal(boolean continueLoading) {
        _continueLoading = continueLoading;
    }

    @Override
    protected WuiState createState() {
        Map<String, Object> stateMap = new HashMap<String, Object>();

        populateCommonProperties(stateMap);
        populateNativeDialogContent(stateMap);

        // Only a true flag is written, so false leaves the key absent rather than storing false.
        if (isContinueLoadingInternal()) {
            stateMap.put(STATE_CONTINUE_LOADING, isContinueLoadingInternal());
        }

        return new WuiStateImpl(getElementName(), stateMap);
    }

    protected boolean postProcessReading() {
        boolean result = false;

        // Each call sits before || so it always runs; writing result || call() would skip later
        // steps once result became true, leaving continueLoading set.
        result = postProcessCommonProperties() || result;
        result = postProcessNativeDialogContent() || result;
        result = postProcessProjectPerspectiveProperties() || result;

        return result;
    }

}
