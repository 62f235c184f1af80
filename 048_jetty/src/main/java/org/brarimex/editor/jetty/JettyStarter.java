/*
 * Initializes logging first, then has a JettyConfigurator on the bundle context start tracking
 * services.
 */
package org.brarimex.editor.jetty;

import org.brarimex.editor.jetty.activator.Activator;
import org.brarimex.editor.log.LogConfigurator;

public class JettyStarter {

    public void start() {
        LogConfigurator.getInstance().init();

        JettyConfigurator jettyConfigurator = new JettyConfigurator(Activator.getContext());
        jettyConfigurator.trackServices();
    }
}
