/*
 * Converts translation-memory settings in both directions between the editor's option items and
 * the tm3 profile configuration used for project exchange. createExchangeableItem builds a new
 * TmProfileExternalItem whose TmProfileConfiguration gets fresh cleanup and leverage
 * configurations, filled field by field from a TmOptionsConfigurationItem and a
 * PenalizerConfigurationItem. populateConfigurationItem goes the other way and writes a profile
 * configuration's values into the cleanup and leverage options already held by an existing item.
 * The public static methods only delegate to one shared nested helper, which holds no fields. Null
 * arguments end in a ProjectExchangerException.
 */
package org.brarimex.editor.project.exportimport.service.impl;

import java.util.List;

import org.brarimex.editor.project.exportimport.services.ProjectExchanger;
import org.brarimex.editor.project.exportimport.services.ProjectExchangerException;
import org.brarimex.editor.tm.services.CleanupOptions;
import org.brarimex.editor.tm.services.LeverageOptions;
import org.brarimex.editor.tm.services.PenalizerConfigurationItem;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;
import org.brarimex.tm3.api.configuration.attributes.CleanupAttributes;
import org.brarimex.tm3.api.configuration.attributes.FilenameValue;
import org.brarimex.tm3.api.configuration.cleanup.CleanupConfiguration;
import org.brarimex.tm3.api.configuration.leverage.LeverageConfiguration;
import org.brarimex.tm3.api.configuration.leverage.compare.TuAttributeCompareConfiguration;
import org.brarimex.tm3.api.configuration.leverage.compare.TuCompareConfiguration;
import org.brarimex.tm3.api.configuration.penalizer.PenalizerConfiguration;
import org.brarimex.tm3.api.configuration.tmprofile.TmProfileConfiguration;
import org.brarimex.tm3.api.configuration.tmprofile.excangeproject.TmProfileExternalItem;
import org.brarimex.tm3.api.configuration.tokenization.TokenizationConfiguration;

/**
 * Offers only static entry points; the mapping logic lives in the nested helper below.
 */
public class TmOptionsConfigurationExchanger extends ProjectExchanger {

    /**
     * Holds both mapping directions. Field pairs renamed between the two sides must be kept
     * matched in both methods.
     */
    private static class TmOptionsConfigurationExchangerHelper {

