package org.brarimex.editor.webserver.services;

/**
 * Base of the parameters of an HtmlControllerService.
 */
public class HtmlControllerParameter {
}
