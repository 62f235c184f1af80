/*
 * Interface whose single method takes a transcheck configuration and returns a
 * TranscheckConfigurationErrors record of what it lacks.
 */
package org.brarimex.editor.transcheck.services;

import org.brarimex.editor.transcheck.services.config.TranscheckConfiguration;

public interface TranscheckConfigurationChecker {

    TranscheckConfigurationErrors getMissingTranscheckData(TranscheckConfiguration transcheckConfig);
}
