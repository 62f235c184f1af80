package org.brarimex.editor.wui.elements;

import org.brarimex.editor.wui.services.WuiElement;

/**
 * Browser element that reports and loads the current address.
 */
public interface UrlLoader extends WuiElement {

    /**
     * 
     * Returns the url as it is in the web browser
     * 
     */
    public String getUrl();

    /**
     * 
     * Loads the url
     * 
     * @param url
     */
    public void loadUrl(String url);
}
