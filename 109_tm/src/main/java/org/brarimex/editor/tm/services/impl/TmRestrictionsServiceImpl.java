/*
 * Enforces translation-memory limits only when MlrFactory's license check for LicenseType.DEMO
 * returns true; otherwise every check allows and the mutating methods do nothing. Under that
 * license a TM must use a LocalTmConnectionDescriptor, no more than SELECTED_TMS_LICENSE_LIMIT TMs
 * may count at once, and a local TM's size from LocalTmSizeCalculator must not exceed
 * TM_SIZE_LICENSE_LIMIT. The public methods combine the private predicates isCurrentTmLocal,
 * isNumberOfSelectedTmsSupported and isLocalTmSizeSupported. Each predicate writes its message
 * into the ObjectHolder when it fails and the holder is not null. canSelectTm and
 * disconnectRestrictedTms can change the project item, deselecting or disconnecting TMs.
 */
package org.brarimex.editor.tm.services.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.LocalTmSizeCalculator;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmRestrictionValidationResult;
import org.brarimex.editor.tm.services.TmRestrictionsService;
import org.brarimex.editor.workbench.mlr.LicenseType;
import org.brarimex.editor.workbench.mlr.MlrFactory;

public class TmRestrictionsServiceImpl implements TmRestrictionsService {
  /**
   * The comparison is strict, so a size of exactly 500 passes; disconnectRestrictedTms also hands
   * this limit to the size calculator.
   */
  public static final int TM_SIZE_LICENSE_LIMIT = 500;
  /**
   * Counts above this fail: a third TM gives 3 > 2.
   */
  private static final int SELECTED_TMS_LICENSE_LIMIT = 2;

  protected static final String CANNOT_WORK_WITH_REMOTE_TM_VIEWABLE = Messages.getString("TmRestrictionsServiceImpl.2"); //$NON-NLS-1$
  protected static final String LOCAL_TM_SIZE_LIMIT_MESSAGE_VIEWABLE = Messages.getString("TmRestrictionsServiceImpl.0"); //$NON-NLS-1$
  protected static final String SELECTED_TMS_LIMIT_VIEWABLE = Messages.getString("TmRestrictionsServiceImpl.1"); //$NON-NLS-1$

  /**
   * Only the size rule applies here, because the parameter type already guarantees a local TM.
   */
  public boolean canOpenTmAdmin(LocalTmConnectionDescriptor tmToOpen, LocalTmSizeCalculator localTmSizeCalculator,
          ObjectHolder<String> errorMessage, ProcessMonitor monitor, TmOptionsConfigurationItem tmOptionsItem) {
    boolean canOpen = true;

    if (MlrFactory.getInstance().getMlr().checkLicense(LicenseType.DEMO)) {
      canOpen = isLocalTmSizeSupported(tmToOpen, errorMessage, localTmSizeCalculator, monitor, tmOptionsItem);
    }

    return canOpen;
  }

  public boolean canSelectTm(TmConnectionDescriptor tmToSelect, TmProjectConfigurationItem item,
          LocalTmSizeCalculator localTmSizeCalculator, ObjectHolder<String> errorMessage, ProcessMonitor monitor,
          TmOptionsConfigurationItem tmOptionsItem) {
    boolean canSelectTm = true;
    if (MlrFactory.getInstance().getMlr().checkLicense(LicenseType.DEMO)) {
      // Restricted selections are cleared first, so the count below covers only TMs that still
      // pass every rule.
      deselectRestrictedTms(item, localTmSizeCalculator, monitor, tmOptionsItem);

      // With two TMs already selected, 2 + 1 = 3 exceeds the limit, but the call still passes when
      // a TM with tmToSelect's URL is already selected, since selecting it again adds nothing.
      canSelectTm = isNumberOfSelectedTmsSupported(getNumberOfSelectedTms(item) + 1, errorMessage)
              || isTmSelectedInItem(tmToSelect, item);

      // The remaining checks run only while the earlier ones have passed.
      if (canSelectTm) {
        canSelectTm = isCurrentTmLocal(tmToSelect, errorMessage);
      }

      if (canSelectTm) {
        canSelectTm = isLocalTmSizeSupported(tmToSelect, errorMessage, localTmSizeCalculator, monitor, tmOptionsItem);
      }
    }

    return canSelectTm;
  }

