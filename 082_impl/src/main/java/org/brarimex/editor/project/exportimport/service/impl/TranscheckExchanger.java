/*
 * Moves a project's transcheck configuration in and out of the exchange format. For export, it
 * wraps the configuration the service provides for a project in an external item. For import, it
 * passes a configuration to the item creator service to fill an options item. Both methods are
 * static and keep no state.
 */
package org.brarimex.editor.project.exportimport.service.impl;

import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.transcheck.services.TranscheckItemCreatorService;
import org.brarimex.editor.transcheck.services.TranscheckService;
import org.brarimex.editor.transcheck.services.item.TranscheckOptionsConfigurationItem;
import org.brarimex.tm3.transcheck.TransCheckConfig;
import org.brarimex.tm3.transcheck.exchangeproject.TranscheckExternalItem;

public class TranscheckExchanger {

  public static TranscheckExternalItem createExchangeableItem(MlProject project,
      TranscheckService transcheckConfigurationService) {

    TranscheckExternalItem ti = new TranscheckExternalItem();
    // The configuration is the only value this method sets on the new item.
    TransCheckConfig tcc = transcheckConfigurationService.provideTranscheckConfiguration(project);

    ti.setTransCheckConfig(tcc);

    return ti;
  }

  public static void populateConfigurationItem(TransCheckConfig transCheckConfig,
      TranscheckOptionsConfigurationItem transcheckConfigurationItem,
      TranscheckItemCreatorService transcheckItemCreatorService) {

    // The options item passed in is filled in place, and nothing is returned.
    transcheckItemCreatorService.populateTranscheckItem(transCheckConfig, transcheckConfigurationItem);
  }
}
