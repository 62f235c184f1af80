/*
 * Moves penalizer settings between a project configuration item and the exchange-archive item, in
 * both directions. Export wraps the configuration and the penalizable project attribute value into
 * a PenalizerExternalItem. Import copies each weight, bound and option from a
 * PenalizerConfiguration onto the project item and turns each weight into an on/off flag. The
 * public static methods only forward to one helper held in a static field, so the class needs no
 * instance and the calls need no set order.
 */
package org.brarimex.editor.project.exportimport.service.impl;

import java.util.Set;

import org.brarimex.editor.project.exportimport.services.ProjectExchanger;
import org.brarimex.editor.project.exportimport.services.ProjectExchangerException;
import org.brarimex.editor.tm.services.PenalizerConfigurationItem;
import org.brarimex.editor.tm.services.penalizer.PenalizerAttributes;
import org.brarimex.tm3.api.PenalizerGoldenAttributeConfiguration;
import org.brarimex.tm3.api.PenalizerPenalizableAttributeConfiguration;
import org.brarimex.tm3.api.configuration.attributes.FilenameValue;
import org.brarimex.tm3.api.configuration.penalizer.PenalizerConfiguration;
import org.brarimex.tm3.penalizer.exchangeproject.PenalizerExternalItem;

public class PenalizerExchanger extends ProjectExchanger {

    /**
     * Holds no mutable state, since ZERO is a constant, so the single instance held statically by
     * the outer class can serve every call.
     */
    private static class PenalizerExchangerHelper {

        private static final int ZERO = 0;

        /**
         * Double-valued weights count as enabled only when strictly positive: 0.0 and -1.5 both
         * give false, while 0.25 gives true.
         */
        private boolean isDoubleGreatherThanZero(double doubleValue) {
            return doubleValue > ZERO;
        }

        /**
         * Integer weights count as enabled when non-zero, so a negative value such as -3 also
         * enables, unlike the double check above. It is also applied to collection sizes, where it
         * means the collection is non-empty.
         */
        private boolean isEnabled(int intValue) {
            return intValue != ZERO;
        }

        /**
         * Builds the archive-side item from a project item by carrying over only the penalizer
         * configuration and the penalizable project attribute value. A null argument raises
         * ProjectExchangerException before anything is built.
         */
        protected PenalizerExternalItem createExchangeableItem(PenalizerConfigurationItem penalizerProjectItem)
                                                                                                               throws ProjectExchangerException {
            if (penalizerProjectItem == null) {
                throw new ProjectExchangerException("Null parameter(s)", false); //$NON-NLS-1$
            }
            PenalizerExternalItem penalizerExternalItem = new PenalizerExternalItem();

            PenalizerConfiguration penalizerConfiguration = penalizerProjectItem.getPenalizerConfiguration();
            String penalizableProjectAttributeValue = penalizerProjectItem.getPenalizableProjectAttributeValue();
            penalizerExternalItem.setPenalizerConfiguration(penalizerConfiguration);
            penalizerExternalItem.setPenalizableProjectAttributeValue(penalizableProjectAttributeValue);

            return penalizerExternalItem;
        }

