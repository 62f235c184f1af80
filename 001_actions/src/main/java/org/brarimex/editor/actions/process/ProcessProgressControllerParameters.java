/*
 * Holds the prefixed process ids to poll; the progress controller rejects a null or empty list.
 */
package org.brarimex.editor.actions.process;

import java.util.List;

public class ProcessProgressControllerParameters {

    private List<String> _processIds;

    public List<String> getProcessIds() {
        return _processIds;
    }

    public void setProcessIds(List<String> processIds) {
        _processIds = processIds;
    }

}
