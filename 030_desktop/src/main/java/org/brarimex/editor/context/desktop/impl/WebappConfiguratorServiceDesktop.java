package org.brarimex.editor.context.desktop.impl;

import org.brarimex.editor.webserver.services.WebappSubconfiguratorService;

/**
 * Implementation of {@link WebappSubconfiguratorService} which supports Desktop WebServer configuration
 */
public class WebappConfiguratorServiceDesktop implements WebappSubconfiguratorService {

    /**
     * Returns 0 as the session inactivity period for the desktop web server.
     */
    public int getSessionMaxInactivePeriod() {
        return 0;
    }
}