        /**
         * Besides the two parameters, the item's cleanup options and leverage options are
         * dereferenced without checks, so both must be present.
         */
        protected TmProfileExternalItem createExchangeableItem(TmOptionsConfigurationItem tmOptionsConfigurationItem,
                PenalizerConfigurationItem penalizerConfigurationItem) {

            // The helper throws this without a throws clause, so ProjectExchangerException is
            // unchecked.
            if (tmOptionsConfigurationItem == null || penalizerConfigurationItem == null)
                throw new ProjectExchangerException("Null parameter(s)");

            TmProfileExternalItem tmProfileExternalItem = new TmProfileExternalItem();

            TmProfileConfiguration tmProfileConfiguration = new TmProfileConfiguration();

            // The new-configuration flag and the word count configuration are copied as is onto
            // the profile itself, not into cleanup or leverage.
            tmProfileConfiguration.setNewConfigEnabled(tmOptionsConfigurationItem.isNewConfigurationEnabled());
            tmProfileConfiguration.setWordCountConfiguration(tmOptionsConfigurationItem.getWordCountConfiguration());

            CleanupConfiguration cleanupConfiguration = new CleanupConfiguration();

            CleanupOptions cleanupOptions = tmOptionsConfigurationItem.getCleanupOptions();

            cleanupConfiguration.setWriteUneditedAligned(cleanupOptions.isWriteUneditedAligned());
            cleanupConfiguration.setWriteUneditedClientProvided(cleanupOptions.isWriteUneditedClientProvided());
            cleanupConfiguration.setCleanupAttributes(cleanupOptions.getCleanupAttributes());
            // These state lists choose which target states of unedited aligned and client-provided
            // units are written during cleanup.
            List<XliffTargetStateEnum> writeUneditedAlignedWithState = cleanupOptions.getWriteUneditedAlignedTUsWithState();
            List<XliffTargetStateEnum> writeUneditedClientProvidedWithState = tmOptionsConfigurationItem
                    .getCleanupOptions().getWriteUneditedClientProvidedWithState();
            cleanupConfiguration.setWriteUneditedAlignedWithState(writeUneditedAlignedWithState);
            cleanupConfiguration.setWriteUneditedClientProvidedWithState(writeUneditedClientProvidedWithState);
            cleanupConfiguration.setWriteUneditedExactMatches(cleanupOptions.isWriteUneditedExactMatches());
            cleanupConfiguration.setWriteUneditedContextMatches(cleanupOptions.isWriteUneditedContextMatches());
            // Names differ across the sides: isWriteUneditedFuzzy feeds WriteUneditedFuzzyMatches,
            // isWriteUneditedMt feeds WriteUneditedMtMatches, and the autopropagated flag feeds
            // WriteAutopropagatedFuzzyMatches; populateConfigurationItem maps the same pairs back.
            cleanupConfiguration.setWriteUneditedFuzzyMatches(cleanupOptions.isWriteUneditedFuzzy());
            cleanupConfiguration.setWriteUneditedMtMatches(cleanupOptions.isWriteUneditedMt());
            cleanupConfiguration
                    .setWriteAutopropagatedFuzzyMatches(cleanupOptions.isWriteUneditedAutopropagatedFuzzy());
            // This is the cleanup filename value; the leverage configuration gets its own from the
            // penalizer item further down.
            cleanupConfiguration.setFilenameValue(cleanupOptions.getFilenameValue());
            cleanupConfiguration.setWriteCRCs(cleanupOptions.isWriteCRCs());
            cleanupConfiguration.setWriteCRCsExceptions(cleanupOptions.getWriteCRCsExceptions());
            // The tokenization configuration is read from the leverage options but stored in the
            // cleanup configuration; populateConfigurationItem reads it back from cleanup into
            // leverage options.
            cleanupConfiguration
                    .setTokenizationConfiguration(tmOptionsConfigurationItem.getLeverageOptions().getTokenizationConfiguration());

            // replace CleanupConfiguration
            tmProfileConfiguration.setCleanupConfiguration(cleanupConfiguration);

            // The penalizable project attribute value goes on the profile configuration, while the
            // penalizer configuration and its filename value go into the leverage configuration.
            String penalizableProjectAttributeValue = penalizerConfigurationItem
                    .getPenalizableProjectAttributeValue();
            tmProfileConfiguration.setPenalizableProjectAttributeValue(penalizableProjectAttributeValue);

            LeverageConfiguration leverageConfiguration = new LeverageConfiguration();
            PenalizerConfiguration penalizerConfiguration = penalizerConfigurationItem.getPenalizerConfiguration();
            leverageConfiguration.setPenalizerConfiguration(penalizerConfiguration);
            leverageConfiguration.setFilenameValue(penalizerConfigurationItem.getFilenameValue());

            LeverageOptions leverageOptions = tmOptionsConfigurationItem.getLeverageOptions();

            leverageConfiguration.setPriorityLeverageAttributes(leverageOptions.getPriorityLeverageAttributes());
            leverageConfiguration.setLeverageAttributes(leverageOptions.getLeverageAttributes());

            // The tm3 side nests the TU compare attributes one level deeper, so they are wrapped
            // in a new TuCompareConfiguration.
            TuCompareConfiguration tuCompareConfiguration = new TuCompareConfiguration();
            tuCompareConfiguration.setAttributesConfiguration(leverageOptions.getTuCompareAttributes());
            leverageConfiguration.setTuCompareConfiguration(tuCompareConfiguration);

            List<XliffTargetStateQualifierEnum> ignoreTUsWithStateQualifier = leverageOptions.getIgnoreStateQualifier();
            leverageConfiguration.setIgnoreTUsWithStateQualifier(ignoreTUsWithStateQualifier);
            leverageConfiguration.setReadCRCs(leverageOptions.isReadCRCs());
            leverageConfiguration.setReadCRCsExceptions(leverageOptions.getReadCRCsExceptions());
            // The options getter is spelled Treshold while the configuration setter is spelled
            // Threshold.
            leverageConfiguration.setFuzzyThreshold(leverageOptions.getFuzzyTreshold());
            leverageConfiguration.setCountableTokens(leverageOptions.getCountableTokens());
            leverageConfiguration.setDoLeverageToken(leverageOptions.isDoLeverageToken());
            leverageConfiguration.setLeverageTokenMinScore(leverageOptions.getLeverageTokenMinScore());
            leverageConfiguration.setCopySourceTokens(leverageOptions.getCopySourceTokens());

            // Cleanup, leverage and profile are all new objects, so the returned item shares no
            // container objects with the inputs, only the values copied into them.
            tmProfileConfiguration.setLeverageConfiguration(leverageConfiguration);

            tmProfileExternalItem.setTmProfileConfiguration(tmProfileConfiguration);

            return tmProfileExternalItem;
        }