  @Override
  public boolean canWorkWithRemoteTm(ObjectHolder<String> errorMessage) {
    boolean canWorkWithRemoteTm = true;

    // Under this license remote TMs are refused outright, and the message is always set.
    if (MlrFactory.getInstance().getMlr().checkLicense(LicenseType.DEMO)) {
      canWorkWithRemoteTm = false;

      errorMessage.setObject(CANNOT_WORK_WITH_REMOTE_TM_VIEWABLE);
    }

    return canWorkWithRemoteTm;
  }

  public boolean canWorkWithSelectedTms(List<TmConnectionDescriptor> selectedTms, LocalTmSizeCalculator localTmSizeCalculator,
          ObjectHolder<String> errorMessage, ProcessMonitor monitor, TmOptionsConfigurationItem tmOptionsItem) {
    boolean canAnalyze = true;

    if (MlrFactory.getInstance().getMlr().checkLicense(LicenseType.DEMO)) {
      // The whole list is counted first; an empty list passes every check.
      canAnalyze = isNumberOfSelectedTmsSupported(selectedTms.size(), errorMessage);

      if (canAnalyze) {
        // Stops at the first TM that is remote or too large, leaving that TM's message in
        // errorMessage.
        for (TmConnectionDescriptor selectedTm : selectedTms) {
          canAnalyze = isCurrentTmLocal(selectedTm, errorMessage);

          if (canAnalyze) {
            canAnalyze = isLocalTmSizeSupported(selectedTm, errorMessage, localTmSizeCalculator, monitor, tmOptionsItem);
          }

          if (!canAnalyze) {
            break;
          }
        }
      }
    }

    return canAnalyze;
  }

  /**
   * Evaluates every descriptor in the item, selected or not, without reporting messages. Once a
   * flag turns false it stays false, and the flags after it stop being updated. Example: a remote
   * TM first sets localTmsOnly false while the other two flags keep their current value true,
   * giving (false, true, true). With no descriptors, all three flags are true.
   */
  public TmRestrictionValidationResult checkTmRestriction(TmProjectConfigurationItem item, LocalTmSizeCalculator localTmSizeCalculator,
          ProcessMonitor monitor, TmOptionsConfigurationItem tmOptionsItem) {
    boolean numberOfTmsAllowed = true;
    boolean tmsSizeAllowed = true;
    boolean localTmsOnly = true;

    if (MlrFactory.getInstance().getMlr().checkLicense(LicenseType.DEMO)) {
      int currentNumberOfTms = 0;

      Collection<TmConnectionDescriptor> descriptors = item.getTmConnectionDescriptors();

      for (TmConnectionDescriptor descriptor : descriptors) {
        localTmsOnly = localTmsOnly ? isCurrentTmLocal(descriptor, null) : localTmsOnly;
        numberOfTmsAllowed = localTmsOnly && numberOfTmsAllowed ? isNumberOfSelectedTmsSupported(currentNumberOfTms + 1, null)
                : numberOfTmsAllowed;
        tmsSizeAllowed = numberOfTmsAllowed && tmsSizeAllowed
                ? isLocalTmSizeSupported(descriptor, null, localTmSizeCalculator, monitor, tmOptionsItem)
                : tmsSizeAllowed;

        // The counter advances while the size rule holds, so a third valid local TM makes 2 + 1 =
        // 3 and sets numberOfTmsAllowed false.
        if (tmsSizeAllowed) {
          currentNumberOfTms++;
        }
      }
    }

    return new TmRestrictionValidationResult(localTmsOnly, numberOfTmsAllowed, tmsSizeAllowed);
  }

  public void deselectRestrictedTms(TmProjectConfigurationItem item, LocalTmSizeCalculator localTmSizeCalculator,
          ProcessMonitor monitor, TmOptionsConfigurationItem tmOptionsItem) {
    if (MlrFactory.getInstance().getMlr().checkLicense(LicenseType.DEMO)) {
      int currentNumberOfSelectedTms = 0;

      List<TmConnectionDescriptor> descriptorsToDeselect = new ArrayList<>();

      Collection<TmConnectionDescriptor> descriptors = item.getTmConnectionDescriptors();

      for (TmConnectionDescriptor descriptor : descriptors) {
        // Unselected descriptors are neither checked nor counted.
        if (descriptor.isSelected()) {
          if (!isCurrentTmLocal(descriptor, null)) {
            descriptorsToDeselect.add(descriptor);
          } else if (!isNumberOfSelectedTmsSupported(currentNumberOfSelectedTms + 1, null)) {
            descriptorsToDeselect.add(descriptor);
          } else if (!isLocalTmSizeSupported(descriptor, null, localTmSizeCalculator, monitor, tmOptionsItem)) {
            descriptorsToDeselect.add(descriptor);
          } else {
            // Only TMs that are kept count toward the limit, so with three small local TMs
            // selected, the first two in iteration order stay selected and the third is
            // deselected.
            currentNumberOfSelectedTms++;
          }
        }
      }

      if (!descriptorsToDeselect.isEmpty()) {
        for (TmConnectionDescriptor descriptor : descriptorsToDeselect) {
          descriptor.setSelected(false);
        }
      }
    }
  }

