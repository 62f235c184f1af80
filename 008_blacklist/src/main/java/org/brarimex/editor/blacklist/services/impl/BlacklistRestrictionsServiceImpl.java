/*
 * Under a DEMO license, reported by MlrFactory's license check, limits blacklist use to local
 * blacklists and to at most two selected at once; without that license every check passes. The
 * public checks share two private predicates, one for locality and one for the count limit. Each
 * writes a viewable message into the given ObjectHolder when it fails, or stays silent when the
 * holder is null. canSelectBlacklist first calls deselectRestrictedBlacklists on the item, so its
 * count only includes blacklists that survive the restriction.
 */
package org.brarimex.editor.blacklist.services.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.blacklist.services.BlacklistRestrictionValidationResult;
import org.brarimex.editor.blacklist.services.BlacklistRestrictionsService;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.workbench.mlr.LicenseType;
import org.brarimex.editor.workbench.mlr.MlrFactory;

public class BlacklistRestrictionsServiceImpl implements BlacklistRestrictionsService {

  /**
   * Counts above this fail the limit check: 2 passes and 3 fails.
   */
  private static final int SELECTED_BLACKLISTS_LICENSE_LIMIT = 2;
  protected static final String CANNOT_WORK_WITH_REMOTE_BLACKLIST_VIEWABLE = Messages.getString("BlacklistRestrictionsServiceImpl.0"); //$NON-NLS-1$
  protected static final String SELECTED_BLACKLISTS_LIMIT_VIEWABLE = Messages.getString("BlacklistRestrictionsServiceImpl.1"); //$NON-NLS-1$

  @Override
  public boolean canSelectBlacklist(BlacklistConnectionDescriptor blacklistToSelect, BlacklistProjectConfigurationItem item, ObjectHolder<String> errorMessage) {
    boolean canSelectLocalBlacklist = true;
    if (MlrFactory.getInstance().getMlr().checkLicense(LicenseType.DEMO)) {
      // Deselecting first leaves at most two local blacklists selected, so the count read on the
      // next line can be at most 2.
      deselectRestrictedBlacklists(item);
      // The count is taken as if the new blacklist were added. With two selected, 2 + 1 = 3 fails,
      // unless blacklistToSelect is already selected in this item, where re-selecting adds
      // nothing. In that case the limit message is still written into errorMessage even though the
      // second test allows the selection.
      canSelectLocalBlacklist = isNumberOfSelectedBlacklistsSupported(getNumberOfSelectedBlacklist(item) + 1, errorMessage) ||
          isBlacklistSelectedInItem(blacklistToSelect, item);
      if (canSelectLocalBlacklist) {
        // Locality is tested only after the count passes, so a remote blacklist over the limit
        // gets the limit message, not the remote one.
        canSelectLocalBlacklist = isCurrentBlacklistLocal(blacklistToSelect, errorMessage);
      }
    }

    return canSelectLocalBlacklist;
  }

  public boolean canTranscheckWithSelectedBlacklists(List<BlacklistConnectionDescriptor> selectedBlacklists, ObjectHolder<String> errorMessage) {
    boolean canTranscheck = true;
    if (MlrFactory.getInstance().getMlr().checkLicense(LicenseType.DEMO)) {
      // The list size is tested before locality; with three entries the loop never runs.
      canTranscheck = isNumberOfSelectedBlacklistsSupported(selectedBlacklists.size(), errorMessage);
      if (canTranscheck) {
        for (BlacklistConnectionDescriptor selectedBlacklist : selectedBlacklists) {
          // &= keeps looping after a remote entry, so every descriptor is checked and the result
          // stays false once any one fails.
          canTranscheck &= isCurrentBlacklistLocal(selectedBlacklist, errorMessage);
        }
      }
    }
    
    return canTranscheck;
  }

  @Override
  public boolean canWorkWithRemoteBlacklist(ObjectHolder<String> errorMessage) {
    boolean canWorkWithRemoteBlacklist = true;
    if (MlrFactory.getInstance().getMlr().checkLicense(LicenseType.DEMO)) {
      // Under DEMO the answer is always false, whatever the caller wants to open.
      canWorkWithRemoteBlacklist = false;
      errorMessage.setObject(CANNOT_WORK_WITH_REMOTE_BLACKLIST_VIEWABLE);
    }
    
    return canWorkWithRemoteBlacklist;
  }

