/*
 * Request parameter bean that carries the single URL which OpenDesktopURLController checks and
 * opens.
 */
package org.brarimex.editor.preview.desktop;

import org.brarimex.editor.actions.services.AbstractWuiControllerParameter;

public class OpenDesktopURLParameter extends AbstractWuiControllerParameter {

    private String _url;

    public String getUrl() {
        return _url;
    }

    public void setUrl(String url) {
        _url = url;
    }

}