  @Override
  public void disconnectRestrictedTms(TmProjectConfigurationItem item, LocalTmSizeCalculator localTmSizeCalculator,
          ObjectHolder<String> errorMessage, ProcessMonitor monitor, TmOptionsConfigurationItem tmOptionsItem) {
    if (MlrFactory.getInstance().getMlr().checkLicense(LicenseType.DEMO)) {
      // With no provider yet, nothing is connected, so clearing selections is enough; otherwise
      // the calculator disconnects local TMs above the size limit.
      if (item.getTmRepositoriesProviderHolder().getProvider() == null) {
        deselectRestrictedTms(item, localTmSizeCalculator, monitor, tmOptionsItem);
      } else {
        boolean isSomeTmDisconnected = localTmSizeCalculator.disconnectLargeLocalTms(item, TM_SIZE_LICENSE_LIMIT,
                tmOptionsItem);

        // The message is set only when at least one TM was actually disconnected and a holder was
        // given.
        if (isSomeTmDisconnected && errorMessage != null) {
          errorMessage.setObject(LOCAL_TM_SIZE_LIMIT_MESSAGE_VIEWABLE);
        }
      }
    }
  }

  private long getNumberOfSelectedTms(TmProjectConfigurationItem item) {
    // Counts every selected descriptor in the item, whatever the restrictions say about it.
    return item.getTmConnectionDescriptors().stream().filter(TmConnectionDescriptor::isSelected).count();
  }

  private boolean isCurrentTmLocal(TmConnectionDescriptor descriptor, ObjectHolder<String> errorMessage) {
    boolean currentTmIsLocal = true;

    if (!(descriptor instanceof LocalTmConnectionDescriptor)) {
      currentTmIsLocal = false;

      if (errorMessage != null) {
        errorMessage.setObject(CANNOT_WORK_WITH_REMOTE_TM_VIEWABLE);
      }
    }

    return currentTmIsLocal;
  }

  private boolean isLocalTmSizeSupported(TmConnectionDescriptor descriptor, ObjectHolder<String> errorMessage,
          LocalTmSizeCalculator localTmSizeCalculator, ProcessMonitor monitor, TmOptionsConfigurationItem tmOptionsItem) {
    boolean localTmSizeIsSupported = true;

    // Non-local descriptors pass this check; isCurrentTmLocal is what rejects them.
    if (descriptor instanceof LocalTmConnectionDescriptor) {
      if (localTmSizeCalculator.getTmSize((LocalTmConnectionDescriptor) descriptor, monitor,
              tmOptionsItem) > TM_SIZE_LICENSE_LIMIT) {
        localTmSizeIsSupported = false;

        if (errorMessage != null) {
          errorMessage.setObject(LOCAL_TM_SIZE_LIMIT_MESSAGE_VIEWABLE);
        }
      }
    }

    return localTmSizeIsSupported;
  }

  private boolean isNumberOfSelectedTmsSupported(long numberOfSelectedTms, ObjectHolder<String> errorMessage) {
    boolean numberOfSelectedTmsIsSupported = true;

    if (numberOfSelectedTms > SELECTED_TMS_LICENSE_LIMIT) {
      numberOfSelectedTmsIsSupported = false;

      if (errorMessage != null) {
        errorMessage.setObject(SELECTED_TMS_LIMIT_VIEWABLE);
      }
    }

    return numberOfSelectedTmsIsSupported;
  }

  private boolean isTmSelectedInItem(TmConnectionDescriptor tmToSelect, TmProjectConfigurationItem item) {
    String tmIdToExclude = null;
    // Looks the TM up by URL without excluding any id; it counts only when found and already
    // selected.
    TmConnectionDescriptor tmInItem = item.getTmConnectionDestriptorByTmUrl(tmToSelect.getUrl(), tmIdToExclude);

    return tmInItem != null && tmInItem.isSelected();
  }
}
