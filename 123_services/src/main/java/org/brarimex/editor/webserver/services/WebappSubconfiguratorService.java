/*
 * Declares one query that returns the session max inactive period as an int.
 */
package org.brarimex.editor.webserver.services;

public interface WebappSubconfiguratorService {

    int getSessionMaxInactivePeriod();
}
