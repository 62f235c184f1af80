/*
 * Enforces demo-license limits on glossary use: when the license check reports DEMO, only local
 * glossaries (LocalGlossaryConnectionDescriptor instances) may be used and at most two may be
 * selected, while under any other license every check passes. The public checks share private
 * helpers for locality and for the count limit, and these write a user-facing message into the
 * caller's ObjectHolder when it is not null. canSelectGlossary first prunes the item's selection
 * through deselectRestrictedGlossaries, so it changes the item before counting. The license is
 * queried anew on each call.
 */
package org.brarimex.editor.glossary.services.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.LocalGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryRestrictionValidationResult;
import org.brarimex.editor.glossary.services.GlossaryRestrictionsService;
import org.brarimex.editor.workbench.mlr.LicenseType;
import org.brarimex.editor.workbench.mlr.MlrFactory;

public class GlossaryRestrictionsServiceImpl implements GlossaryRestrictionsService {

   /**
    * Upper bound on selected glossaries under the demo license: a count of 2 passes, 3 fails.
    */
   private static final int SELECTED_GLOSSARIES_LICENSE_LIMIT = 2;

   /**
    * Both messages are resolved once, when the class is loaded.
    */
   protected static final String CANNOT_WORK_WITH_REMOTE_GLOSSARY_VIEWABLE = Messages
         .getString("GlossaryRestrictionsServiceImpl.0"); //$NON-NLS-1$

   protected static final String SELECTED_GLOSSARIES_LIMIT_VIEWABLE = Messages
         .getString("GlossaryRestrictionsServiceImpl.1"); //$NON-NLS-1$

   @Override
   public boolean canSelectGlossary(GlossaryConnectionDescriptor glossaryToSelect,
         GlossaryProjectConfigurationItem item, ObjectHolder<String> errorMessage) {
      // Without a demo license, selection is always allowed and errorMessage is left untouched.
      boolean canSelectLocalGlossary = true;
      if (MlrFactory.getInstance().getMlr().checkLicense(LicenseType.DEMO)) {
         // Pruning first leaves at most two selected local glossaries; with one already selected,
         // 1 + 1 = 2 passes, and with two, 3 fails unless glossaryToSelect is already selected in
         // the item, since reselecting it adds nothing.
         deselectRestrictedGlossaries(item);
         canSelectLocalGlossary = isNumberOfSelectedGlossariesSupported(getNumberOfSelectedGlossaries(item) + 1,
               errorMessage) || isGlossarySelectedInItem(glossaryToSelect, item);
         if (canSelectLocalGlossary) {
            // Even within the count, a remote glossary is refused and errorMessage is overwritten
            // with the remote message.
            canSelectLocalGlossary = isCurrentGlossaryLocal(glossaryToSelect, errorMessage);
         }
      }
      return canSelectLocalGlossary;
   }

   @Override
   public boolean canWorkWithRemoteGlossary(ObjectHolder<String> errorMessage) {
      boolean canWorkWithRemoteGlossary = true;
      // Under the demo license every remote glossary is refused outright.
      if (MlrFactory.getInstance().getMlr().checkLicense(LicenseType.DEMO)) {
         canWorkWithRemoteGlossary = false;
         errorMessage.setObject(CANNOT_WORK_WITH_REMOTE_GLOSSARY_VIEWABLE);
      }
      return canWorkWithRemoteGlossary;
   }

   @Override
   public boolean canWorkWithSelectedGlossaries(List<GlossaryConnectionDescriptor> selectedGlossaries,
         ObjectHolder<String> errorMessage) {
      // commercial license - is supported; demo license - only two local
      // selected glossaries is supported.
      // return true if no selected glossaries.
      boolean canWork = true;
      if (MlrFactory.getInstance().getMlr().checkLicense(LicenseType.DEMO)) {
         // The count is checked on the whole list first, so an empty list passes; the && then
         // stops at the first remote glossary, leaving the message it set.
         canWork = isNumberOfSelectedGlossariesSupported(selectedGlossaries.size(), errorMessage);
         if (canWork) {
            for (GlossaryConnectionDescriptor selectedGLosssary : selectedGlossaries) {
               canWork = canWork && isCurrentGlossaryLocal(selectedGLosssary, errorMessage);
            }
         }
      }
      return canWork;
   }