        /**
         * Mutates the option objects the item already holds instead of replacing them. Penalizer
         * settings are not read back here.
         */
        protected void populateConfigurationItem(TmProfileConfiguration tmProfileConfiguration,
                TmOptionsConfigurationItem tmOptionsConfigurationItem) {

            // Only the two parameters are checked; cleanup and leverage configurations inside the
            // profile may be null and are tested before use.
            if (tmOptionsConfigurationItem == null || tmProfileConfiguration == null)
                throw new ProjectExchangerException("Null parameter(s)");

            CleanupConfiguration cleanupConfiguration = tmProfileConfiguration.getCleanupConfiguration();

            CleanupOptions cleanupOptions = tmOptionsConfigurationItem.getCleanupOptions();
            LeverageOptions leverageOptions = tmOptionsConfigurationItem.getLeverageOptions();

            LeverageConfiguration leverageConfiguration = tmProfileConfiguration.getLeverageConfiguration();

            // Almost everything is copied only when the profile has the new configuration enabled;
            // otherwise the item keeps its current values, apart from the cleanup filename value
            // handled at the end.
            if (tmProfileConfiguration.isNewConfigEnabled()) {
                // Inside this branch the flag is true, so this call can only set the item's flag
                // to true, never to false.
                tmOptionsConfigurationItem.setNewConfigurationEnabled(tmProfileConfiguration.isNewConfigEnabled());
                tmOptionsConfigurationItem.setWordCountConfiguration(tmProfileConfiguration.getWordCountConfiguration());
                if (cleanupConfiguration != null) {
                    TokenizationConfiguration tokenizationConfiguration = cleanupConfiguration
                            .getTokenizationConfiguration();
                    leverageOptions.setTokenizationConfiguration(tokenizationConfiguration);
                }
                // Token settings are copied without null checks on the values themselves.
                if (leverageConfiguration != null) {
                    leverageOptions.setCountableTokens(leverageConfiguration.getCountableTokens());
                    leverageOptions.setDoLeverageToken(leverageConfiguration.isDoLeverageToken());
                    leverageOptions.setLeverageTokenMinScore(leverageConfiguration.getLeverageTokenMinScore());
                    leverageOptions.setCopySourceTokens(leverageConfiguration.getCopySourceTokens());
                }

                if (leverageConfiguration != null) {
                    List<XliffTargetStateQualifierEnum> ignoreStateQualifier = leverageConfiguration
                            .getIgnoreTUsWithStateQualifier();
                    // A null list is skipped so the options keep their previous qualifiers. The
                    // attribute lists just below are copied even when null.
                    if (ignoreStateQualifier != null) {
                        leverageOptions.setIgnoreStateQualifier(ignoreStateQualifier);
                    }

                    leverageOptions.setPriorityLeverageAttributes(leverageConfiguration.getPriorityLeverageAttributes());
                    leverageOptions.setLeverageAttributes(leverageConfiguration.getLeverageAttributes());

                    TuCompareConfiguration tuCompareConfiguration = leverageConfiguration.getTuCompareConfiguration();
                    // With no compare configuration the options keep their existing TU compare
                    // attributes.
                    if (tuCompareConfiguration != null) {
                        List<TuAttributeCompareConfiguration> tuCompareAttributes = tuCompareConfiguration
                                .getAttributesConfiguration();
                        leverageOptions.setTuCompareAttributes(tuCompareAttributes);
                    }
                    leverageOptions.setReadCRCs(leverageConfiguration.isReadCRCs());
                    leverageOptions.setReadCRCsExceptions(leverageConfiguration.getReadCRCsExceptions());
                    leverageOptions.setFuzzyTreshold(leverageConfiguration.getFuzzyThreshold());
                }

                if (cleanupConfiguration != null) {

                    // Boolean flags are always overwritten; the two state lists and the cleanup
                    // attributes are written only when non-null, so a null in the profile leaves
                    // the option's earlier value.
                    cleanupOptions.setWriteUneditedAligned(cleanupConfiguration.isWriteUneditedAligned());
                    List<XliffTargetStateEnum> writeUneditedAlignedTUsWithState = cleanupConfiguration
                            .getWriteUneditedAlignedWithState();
                    if (writeUneditedAlignedTUsWithState != null) {
                        cleanupOptions.setWriteUneditedAlignedTUsWithState(writeUneditedAlignedTUsWithState);
                    }

                    cleanupOptions.setWriteUneditedClientProvided(cleanupConfiguration.isWriteUneditedClientProvided());
                    List<XliffTargetStateEnum> writeUneditedClientProvidedWithState = cleanupConfiguration
                            .getWriteUneditedClientProvidedWithState();
                    if (writeUneditedClientProvidedWithState != null) {
                        cleanupOptions.setWriteUneditedClientProvidedWithState(writeUneditedClientProvidedWithState);
                    }
                    CleanupAttributes cleanupAttributes = cleanupConfiguration.getCleanupAttributes();
                    if (cleanupAttributes != null) {
                        cleanupOptions.setCleanupAttributes(cleanupAttributes);

                    }
                    cleanupOptions.setWriteUneditedFuzzy(cleanupConfiguration.isWriteUneditedFuzzyMatches());
                    cleanupOptions.setWriteUneditedExactMatches(cleanupConfiguration.isWriteUneditedExactMatches());
                    cleanupOptions.setWriteUneditedContextMatches(cleanupConfiguration.isWriteUneditedContextMatches());
                    cleanupOptions.setWriteUneditedMt(cleanupConfiguration.isWriteUneditedMtMatches());
                    cleanupOptions
                            .setWriteUneditedAutopropagatedFuzzy(cleanupConfiguration.isWriteAutopropagatedFuzzyMatches());
                    cleanupOptions.setWriteCRCs(cleanupConfiguration.isWriteCRCs());
                    cleanupOptions.setWriteCRCsExceptions(cleanupConfiguration.getWriteCRCsExceptions());
                }
            }

            // Runs whether or not the new configuration is enabled. Any value other than FILENAME,
            // including null, is normalized: null becomes ORIGINAL, FILENAME stays FILENAME.
            // Without a cleanup configuration the option is left untouched.
            if (cleanupConfiguration != null) {
                FilenameValue filenameValue = cleanupConfiguration.getFilenameValue();
                if (!FilenameValue.FILENAME.equals(filenameValue)) {
                    filenameValue = FilenameValue.ORIGINAL;
                }
                cleanupOptions.setFilenameValue(filenameValue);
            }
        }
    }

    /**
     * One instance shared by both static methods; it has no fields, so calls share no state
     * through it.
     */
    private static TmOptionsConfigurationExchangerHelper helper = new TmOptionsConfigurationExchangerHelper();

    /**
     * Builds the exchange form of the given TM options and penalizer settings; see the helper for
     * the field mapping.
     */
    public static TmProfileExternalItem createExchangeableItem(TmOptionsConfigurationItem tmOptionsConfigurationItem,
            PenalizerConfigurationItem penalizerConfigurationItem) throws ProjectExchangerException {

        return helper.createExchangeableItem(tmOptionsConfigurationItem, penalizerConfigurationItem);
    }

    /**
     * Writes the given profile configuration into the item's existing options; the item is changed
     * in place and nothing is returned.
     */
    public static void populateConfigurationItem(TmProfileConfiguration tmProfileConfiguration,
            TmOptionsConfigurationItem tmOptionsConfigurationItem) throws ProjectExchangerException {

        helper.populateConfigurationItem(tmProfileConfiguration, tmOptionsConfigurationItem);
    }
}
