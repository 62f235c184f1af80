/*
 * Exposes the ServletService instances gathered by the inherited services-holder base as the set
 * that ServletServicesHolder requires.
 */
package org.brarimex.editor.jetty.desktop;

import java.util.Set;

import org.brarimex.editor.jetty.services.ServletServicesHolder;
import org.brarimex.editor.osgi.AbstractServicesHolderService;
import org.brarimex.editor.webserver.services.ServletService;

public class DesktopServletServicesHolder extends AbstractServicesHolderService<ServletService>
        implements ServletServicesHolder {
    @Override
    public Set<ServletService> getServletServices() {
        // Delegates straight to the base class without filtering.
        return getServices();
    }
}
