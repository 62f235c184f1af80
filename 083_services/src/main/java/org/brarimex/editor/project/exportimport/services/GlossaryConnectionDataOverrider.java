/*
 * Callback held by ImportProjectConfig. It has one override overload for each glossary description
 * type, each returning a boolean, and a method that asks whether glossary processing is skipped.
 */
package org.brarimex.editor.project.exportimport.services;

import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.foundation3.exchangeproject.items.TerminologyDescription;

public interface GlossaryConnectionDataOverrider {

  public boolean override(GlossaryConnectionDescriptor glossaryConnectionDescriptor);

  public boolean override(TerminologyDescription terminologyDescription);

  public boolean skipGlossaryProcessing();

}