        /**
         * Copies every weight from the configuration onto the project item and derives each
         * matching enabled flag from that weight; for example, caseValue 0 leaves case
         * penalization off, while 10 turns it on. penalizerConfiguration is dereferenced at once,
         * so it must not be null. Flags tied to optional parts (the golden and penalizable
         * attributes) are written only when those parts exist; otherwise the item keeps whatever
         * it held.
         */
        protected void populateConfigurationItem(PenalizerConfiguration penalizerConfiguration,
                                                 String penalizableProjectAttributeValue,
                                                 PenalizerConfigurationItem penalizerProjectItem,
                                                 FilenameValue filenameValue) {

            int alignValue = penalizerConfiguration.getAlignValue();
            penalizerProjectItem.setAlignValue(alignValue);
            penalizerProjectItem.setAlignPenalizationEnabled(isEnabled(alignValue));

            int caseValue = penalizerConfiguration.getCaseValue();
            penalizerProjectItem.setCaseValue(caseValue);
            penalizerProjectItem.setCasePenalizationEnabled(isEnabled(caseValue));

            // anything other than FILENAME falls back to ORIGINAL
            if (!FilenameValue.FILENAME.equals(filenameValue)) {
                // A null filenameValue also ends up here, because equals is called on the FILENAME
                // constant rather than on the argument.
                filenameValue = FilenameValue.ORIGINAL;
            }
            penalizerProjectItem.setFilenameValue(filenameValue);

            Set<String> goldenAttributes = penalizerConfiguration.getGoldenAttributes();
            // When both golden-attribute forms are present, the flag set from the spec count below
            // overwrites the one set from this set's size. For example, an empty set plus a
            // configuration with one spec ends with the flag enabled.
            if (goldenAttributes != null) {
                penalizerProjectItem.setGoldenAttributes(goldenAttributes);
                penalizerProjectItem.setGoldenAttributesPenalizationEnabled(isEnabled(goldenAttributes.size()));
            }
            
            PenalizerGoldenAttributeConfiguration goldenAttributesConfiguration = penalizerConfiguration
                    .getGoldenAttributesConfiguration();
            if (goldenAttributesConfiguration != null) {
                penalizerProjectItem.setGoldenAttributesConfiguration(goldenAttributesConfiguration);
                penalizerProjectItem.setGoldenAttributesPenalizationEnabled(
                        isEnabled(goldenAttributesConfiguration.getSpecs().size()));
            }

            penalizerProjectItem.setCrcCheckType(penalizerConfiguration.getCRCCheckType());

            int localTmValue = penalizerConfiguration.getLocalTmValue();
            penalizerProjectItem.setLocalTmValue(localTmValue);
            penalizerProjectItem.setLocalTmPenalizationEnabled(isEnabled(localTmValue));

            int secondaryTmValue = penalizerConfiguration.getSecondaryTmValue();
            penalizerProjectItem.setSecondaryTmValue(secondaryTmValue);
            penalizerProjectItem.setSecondaryTmPenalizationEnabled(isEnabled(secondaryTmValue));

            int mtValue = penalizerConfiguration.getMtValue();
            penalizerProjectItem.setMtValue(mtValue);
            penalizerProjectItem.setMtPenalizationEnabled(isEnabled(mtValue));

            int multipleTransValue = penalizerConfiguration.getMultipleTransValue();
            penalizerProjectItem.setMultipleTransValue(multipleTransValue);
            penalizerProjectItem.setMultipleTransPenalizationEnabled(isEnabled(multipleTransValue));

            double nonLiteralValue = penalizerConfiguration.getNonLiteralValue();
            penalizerProjectItem.setNonLiteralValue(nonLiteralValue);
            penalizerProjectItem.setNonLiteralPenalizationEnabled(isDoubleGreatherThanZero(nonLiteralValue));
            // The max and min bounds are copied as they are; only the main value decides whether
            // the penalization is on.
            penalizerProjectItem.setNonLiteralMaxValue(penalizerConfiguration.getNonLiteralMaxValue());
            penalizerProjectItem.setNonLiteralMinValue(penalizerConfiguration.getNonLiteralMinValue());

            double whiteSpaceValue = penalizerConfiguration.getWhitespaceValue();
            penalizerProjectItem.setWhiteSpaceValue(whiteSpaceValue);
            penalizerProjectItem.setWhiteSpacePenalizationEnabled(isDoubleGreatherThanZero(whiteSpaceValue));
            penalizerProjectItem.setWhiteSpaceMaxValue(penalizerConfiguration.getWhitespaceMaxValue());
            penalizerProjectItem.setWhiteSpaceMinValue(penalizerConfiguration.getWhitespaceMinValue());

            int attributesValue = penalizerConfiguration.getAttributesValue();
            penalizerProjectItem.setAttributesValue(attributesValue);
            penalizerProjectItem.setAttributesPenalizationEnabled(isEnabled(attributesValue));
            Set<String> penalizableAttributes = penalizerConfiguration.getPenalizableAttributes();
            // Both flags come from marker entries in the set. The filename special attribute turns
            // on the no-match-file-attribute option, and the project special attribute turns on
            // the penalizable-attributes option. With a null set, neither flag is touched.
            if (penalizableAttributes != null) {
                penalizerProjectItem.setNoMatchFileAttrEnabled(
                        penalizableAttributes.contains(PenalizerAttributes.SPECIAL_ATTRIBUTE_FILENAME.attribute()));
                penalizerProjectItem.setPenalizableAttributesPenalizationEnabled(
                        penalizableAttributes.contains(PenalizerAttributes.SPECIAL_ATTRIBUTE_PROJECT.attribute()));
            }

            penalizerProjectItem.setPenalizableProjectAttributeValue(penalizableProjectAttributeValue);

            PenalizerPenalizableAttributeConfiguration penalizableAttributesConfiguration = penalizerConfiguration
                    .getPenalizableAttributesConfiguration();
            // The presence of a penalizable-attribute configuration forces attribute penalization
            // on. It overrides the flag derived from attributesValue above, even when that value
            // is 0, so this block must stay after that one.
            if (penalizableAttributesConfiguration != null) {
                penalizerProjectItem.setPenalizerPenalizableAttributeConfiguration(penalizableAttributesConfiguration);
                penalizerProjectItem.setAttributesPenalizationEnabled(true);
            }

            int privateTuValue = penalizerConfiguration.getPrivateTuValue();
            penalizerProjectItem.setPrivateTuValue(privateTuValue);
            penalizerProjectItem.setPrivateTuPenalizationEnabled(isEnabled(privateTuValue));

            int publicTuValue = penalizerConfiguration.getPublicTuValue();
            penalizerProjectItem.setPublicTuValue(publicTuValue);
            penalizerProjectItem.setPublicTuPenalizationEnabled(isEnabled(publicTuValue));

            int remoteTmValue = penalizerConfiguration.getRemoteTmValue();
            penalizerProjectItem.setRemoteTmValue(remoteTmValue);
            penalizerProjectItem.setRemoteTmPenalizationEnabled(isEnabled(remoteTmValue));

            double tagValue = penalizerConfiguration.getTagValue();
            // The same rule as for non-literal and whitespace applies: the flag is enabled only
            // for a positive double.
            penalizerProjectItem.setTagPenalizationEnabled(isDoubleGreatherThanZero(tagValue));
            penalizerProjectItem.setTagValue(tagValue);
            penalizerProjectItem.setTagMaxValue(penalizerConfiguration.getTagMaxValue());
            penalizerProjectItem.setTagMinValue(penalizerConfiguration.getTagMinValue());

            penalizerProjectItem.setEnableSecondaryTmInContextTUs(penalizerConfiguration.isEnableSecondaryTmInContextTUs());
        }
    }

    /**
     * This single instance is shared by both static entry points below.
     */
    private static PenalizerExchangerHelper helper = new PenalizerExchangerHelper();

    /**
     * Static entry point for the export direction; the outer class adds no behaviour of its own.
     */
    public static PenalizerExternalItem createExchangeableItem(PenalizerConfigurationItem penalizerProjectItem)
                                                                                                               throws ProjectExchangerException {
        return helper.createExchangeableItem(penalizerProjectItem);
    }

    /**
     * Static entry point for the import direction, passing all four arguments unchanged to the
     * helper.
     */
    public static void populateConfigurationItem(PenalizerConfiguration penalizerConfiguration,
                                                 String penalizableProjectAttributeValue,
                                                 PenalizerConfigurationItem penalizerProjectItem,
                                                 FilenameValue filenameValue)
                                                                             throws ProjectExchangerException {
        helper.populateConfigurationItem(penalizerConfiguration,
                                         penalizableProjectAttributeValue,
                                         penalizerProjectItem,
                                         filenameValue);
    }
}
