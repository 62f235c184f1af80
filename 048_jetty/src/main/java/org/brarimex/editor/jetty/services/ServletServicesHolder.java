/*
 * Declares one accessor that returns a set of ServletService objects.
 */
package org.brarimex.editor.jetty.services;

import java.util.Set;

import org.brarimex.editor.webserver.services.ServletService;

public interface ServletServicesHolder {
    Set<ServletService> getServletServices();
}
