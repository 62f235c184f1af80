/*
 * Names two process execution attributes, live preview and project transcheck, as string
 * constants; the class cannot be instantiated.
 */
package org.brarimex.editor.actions.commons;

public class SimpleProcessExecutionAttributtes {

    public static final String LIVE_PREVIEW_EXECUTION_ATTRIBUTE = "livePreview";

    public static final String PROJECT_TRANSCHECK_EXECUTION_ATTRIBUTE = "projectTranscheck";

    private SimpleProcessExecutionAttributtes() {

    }
}
