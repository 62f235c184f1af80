/*
 * Contract for checking which blacklists a project may select or use. The boolean checks take an
 * ObjectHolder<String> that an implementation can fill with a text alongside the answer.
 * checkBlacklistRestriction returns both flags at once, and deselectRestrictedBlacklists acts on
 * the configuration item itself.
 */
package org.brarimex.editor.blacklist.services;

import java.util.List;

import org.brarimex.editor.commons.utils.ObjectHolder;

public interface BlacklistRestrictionsService {

    boolean canSelectBlacklist(BlacklistConnectionDescriptor descriptor,
            BlacklistProjectConfigurationItem configItem,
            ObjectHolder<String> restrictionSourceHolder);

    boolean canTranscheckWithSelectedBlacklists(List<BlacklistConnectionDescriptor> blacklistDescriptors,
            ObjectHolder<String> restrictionSourceHolder);

    boolean canWorkWithRemoteBlacklist(ObjectHolder<String> restrictionSourceHolder);

    BlacklistRestrictionValidationResult checkBlacklistRestriction(BlacklistProjectConfigurationItem configItem);

    void deselectRestrictedBlacklists(BlacklistProjectConfigurationItem configItem);
}
