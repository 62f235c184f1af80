/*
 * Contract for checking TM restrictions before TMs are used, selected, opened for administration
 * or kept connected. Three boolean checks take an ObjectHolder<String> for passing an error
 * message back to the caller, together with a LocalTmSizeCalculator, a ProcessMonitor and
 * TmOptionsConfigurationItem. The remaining methods either report the flags of a project item or
 * deselect or disconnect its restricted TMs.
 */
package org.brarimex.editor.tm.services;

import java.util.List;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.ObjectHolder;

public interface TmRestrictionsService {

    boolean canWorkWithSelectedTms(List<TmConnectionDescriptor> descriptors, LocalTmSizeCalculator localTmSizeCalculator,
            ObjectHolder<String> errorMessageHolder, ProcessMonitor monitor, TmOptionsConfigurationItem options);

    boolean canOpenTmAdmin(LocalTmConnectionDescriptor localTmConnectionDescriptor,
            LocalTmSizeCalculator localTmSizeCalculator, ObjectHolder<String> errorMessageHolder,
            ProcessMonitor monitor, TmOptionsConfigurationItem options);

    boolean canSelectTm(TmConnectionDescriptor descriptor, TmProjectConfigurationItem tmConfig,
            LocalTmSizeCalculator localTmSizeCalculator, ObjectHolder<String> errorMessageHolder,
            ProcessMonitor monitor, TmOptionsConfigurationItem options);

    /**
     * Takes only the message holder, with no TMs, calculator or monitor to examine.
     */
    boolean canWorkWithRemoteTm(ObjectHolder<String> errorMessageHolder);

    /**
     * Returns the three flags of TmRestrictionValidationResult for the TMs of the given project
     * item, without any error holder.
     */
    TmRestrictionValidationResult checkTmRestriction(TmProjectConfigurationItem tmConfig,
            LocalTmSizeCalculator localTmSizeCalculator, ProcessMonitor monitor, TmOptionsConfigurationItem options);

    void deselectRestrictedTms(TmProjectConfigurationItem tmConfig, LocalTmSizeCalculator localTmSizeCalculator,
            ProcessMonitor monitor, TmOptionsConfigurationItem options);

    /**
     * Unlike deselectRestrictedTms, this method also takes a holder for passing a message back to
     * the caller.
     */
    void disconnectRestrictedTms(TmProjectConfigurationItem tmConfig, LocalTmSizeCalculator localTmSizeCalculator,
            ObjectHolder<String> messageHolder, ProcessMonitor monitor, TmOptionsConfigurationItem options);

}
