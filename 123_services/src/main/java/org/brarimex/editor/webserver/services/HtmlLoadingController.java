package org.brarimex.editor.webserver.services;

/**
 * A controller that loads an HTML page; the dispatcher passes it the page's nonce as the
 * "nonceToken" request parameter.
 */
public interface HtmlLoadingController extends ControllerService {
}