   @Override
   public GlossaryRestrictionValidationResult checkGlossaryRestriction(GlossaryProjectConfigurationItem item) {
      boolean numberOfGlossariesAllowed = true;
      boolean localGlossariesOnly = true;
      // Walks every descriptor in collection order, selected or not, without writing messages.
      // Once a remote one is found, localGlossariesOnly stays false and the count check is no
      // longer evaluated; three local descriptors pass at counts 1 and 2 and fail at 3.
      if (MlrFactory.getInstance().getMlr().checkLicense(LicenseType.DEMO)) {
         int currentNumberOfGlossaries = 0;

         Collection<GlossaryConnectionDescriptor> descriptors = item.getGlossaryConnectionDescriptors();
         for (GlossaryConnectionDescriptor descriptor : descriptors) {
            localGlossariesOnly = localGlossariesOnly ? isCurrentGlossaryLocal(descriptor, null) : localGlossariesOnly;
            numberOfGlossariesAllowed = localGlossariesOnly && numberOfGlossariesAllowed
                  ? isNumberOfSelectedGlossariesSupported(currentNumberOfGlossaries + 1, null) : numberOfGlossariesAllowed;
            // The count advances only while the limit holds, so it records how many descriptors
            // fitted.
            if (numberOfGlossariesAllowed) {
               currentNumberOfGlossaries++;

            }
         }
      }
      return new GlossaryRestrictionValidationResult(localGlossariesOnly, numberOfGlossariesAllowed);
   }

   @Override
   public void deselectRestrictedGlossaries(GlossaryProjectConfigurationItem item) {
      // in the case of using a demo version of the MLR
      if (MlrFactory.getInstance().getMlr().checkLicense(LicenseType.DEMO)) {
         // Keeps selected local descriptors in iteration order until two are accepted; the
         // selections [local A, remote R, local B, local C] keep A and B and deselect R and C.
         int currentNumberOfSelectedGlossaries = 0;
         List<GlossaryConnectionDescriptor> descriptorsToDeselect = new ArrayList<GlossaryConnectionDescriptor>();
         Collection<GlossaryConnectionDescriptor> descriptors = item.getGlossaryConnectionDescriptors();
         for (GlossaryConnectionDescriptor descriptor : descriptors) {
            if (descriptor.isSelected()) {
               if (!isCurrentGlossaryLocal(descriptor, null)) {
                  descriptorsToDeselect.add(descriptor);
               } else if (!isNumberOfSelectedGlossariesSupported(currentNumberOfSelectedGlossaries + 1, null)) {
                  descriptorsToDeselect.add(descriptor);
               } else {
                  currentNumberOfSelectedGlossaries++;
               }

            }
         }
         // Deselection runs after the loop, so setSelected is never called while the item's
         // collection is being iterated.
         if (!descriptorsToDeselect.isEmpty()) {
            for (GlossaryConnectionDescriptor descriptor : descriptorsToDeselect) {
               descriptor.setSelected(false);
            }
         }
      }
   }

   /**
    * Returned as long to match the count parameter of the limit check.
    */
   private long getNumberOfSelectedGlossaries(GlossaryProjectConfigurationItem item) {
      return item.getGlossaryConnectionDescriptors().stream().filter(descriptor -> descriptor.isSelected()).count();
   }

   private boolean isCurrentGlossaryLocal(GlossaryConnectionDescriptor descriptor, ObjectHolder<String> errorMessage) {
      boolean currentGlossaryIsLocal = true;
      // Locality is decided only by runtime type; a null descriptor fails instanceof and so counts
      // as remote.
      if (!(descriptor instanceof LocalGlossaryConnectionDescriptor)) {
         currentGlossaryIsLocal = false;
         if (errorMessage != null) {
            errorMessage.setObject(CANNOT_WORK_WITH_REMOTE_GLOSSARY_VIEWABLE);
         }

      }
      return currentGlossaryIsLocal;
   }

   private boolean isGlossarySelectedInItem(GlossaryConnectionDescriptor glossaryToSelect,
         GlossaryProjectConfigurationItem item) {
      // True only when the glossary is flagged selected, has a non-empty id, and the item holds a
      // descriptor with that id; this lets reselecting it bypass the count limit.
      return glossaryToSelect.isSelected() && StringUtils.isNotEmpty(glossaryToSelect.getGlossaryId())
            && item.getGlossaryConnectionDescriptorById(glossaryToSelect.getGlossaryId()) != null;
   }

   private boolean isNumberOfSelectedGlossariesSupported(long numberOfSelectedGlossaries,
         ObjectHolder<String> errorMessage) {
      boolean numberOfSelectedGlossariesIsSupported = true;
      if (numberOfSelectedGlossaries > SELECTED_GLOSSARIES_LICENSE_LIMIT) {
         numberOfSelectedGlossariesIsSupported = false;
         if (errorMessage != null) {
            errorMessage.setObject(SELECTED_GLOSSARIES_LIMIT_VIEWABLE);
         }
      }
      return numberOfSelectedGlossariesIsSupported;
   }

}
