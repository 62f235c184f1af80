/*
 * Hands out the EfmConnectorStrategy to use and names the glpProjectType key string.
 */
package org.brarimex.editor.context.services;

public interface EfmConnectorStrategyProviderService {

    String GLP_PROJECT_TYPE = "glpProjectType";

    EfmConnectorStrategy getEfmConnectorStrategy();

}
