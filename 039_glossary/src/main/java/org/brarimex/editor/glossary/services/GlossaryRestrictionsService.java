/*
 * Declares restriction checks on glossary use: whether one glossary can be selected for a project
 * item, and whether remote glossaries or a list of selected ones can be used. It also declares a
 * combined check returning GlossaryRestrictionValidationResult and a call that deselects
 * restricted glossaries from an item.
 */
package org.brarimex.editor.glossary.services;

import java.util.List;

import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;

public interface GlossaryRestrictionsService {

  boolean canSelectGlossary(GlossaryConnectionDescriptor glossary,
      GlossaryProjectConfigurationItem item,
      ObjectHolder<String> errorMessage);

  boolean canWorkWithRemoteGlossary(ObjectHolder<String> messageHolder);

  boolean canWorkWithSelectedGlossaries(
      List<GlossaryConnectionDescriptor> descriptors,
      ObjectHolder<String> errorMessage);

  GlossaryRestrictionValidationResult checkGlossaryRestriction(GlossaryProjectConfigurationItem item);

  void deselectRestrictedGlossaries(GlossaryProjectConfigurationItem item);
}
