package org.brarimex.editor.webserver.services;

/**
 * A controller that runs without a user context.
 */
public interface ContextlessController extends ControllerService {
}
