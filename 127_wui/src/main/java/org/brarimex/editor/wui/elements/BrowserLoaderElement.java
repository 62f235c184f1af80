/*
 * WUI element carrying one URL string through getUrl and setUrl.
 */
package org.brarimex.editor.wui.elements;

import org.brarimex.editor.wui.services.WuiElement;

public interface BrowserLoaderElement extends WuiElement {

    public String getUrl();

    public void setUrl(String url);

}