  public BlacklistRestrictionValidationResult checkBlacklistRestriction(BlacklistProjectConfigurationItem item) {
    boolean numberOfBlacklistsAllowed = true;
    boolean localBlacklistsOnly = true;

    if (MlrFactory.getInstance().getMlr().checkLicense(LicenseType.DEMO)) {
      // Counts every descriptor in the item, selected or not, because no isSelected test is made
      // here.
      int currentNumberOfBlacklists = 0;
      Collection<BlacklistConnectionDescriptor> descriptors = item.getBlacklistConnectionDescriptors();
      for (BlacklistConnectionDescriptor descriptor : descriptors) {
        // Once a remote descriptor is seen, localBlacklistsOnly stays false and
        // isCurrentBlacklistLocal is no longer called; null means no message is written.
        localBlacklistsOnly = localBlacklistsOnly ? isCurrentBlacklistLocal(descriptor, null) : localBlacklistsOnly;
        // The limit is checked only while all descriptors so far are local. Three local ones give
        // counts 1 and 2, which pass, then 3, which fails. If the second is remote, the count
        // check freezes at true.
        numberOfBlacklistsAllowed = localBlacklistsOnly && numberOfBlacklistsAllowed ? isNumberOfSelectedBlacklistsSupported(currentNumberOfBlacklists
            + 1,
            null) : numberOfBlacklistsAllowed;
        // The pre-increment inside the ternary bumps the count only while the limit still holds.
        currentNumberOfBlacklists = numberOfBlacklistsAllowed ? ++currentNumberOfBlacklists : currentNumberOfBlacklists;
      }
    }
    
    return new BlacklistRestrictionValidationResult(localBlacklistsOnly, numberOfBlacklistsAllowed);
  }
  
  public void deselectRestrictedBlacklists(BlacklistProjectConfigurationItem item) {
    // A null item is ignored rather than dereferenced.
    if (MlrFactory.getInstance().getMlr().checkLicense(LicenseType.DEMO) && (item != null)) {
      int currentNumberOfSelectedBlacklists = 0;
      List<BlacklistConnectionDescriptor> descriptorsToDeselect = new ArrayList<>();
      Collection<BlacklistConnectionDescriptor> descriptors = item.getBlacklistConnectionDescriptors();
      for (BlacklistConnectionDescriptor descriptor : descriptors) {
        // Unselected descriptors are skipped. Selected ones are kept in iteration order until two
        // local ones are counted. Selected local A, remote R, local B, local C leaves A and B
        // selected and deselects R and C.
        if (descriptor.isSelected()) {
          if (!isCurrentBlacklistLocal(descriptor, null)) {
            descriptorsToDeselect.add(descriptor);
          } else if (!isNumberOfSelectedBlacklistsSupported(currentNumberOfSelectedBlacklists + 1, null)) {
            descriptorsToDeselect.add(descriptor);
          } else {
            currentNumberOfSelectedBlacklists++;
          }
        }
      }

      // Deselection happens only after the whole scan, from the collected list.
      if (!descriptorsToDeselect.isEmpty()) {
        for (BlacklistConnectionDescriptor descriptor : descriptorsToDeselect) {
          descriptor.setSelected(false);
        }
      }
    }
  }

  /**
   * Counts only selected descriptors; the caller adds one for the blacklist about to be selected.
   */
  private long getNumberOfSelectedBlacklist(BlacklistProjectConfigurationItem item) {
    return item.getBlacklistConnectionDescriptors().stream().filter(d -> d.isSelected()).count();
  }

  private boolean isBlacklistSelectedInItem(BlacklistConnectionDescriptor blacklistToSelect, BlacklistProjectConfigurationItem item) {
    // True only when the descriptor is already selected, has a non-empty id, and the item holds a
    // descriptor under that id.
    return blacklistToSelect.isSelected()
        && StringUtils.isNotEmpty(blacklistToSelect.getBlacklistId())
        && item.getBlacklistConnectionDescriptorById(blacklistToSelect.getBlacklistId()) != null;
  }

  private boolean isCurrentBlacklistLocal(BlacklistConnectionDescriptor descriptor, ObjectHolder<String> errorMessage) {
    boolean currentBlacklistIsLocal = true;
    // Only LocalBlacklistConnectionDescriptor instances count as local; any other type, or null,
    // fails instanceof and counts as remote.
    if (!(descriptor instanceof LocalBlacklistConnectionDescriptor)) {
      currentBlacklistIsLocal = false;
      if (errorMessage != null) {
        errorMessage.setObject(CANNOT_WORK_WITH_REMOTE_BLACKLIST_VIEWABLE);
      }
    }

    return currentBlacklistIsLocal;
  }

  private boolean isNumberOfSelectedBlacklistsSupported(long numberOfSelectedBlacklists, ObjectHolder<String> errorMessage) {
    boolean numberOfSelectedBlacklistsIsSupported = true;
    if (numberOfSelectedBlacklists > SELECTED_BLACKLISTS_LICENSE_LIMIT) {
      numberOfSelectedBlacklistsIsSupported = false;
      if (errorMessage != null) {
        errorMessage.setObject(SELECTED_BLACKLISTS_LIMIT_VIEWABLE);
      }
    }

    return numberOfSelectedBlacklistsIsSupported;
  }
}
