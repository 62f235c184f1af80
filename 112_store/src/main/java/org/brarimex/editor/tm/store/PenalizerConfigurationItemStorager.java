/*
 * Reads and writes a project's penalizer settings in a ConfigurationStoreService tree, under a
 * child element named "penalizer" beneath the item's root. Loading reads each property as a string
 * and parses it as a boolean, int, double or enum. When a value can't be parsed, the item keeps
 * its current value and is usually marked modified through prepareUsingDefaultValue. Storing
 * writes every setting back as strings in the formats that loading accepts. Attribute penalization
 * has an old flat layout and a new layout with nested spec lists, and both load and store run the
 * old helper before the new one.
 */
package org.brarimex.editor.tm.store;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.brarimex.editor.commons.services.parser.EnumParser;
import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.configuration.services.ConfigurationStoreException;
import org.brarimex.editor.configuration.services.ConfigurationStoreService;
import org.brarimex.editor.configuration.services.ElementReference;
import org.brarimex.editor.configuration.services.StorePathUtil;
import org.brarimex.editor.project.services.ProjectConfigurationItemStoragerException;
import org.brarimex.editor.project.services.configuration.AbstractStorager;
import org.brarimex.editor.project.services.configuration.MlProjectOptionsType;
import org.brarimex.editor.tm.services.PenalizerConfigurationItem;
import org.brarimex.tm3.api.PenalizerAttributeConfiguration.PenalizerAttributeOperator;
import org.brarimex.tm3.api.PenalizerAttributeConfiguration.PenalizerAttributeSpec;
import org.brarimex.tm3.api.PenalizerGoldenAttributeConfiguration;
import org.brarimex.tm3.api.PenalizerPenalizableAttributeConfiguration;
import org.brarimex.tm3.api.configuration.penalizer.PenalizerConfiguration.CRCCheckType;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fills the AbstractStorager hooks for PenalizerConfigurationItem: creating an item, copying one
 * item into another, loading from the store and storing to it. The two nested enum parsers are
 * held as fields and reused on every call.
 */
public class PenalizerConfigurationItemStorager extends AbstractStorager<PenalizerConfigurationItem> {

	/**
	 * Store keys under the penalizer element. Most settings come in pairs: a value key and a
	 * matching ...Enabled flag key. Load and store must use the same strings, or saved settings
	 * will not be found again.
	 */
	private static final String ALIGN = "align";

	private static final String ALIGN_ENABLED = "alignEnabled";

	private static final String ATTRIBUTE = "attribute";

	private static final String ATTRIBUTE_ENABLED = "attributeEnabled";

	private static final String CASE_AT = "caseAt";

	private static final String CASE_AT_ENABLED = "caseAtEnabled";

	private static final String CRC_CHECK_TYPE = "crcCheckType";

	private static final String FILENAME_VALUE = "filenameValue";

	/**
	 * Old-layout key. It is written once per golden attribute as a repeated property and read back
	 * with getList.
	 */
	@Deprecated
	private static final String GOLDEN_ATTR = "goldenAttr";

	private static final String GOLDEN_ATTR_ENABLED = "goldenAttrEnabled";

	/**
	 * Child element holding the new-layout golden attribute specs, one PENALIZER_ATTRIBUTE_SPEC
	 * child per spec.
	 */
	private static final String GOLDEN_ATTRIBUTES = "goldenAttributes";

	private static final String LOCAL_TM = "localTM";

	private static final String LOCAL_TM_ENABLED = "localTMEnabled";

	private static final String MACHINE_TRANS = "machineTrans";

	private static final String MACHINE_TRANS_ENABLED = "machineTransEnabled";

	private static final String MULTI_TRANS = "multiTrans";

	private static final String MULTI_TRANS_ENABLED = "multiTransEnabled";

	private static final String NO_MATCH_FILE_ATTR_ENABLED = "noMatchFileAttrEnabled";

	private static final String NON_LITERAL = "nonLiteral";

	private static final String NON_LITERAL_ENABLED = "nonLiteralEnabled";

	private static final String NON_LITERAL_MAX = "nonLiteralMax";

	private static final String NON_LITERAL_MIN = "nonLiteralMin";

	private static final Logger LOG = LoggerFactory.getLogger(PenalizerConfigurationItemStorager.class);

	private static final String PBL_TU = "pblTU";

	private static final String PBL_TU_ENABLED = "pblTUEnabled";

	private static final String PENALIZABLE_ATTRIBUTES = "penalizableAttributes";

	/**
	 * Integer penalty read and written on the penalizableAttributes child element, not on the
	 * penalizer element itself.
	 */
	private static final String PENALIZABLE_ATTRIBUTES_PENALTY = "penalty";

	private static final String PENALIZABLE_PROJECT_ATTR_ENABLED = "penalizableAttrEnabled";

	private static final String PENALIZABLE_PROJECT_ATTR_VALUE = "penalizableProjAttrValue";

	private static final String PENALIZER = "penalizer";

	/**
	 * Repeated child element name. Loading addresses the nth occurrence, counting from 1, through
	 * StorePathUtil.arrayElement.
	 */
	private static final String PENALIZER_ATTRIBUTE_SPEC = "penalizerAttributeSpec";

	private static final String PVT_TU = "pvtTU";

	private static final String PVT_TU_ENABLED = "pvtTUEnabled";

	private static final String REMOTE_TM = "remoteTM";

	private static final String REMOTE_TM_ENABLED = "remoteTMEnabled";

	private static final String SECONDARY_TM = "secondaryTm";

	private static final String SECONDARY_TM_ENABLED = "secondaryTMEnabled";

	private static final String SPEC_NAME = "specName";

	private static final String SPEC_OPERATOR = "specOperator";

	/**
	 * List-valued property of a spec, written with addList and read with getList.
	 */
	private static final String SPEC_VALUES = "specValues";

	private static final String SPEC_PENALTY_VALUE = "specPenaltyValue";

	private static final String TAG = "tag";

	private static final String TAG_ENABLED = "tagEnabled";

	private static final String TAG_MAX = "tagMax";

	private static final String TAG_MIN = "tagMin";

	private static final String WHITE_SPACE = "whiteSpace";

	private static final String WHITE_SPACE_ENABLED = "whiteSpaceEnabled";

	private static final String WHITE_SPACE_MAX = "whiteSpaceMax";

	private static final String WHITE_SPACE_MIN = "whiteSpaceMin";

	/**
	 * Stateless converter shared by load and store, so one instance per storager is enough.
	 */
	private final CrcCheckTypeEnumParser _crcCheckTypeEnumParser = new CrcCheckTypeEnumParser();

	private final FilenameValueEnumParser _filenameEnumParser = new FilenameValueEnumParser();

	/**
	 * Returns an empty string when the filename parser rejects the item's value, with the error
	 * logged. In that case FILENAME_VALUE is stored as "".
	 */
	private String convertFilenamValueToString(PenalizerConfigurationItem item) {
		String value = "";
		try {
			value = getFilenameEnumParser().parse(item.getFilenameValue());
		} catch (EnumParserException e) {
			LOG.error(e.getMessage(), e);
		}
		return value;
	}

	private CrcCheckTypeEnumParser getCrcCheckTypeEnumParser() {
		return _crcCheckTypeEnumParser;
	}

	private FilenameValueEnumParser getFilenameEnumParser() {
		return _filenameEnumParser;
	}

	/**
	 * Exact, case-sensitive match on "true" or "false". For example, "TRUE" or a missing property
	 * gives false here, so callers keep the default and mark the item modified. Checking first
	 * also avoids Boolean.parseBoolean silently turning any other text into false.
	 */
	private boolean isStringParsableToBolean(String value) {
		return Boolean.TRUE.toString().equals(value) || Boolean.FALSE.toString().equals(value);
	}

	/**
	 * Reads the new attribute layout from nested elements. A child element that is absent, or
	 * whose spec list loads empty, leaves the corresponding configuration on the item untouched.
	 */
	private void loadNewAttributePenalization(ConfigurationStoreService store,
			PenalizerConfigurationItem targetItem, ElementReference penalizerElement) {

		String propertyAttributeEnabled = store.getProperty(penalizerElement, ATTRIBUTE_ENABLED);
		if (isStringParsableToBolean(propertyAttributeEnabled)) {
			targetItem.setAttributesPenalizationEnabled(Boolean.parseBoolean(propertyAttributeEnabled));
		} else {
			prepareUsingDefaultValue(targetItem, ATTRIBUTE_ENABLED);
		}

		// The penalizable config is set only when at least one spec loaded. If the penalty text is
		// missing or not an integer, penalty stays 0 and the item is marked modified. For example,
		// two valid specs with penalty "abc" give a configuration with penalty 0.
		ElementReference penalizableAttributesElement = store.getElement(penalizerElement, PENALIZABLE_ATTRIBUTES);
		if (penalizableAttributesElement != null) {
			List<PenalizerAttributeSpec> specs = loadPenalizerAttributeSpecList(store, penalizableAttributesElement);
			if (!specs.isEmpty()) {
				int penalty = 0;
				try {
					penalty = Integer.parseInt(store.getProperty(penalizableAttributesElement, PENALIZABLE_ATTRIBUTES_PENALTY));
				} catch (NumberFormatException nfe) {
					prepareUsingDefaultValue(targetItem, PENALIZABLE_ATTRIBUTES_PENALTY);
				}
				targetItem.setPenalizerPenalizableAttributeConfiguration(new PenalizerPenalizableAttributeConfiguration(specs, penalty));
			}
		}

		String propertyGoldenAttrEnabled = store.getProperty(penalizerElement, GOLDEN_ATTR_ENABLED);
		if (isStringParsableToBolean(propertyGoldenAttrEnabled)) {
			targetItem.setGoldenAttributesPenalizationEnabled(Boolean.parseBoolean(propertyGoldenAttrEnabled));
		} else {
			prepareUsingDefaultValue(targetItem, GOLDEN_ATTR_ENABLED);
		}

		// An unknown or missing CRC type is only logged at debug level. The item keeps its CRC
		// type and, unlike other failures, is not marked modified.
		try {
			targetItem.setCrcCheckType(getCrcCheckTypeEnumParser().parse(store.getProperty(penalizerElement, CRC_CHECK_TYPE)));
		} catch (EnumParserException e) {
			LOG.debug(e.getMessage(), e);
		}

		ElementReference goldenAttributesElement = store.getElement(penalizerElement, GOLDEN_ATTRIBUTES);
		if (goldenAttributesElement != null) {
			List<PenalizerAttributeSpec> specs = loadPenalizerAttributeSpecList(store, goldenAttributesElement);
			if (!specs.isEmpty()) {
				targetItem.setGoldenAttributesConfiguration(new PenalizerGoldenAttributeConfiguration(specs));
			}
		}

		// As with the CRC type, a rejected filename value leaves the item's filename value as it
		// was.
		String filenameValueStore = store.getProperty(penalizerElement, FILENAME_VALUE);
		try {
			targetItem.setFilenameValue(getFilenameEnumParser().parse(filenameValueStore));
		} catch (EnumParserException e) {
			LOG.debug(e.getMessage(), e);
		}
	}

	/**
	 * Reads the old flat layout. Every value sits directly on the penalizer element, and each
	 * unparsable value falls back to the default with the item marked modified.
	 */
	private void loadOldAttributePenalization(ConfigurationStoreService store,
			PenalizerConfigurationItem targetItem, ElementReference penalizerElement) {
		String propertyAttributeEnabled = store.getProperty(penalizerElement, ATTRIBUTE_ENABLED);
		if (isStringParsableToBolean(propertyAttributeEnabled)) {
			targetItem.setAttributesPenalizationEnabled(Boolean.parseBoolean(propertyAttributeEnabled));
		} else {
			prepareUsingDefaultValue(targetItem, ATTRIBUTE_ENABLED);
		}
		try {
			int attribute = Integer.parseInt(store.getProperty(penalizerElement, ATTRIBUTE));
			targetItem.setAttributesValue(attribute);
		} catch (NumberFormatException nfe) {
			prepareUsingDefaultValue(targetItem, ATTRIBUTE);
		}
		String propertyGoldenAttrEnabled = store.getProperty(penalizerElement, GOLDEN_ATTR_ENABLED);
		if (isStringParsableToBolean(propertyGoldenAttrEnabled)) {
			targetItem.setGoldenAttributesPenalizationEnabled(Boolean.parseBoolean(propertyGoldenAttrEnabled));
		} else {
			prepareUsingDefaultValue(targetItem, GOLDEN_ATTR_ENABLED);
		}
		// Golden attributes are stored as repeated properties and collected into a set, so repeats
		// collapse. For example, a, b, a becomes {a, b}.
		Set<String> goldenAttributes = new HashSet<>(store.getList(penalizerElement, GOLDEN_ATTR));
		targetItem.setGoldenAttributes(goldenAttributes);
		String propertyPenalizableEnabled = store.getProperty(penalizerElement, PENALIZABLE_PROJECT_ATTR_ENABLED);
		if (isStringParsableToBolean(propertyPenalizableEnabled)) {
			targetItem.setPenalizableAttributesPenalizationEnabled(Boolean.parseBoolean(propertyPenalizableEnabled));
		} else {
			prepareUsingDefaultValue(targetItem, PENALIZABLE_PROJECT_ATTR_ENABLED);
		}
		// A missing value is turned into an empty string rather than null, and the item is not
		// marked modified for it.
		String penalizableProjectAttributeValue = store.getProperty(penalizerElement, PENALIZABLE_PROJECT_ATTR_VALUE);
		if (penalizableProjectAttributeValue == null) {
			penalizableProjectAttributeValue = "";
		}
		targetItem.setPenalizableProjectAttributeValue(penalizableProjectAttributeValue);

		String noMatchFileAttrEnabled = store.getProperty(penalizerElement, NO_MATCH_FILE_ATTR_ENABLED);
		if (isStringParsableToBolean(noMatchFileAttrEnabled)) {
			targetItem.setNoMatchFileAttrEnabled(Boolean.parseBoolean(noMatchFileAttrEnabled));
		} else {
			prepareUsingDefaultValue(targetItem, NO_MATCH_FILE_ATTR_ENABLED);
		}
	}

	/**
	 * Builds the spec list for one container element. The list is empty when there are no spec
	 * children or when any operator can't be parsed.
	 */
	private List<PenalizerAttributeSpec> loadPenalizerAttributeSpecList(ConfigurationStoreService store,
			ElementReference element) {
		List<PenalizerAttributeSpec> specs = new ArrayList<>();
		int count = store.countElements(element, PENALIZER_ATTRIBUTE_SPEC);
		// Indices run from 1 to count inclusive, matching the 1-based addressing of repeated
		// elements used by StorePathUtil.arrayElement.
		for (int i = 1; i <= count; i++) {
			ElementReference specElement = store.getElement(element, StorePathUtil.arrayElement(PENALIZER_ATTRIBUTE_SPEC, i));
			String specName = store.getProperty(specElement, SPEC_NAME);
			String specOperatorString = store.getProperty(specElement, SPEC_OPERATOR);
			PenalizerAttributeOperator specOperator = PenalizerAttributeOperator.toEnum(specOperatorString);
			// One bad operator discards the whole list, including specs already read. For example,
			// with three specs where the second has an unknown operator, the first is added, then
			// cleared, and an empty list is returned. Callers then skip setting the configuration.
			if (specOperator == null) {
				LOG.error("Skiping load of penalizable attributes. Unparsable penalizer attribute spec operator: {}", specOperatorString);
				specs.clear();
				break;
			}

			List<String> specValues = store.getList(specElement, SPEC_VALUES);

			// An empty or absent penalty value gives 0.0. A present value is parsed with
			// Double.parseDouble, which accepts the String.valueOf output written by
			// storePenalizerAttributeSpecList.
			String specPenaltyValueProperty = store.getProperty(specElement, SPEC_PENALTY_VALUE);
			double specPenaltyValue = 0.0;
			if (StringUtils.isNotEmpty(specPenaltyValueProperty)) {
				specPenaltyValue = Double.parseDouble(specPenaltyValueProperty);
			}

			specs.add(new PenalizerAttributeSpec(specName, specOperator, specValues, specPenaltyValue));
		}
		return specs;
	}

	/**
	 * Returns defaultValue when the text is empty. Parse failures also return defaultValue but
	 * mark the item modified. Callers pass the item's current value as the default, so a missing
	 * property leaves the setting unchanged. For example, "0.25" gives 0.25, and "x" gives the
	 * current value and logs a warning.
	 */
	private double parseDouble(String propertyValue, String propertyName, double defaultValue, PenalizerConfigurationItem penalizerConfItem) {
		double whiteSpace = defaultValue;
		if (StringUtils.isNotEmpty(propertyValue)) {
			try {
				whiteSpace = Double.parseDouble(propertyValue);
			} catch (NumberFormatException nfe) {
				prepareUsingDefaultValue(penalizerConfItem, propertyName);
			}
		}
		return whiteSpace;
	}

	/*
	 * The property could not be read from the store, so the item keeps its
	 * default value; it is marked as modified so that the default gets saved.
	 */
	private void prepareUsingDefaultValue(PenalizerConfigurationItem item, String property) {
		LOG.warn("Problem during reading {} from store. Using default value for this property.", property);
		item.setModified(true);
	}

	/**
	 * Writes the new attribute layout. The golden and penalizable spec lists go into child
	 * elements, created by adding a property with a null value and then nesting the specs under
	 * the returned reference.
	 */
	private void storeNewAttributePenalization(PenalizerConfigurationItem item, ConfigurationStoreService store,
			ElementReference penalizerElement) {

		PenalizerGoldenAttributeConfiguration goldenAttributesConfiguration = item.getGoldenAttributesConfiguration();
		// Without a configuration or its specs, no goldenAttributes element is written. On the
		// next load, the item's existing golden configuration is then kept.
		if ((goldenAttributesConfiguration != null) && (goldenAttributesConfiguration.getSpecs() != null)) {
			ElementReference goldenAttributesElement = store.addProperty(penalizerElement, GOLDEN_ATTRIBUTES, null);
			storePenalizerAttributeSpecList(store, goldenAttributesElement, goldenAttributesConfiguration.getSpecs());
		}
		store.addProperty(penalizerElement, GOLDEN_ATTR_ENABLED, Boolean.toString(item.isGoldenAttributesPenalizationEnabled()));

		// The CRC parser throws on a null type. In that case the property is not written, and the
		// next load leaves the CRC type unchanged.
		try {
			store.addProperty(penalizerElement, CRC_CHECK_TYPE, getCrcCheckTypeEnumParser().parse(item.getCrcCheckType()));
		} catch (EnumParserException e) {
			LOG.debug(e.getMessage(), e);
		}

		// The item builds the configuration to save. Null means no penalizableAttributes element,
		// so loading will not replace the item's penalizable configuration.
		PenalizerPenalizableAttributeConfiguration penalizerPenalizableAttributeConfiguration = item.prepareNewPenalizerPenalizableAttributeConfig();
		if (penalizerPenalizableAttributeConfiguration != null) {
			ElementReference penalizableAttributesElement = store.addProperty(penalizerElement, PENALIZABLE_ATTRIBUTES,
					null);
			// The penalty is written on the container, beside the spec children, which is where
			// loadNewAttributePenalization reads it.
			store.addProperty(penalizableAttributesElement,
					PENALIZABLE_ATTRIBUTES_PENALTY,
					Integer.toString(penalizerPenalizableAttributeConfiguration.getPenalty()));
			if (penalizerPenalizableAttributeConfiguration.getSpecs() != null) {
				storePenalizerAttributeSpecList(store, penalizableAttributesElement,
						penalizerPenalizableAttributeConfiguration.getSpecs());
			}
		}
		store.addProperty(penalizerElement, ATTRIBUTE_ENABLED, Boolean.toString(item.isAttributesPenalizationEnabled()));

		store.addProperty(penalizerElement, FILENAME_VALUE, convertFilenamValueToString(item));
	}

	/**
	 * Writes the old flat layout directly on the penalizer element, in the string forms
	 * loadOldAttributePenalization parses.
	 */
	private void storeOldAttributePenalization(PenalizerConfigurationItem item, ConfigurationStoreService store,
			ElementReference penalizerElement) {
		// One GOLDEN_ATTR property per attribute. The order follows set iteration, which loading
		// ignores because it rebuilds a set.
		if (item.getGoldenAttributes() != null) {
			for (String ga : item.getGoldenAttributes()) {
				store.addProperty(penalizerElement, GOLDEN_ATTR, ga);
			}
		}
		store.addProperty(penalizerElement, GOLDEN_ATTR_ENABLED, Boolean.toString(item.isGoldenAttributesPenalizationEnabled()));
		store.addProperty(penalizerElement, ATTRIBUTE, Integer.toString(item.getAttributesValue()));
		store.addProperty(penalizerElement, ATTRIBUTE_ENABLED, Boolean.toString(item.isAttributesPenalizationEnabled()));
		store.addProperty(penalizerElement, NO_MATCH_FILE_ATTR_ENABLED, Boolean.toString(item.isNoMatchFileAttrEnabled()));
		// Load turns a missing value into "", so an empty value written here reads back as "".
		store.addProperty(penalizerElement, PENALIZABLE_PROJECT_ATTR_VALUE, item.getPenalizableProjectAttributeValue());
		store.addProperty(penalizerElement, PENALIZABLE_PROJECT_ATTR_ENABLED, Boolean.toString(item.isPenalizableAttributesPenalizationEnabled()));
	}

	/**
	 * Each spec gets its own PENALIZER_ATTRIBUTE_SPEC child. The number written is what
	 * countElements reports when the list is loaded again.
	 */
	private void storePenalizerAttributeSpecList(ConfigurationStoreService store, ElementReference element,
			List<PenalizerAttributeSpec> specs) {
		for (PenalizerAttributeSpec spec : specs) {
			ElementReference specElement = store.addProperty(element, PENALIZER_ATTRIBUTE_SPEC, null);
			store.addProperty(specElement, SPEC_NAME, spec.getName());

			PenalizerAttributeOperator operator = spec.getOperator();
			// A null operator only leaves SPEC_OPERATOR out of that spec's element. Name, values
			// and penalty are still written.
			if (operator == null) {
				LOG.warn("Operator for PenalizerAttributeSpec {}  is null.", spec.getName());
			} else {
				store.addProperty(specElement, SPEC_OPERATOR, operator.operator());
			}
			store.addList(specElement, SPEC_VALUES, spec.getValues(), true);
			// A double is written as text. For example, 1.5 becomes "1.5", which
			// loadPenalizerAttributeSpecList reads back with Double.parseDouble.
			store.addProperty(specElement, SPEC_PENALTY_VALUE, String.valueOf(spec.getPenaltyValue()));
		}
	}

	/**
	 * Copies every penalizer setting field by field from sourceItem into targetItem. Any field
	 * added to PenalizerConfigurationItem must also be added here, or copies will drop it.
	 */
	@Override
	protected void copyItemData(PenalizerConfigurationItem sourceItem, PenalizerConfigurationItem targetItem) {
		targetItem.setAlignPenalizationEnabled(sourceItem.isAlignPenalizationEnabled());
		targetItem.setAlignValue(sourceItem.getAlignValue());
		targetItem.setCasePenalizationEnabled(sourceItem.isCasePenalizationEnabled());
		targetItem.setCaseValue(sourceItem.getCaseValue());
		targetItem.setGoldenAttributesPenalizationEnabled(sourceItem.isGoldenAttributesPenalizationEnabled());
		// A new HashSet gives the target its own set of golden attributes. Because the HashSet
		// constructor throws NullPointerException on null, the source's golden attributes must not
		// be null here.
		targetItem.setGoldenAttributes(new HashSet<>(sourceItem.getGoldenAttributes()));
		targetItem.setGoldenAttributesConfiguration(sourceItem.getGoldenAttributesConfiguration());
		targetItem.setCrcCheckType(sourceItem.getCrcCheckType());
		targetItem.setLocalTmPenalizationEnabled(sourceItem.isLocalTmPenalizationEnabled());
		targetItem.setLocalTmValue(sourceItem.getLocalTmValue());
		targetItem.setSecondaryTmPenalizationEnabled(sourceItem.isSecondaryTmPenalizationEnabled());
		targetItem.setSecondaryTmValue(sourceItem.getSecondaryTmValue());
		targetItem.setMtPenalizationEnabled(sourceItem.isMtPenalizationEnabled());
		targetItem.setMtValue(sourceItem.getMtValue());
		targetItem.setMultipleTransPenalizationEnabled(sourceItem.isMultipleTransPenalizationEnabled());
		targetItem.setMultipleTransValue(sourceItem.getMultipleTransValue());
		targetItem.setNonLiteralPenalizationEnabled(sourceItem.isNonLiteralPenalizationEnabled());
		targetItem.setNonLiteralValue(sourceItem.getNonLiteralValue());
		targetItem.setNonLiteralMinValue(sourceItem.getNonLiteralMinValue());
		targetItem.setNonLiteralMaxValue(sourceItem.getNonLiteralMaxValue());
		targetItem.setAttributesPenalizationEnabled(sourceItem.isAttributesPenalizationEnabled());
		targetItem.setAttributesValue(sourceItem.getAttributesValue());
		targetItem.setPenalizableAttributesPenalizationEnabled(sourceItem.isPenalizableAttributesPenalizationEnabled());
		targetItem.setPenalizableProjectAttributeValue(sourceItem.getPenalizableProjectAttributeValue());
		targetItem.setNoMatchFileAttrEnabled(sourceItem.isNoMatchFileAttrEnabled());
		targetItem.setFilenameValue(sourceItem.getFilenameValue());
		// Uses the same prepareNewPenalizerPenalizableAttributeConfig call as
		// storeNewAttributePenalization, so the target receives the configuration that would be
		// saved.
		targetItem.setPenalizerPenalizableAttributeConfiguration(sourceItem.prepareNewPenalizerPenalizableAttributeConfig());
		targetItem.setPrivateTuPenalizationEnabled(sourceItem.isPrivateTuPenalizationEnabled());
		targetItem.setPrivateTuValue(sourceItem.getPrivateTuValue());
		targetItem.setPublicTuPenalizationEnabled(sourceItem.isPublicTuPenalizationEnabled());
		targetItem.setPublicTuValue(sourceItem.getPublicTuValue());
		targetItem.setRemoteTmPenalizationEnabled(sourceItem.isRemoteTmPenalizationEnabled());
		targetItem.setRemoteTmValue(sourceItem.getRemoteTmValue());
		targetItem.setTagPenalizationEnabled(sourceItem.isTagPenalizationEnabled());
		targetItem.setTagValue(sourceItem.getTagValue());
		targetItem.setTagMaxValue(sourceItem.getTagMaxValue());
		targetItem.setTagMinValue(sourceItem.getTagMinValue());
		targetItem.setWhiteSpacePenalizationEnabled(sourceItem.isWhiteSpacePenalizationEnabled());
		targetItem.setWhiteSpaceValue(sourceItem.getWhiteSpaceValue());
		targetItem.setWhiteSpaceMinValue(sourceItem.getWhiteSpaceMinValue());
		targetItem.setWhiteSpaceMaxValue(sourceItem.getWhiteSpaceMaxValue());
	}

	/**
	 * The options type is not used. Every item starts with PenalizerConfigurationItem's own
	 * defaults, which loading keeps for any property it can't parse.
	 */
	@Override
	protected PenalizerConfigurationItem createFactoryItem(MlProjectOptionsType mlProjectOptionsType) {
		return new PenalizerConfigurationItem();
	}

	protected Logger getLog() {
		return LOG;
	}

	/**
	 * Name of the child element under the root that holds all penalizer properties. Loading looks
	 * it up with getElement.
	 */
	protected String getStoragerRootElementName() {
		return PENALIZER;
	}

	/**
	 * Reads every penalizer setting from the store into targetItem. Each property is handled
	 * separately, so one bad value does not stop the others. Int values go through
	 * Integer.parseInt, and a missing property gives NumberFormatException and falls back to the
	 * default. For example, an absent "align" keeps the item's align value and marks it modified.
	 */
	@Override
	protected void loadProjectConfigurationItem(ConfigurationStoreService store, String rootPathInStore,
			PenalizerConfigurationItem targetItem) {
		ElementReference rootElement = getRootElement(store, rootPathInStore);
		// Resolves the "penalizer" child beneath the item's root. All following reads are relative
		// to it.
		ElementReference penalizerElement = store.getElement(rootElement, getStoragerRootElementName());

		try {
			String propertyAlignEnabled = store.getProperty(penalizerElement, ALIGN_ENABLED);
			if (isStringParsableToBolean(propertyAlignEnabled)) {
				targetItem.setAlignPenalizationEnabled(Boolean.parseBoolean(propertyAlignEnabled));
			} else {
				prepareUsingDefaultValue(targetItem, ALIGN_ENABLED);
			}

			try {
				int align = Integer.parseInt(store.getProperty(penalizerElement, ALIGN));
				targetItem.setAlignValue(align);
			} catch (NumberFormatException nfe) {
				prepareUsingDefaultValue(targetItem, ALIGN);
			}

			String propertyCaseAtEnabled = store.getProperty(penalizerElement, CASE_AT_ENABLED);
			if (isStringParsableToBolean(propertyCaseAtEnabled)) {
				targetItem.setCasePenalizationEnabled(Boolean.parseBoolean(propertyCaseAtEnabled));
			} else {
				prepareUsingDefaultValue(targetItem, CASE_AT_ENABLED);
			}

			try {
				int caseAt = Integer.parseInt(store.getProperty(penalizerElement, CASE_AT));
				targetItem.setCaseValue(caseAt);
			} catch (NumberFormatException nfe) {
				prepareUsingDefaultValue(targetItem, CASE_AT);
			}

			String propertyAttributeEnabled = store.getProperty(penalizerElement, ATTRIBUTE_ENABLED);
			if (isStringParsableToBolean(propertyAttributeEnabled)) {
				targetItem.setAttributesPenalizationEnabled(Boolean.parseBoolean(propertyAttributeEnabled));
			} else {
				prepareUsingDefaultValue(targetItem, ATTRIBUTE_ENABLED);
			}

			try {
				int attribute = Integer.parseInt(store.getProperty(penalizerElement, ATTRIBUTE));
				targetItem.setAttributesValue(attribute);
			} catch (NumberFormatException nfe) {
				prepareUsingDefaultValue(targetItem, ATTRIBUTE);
			}

			// The old layout is read first and the new layout second. Where both read the same
			// keys, the new-layout read sets the final value, and only the new layout fills the
			// spec-based configurations.
			loadOldAttributePenalization(store, targetItem, penalizerElement);
			loadNewAttributePenalization(store, targetItem, penalizerElement);

			String propertyLocalTmEnabled = store.getProperty(penalizerElement, LOCAL_TM_ENABLED);
			if (isStringParsableToBolean(propertyLocalTmEnabled)) {
				targetItem.setLocalTmPenalizationEnabled(Boolean.parseBoolean(propertyLocalTmEnabled));
			} else {
				prepareUsingDefaultValue(targetItem, LOCAL_TM_ENABLED);
			}

			try {
				int localTM = Integer.parseInt(store.getProperty(penalizerElement, LOCAL_TM));
				targetItem.setLocalTmValue(localTM);
			} catch (NumberFormatException nfe) {
				prepareUsingDefaultValue(targetItem, LOCAL_TM);
			}

			String propertySecondaryTmEnabled = store.getProperty(penalizerElement, SECONDARY_TM_ENABLED);
			if (isStringParsableToBolean(propertySecondaryTmEnabled)) {
				targetItem.setSecondaryTmPenalizationEnabled(Boolean.parseBoolean(propertySecondaryTmEnabled));
			} else {
				prepareUsingDefaultValue(targetItem, SECONDARY_TM_ENABLED);
			}

			try {
				int secondaryTM = Integer.parseInt(store.getProperty(penalizerElement, SECONDARY_TM));
				targetItem.setSecondaryTmValue(secondaryTM);
			} catch (NumberFormatException nfe) {
				prepareUsingDefaultValue(targetItem, SECONDARY_TM);
			}

			String propertyMachineTransEnabled = store.getProperty(penalizerElement, MACHINE_TRANS_ENABLED);
			if (isStringParsableToBolean(propertyMachineTransEnabled)) {
				targetItem.setMtPenalizationEnabled(Boolean.parseBoolean(propertyMachineTransEnabled));
			} else {
				prepareUsingDefaultValue(targetItem, MACHINE_TRANS_ENABLED);
			}

			try {
				int machineTrans = Integer.parseInt(store.getProperty(penalizerElement, MACHINE_TRANS));
				targetItem.setMtValue(machineTrans);
			} catch (NumberFormatException nfe) {
				prepareUsingDefaultValue(targetItem, MACHINE_TRANS);
			}

			String propertyMultyTransEnabled = store.getProperty(penalizerElement, MULTI_TRANS_ENABLED);
			if (isStringParsableToBolean(propertyMultyTransEnabled)) {
				targetItem.setMultipleTransPenalizationEnabled(Boolean.parseBoolean(propertyMultyTransEnabled));
			} else {
				prepareUsingDefaultValue(targetItem, MULTI_TRANS_ENABLED);
			}

			try {
				int multiTrans = Integer.parseInt(store.getProperty(penalizerElement, MULTI_TRANS));
				targetItem.setMultipleTransValue(multiTrans);
			} catch (NumberFormatException nfe) {
				prepareUsingDefaultValue(targetItem, MULTI_TRANS);
			}

			// This flag has no default branch. Text other than "true" or "false" keeps the current
			// value without marking the item modified.
			String propertyNonLiteralEnabled = store.getProperty(penalizerElement, NON_LITERAL_ENABLED);
			if (isStringParsableToBolean(propertyNonLiteralEnabled)) {
				targetItem.setNonLiteralPenalizationEnabled(Boolean.parseBoolean(propertyNonLiteralEnabled));
			}

			// Double values go through parseDouble with the current value as the default. An
			// absent property keeps the setting silently, while malformed text also marks the item
			// modified.
			double nonLiteral = parseDouble(store.getProperty(penalizerElement, NON_LITERAL), NON_LITERAL,
					targetItem.getNonLiteralValue(), targetItem);
			targetItem.setNonLiteralValue(nonLiteral);

			try {
				int nonLiteralMin = Integer.parseInt(store.getProperty(penalizerElement, NON_LITERAL_MIN));
				targetItem.setNonLiteralMinValue(nonLiteralMin);
			} catch (NumberFormatException nfe) {
				prepareUsingDefaultValue(targetItem, NON_LITERAL_MIN);
			}

			try {
				int nonLiteralMax = Integer.parseInt(store.getProperty(penalizerElement, NON_LITERAL_MAX));
				targetItem.setNonLiteralMaxValue(nonLiteralMax);
			} catch (NumberFormatException nfe) {
				prepareUsingDefaultValue(targetItem, NON_LITERAL_MAX);
			}

			String propertyWhiteSpaceEnabled = store.getProperty(penalizerElement, WHITE_SPACE_ENABLED);
			if (isStringParsableToBolean(propertyWhiteSpaceEnabled)) {
				targetItem.setWhiteSpacePenalizationEnabled(Boolean.parseBoolean(propertyWhiteSpaceEnabled));
			} else {
				prepareUsingDefaultValue(targetItem, WHITE_SPACE_ENABLED);
			}

			double whiteSpace = parseDouble(store.getProperty(penalizerElement, WHITE_SPACE), WHITE_SPACE,
					targetItem.getWhiteSpaceValue(), targetItem);
			targetItem.setWhiteSpaceValue(whiteSpace);

			try {
				int whiteSpaceMax = Integer.parseInt(store.getProperty(penalizerElement, WHITE_SPACE_MAX));
				targetItem.setWhiteSpaceMaxValue(whiteSpaceMax);
			} catch (NumberFormatException nfe) {
				prepareUsingDefaultValue(targetItem, WHITE_SPACE_MAX);
			}

			try {
				int whiteSpaceMin = Integer.parseInt(store.getProperty(penalizerElement, WHITE_SPACE_MIN));
				targetItem.setWhiteSpaceMinValue(whiteSpaceMin);
			} catch (NumberFormatException nfe) {
				prepareUsingDefaultValue(targetItem, WHITE_SPACE_MIN);
			}

			String propertyPvtEnabled = store.getProperty(penalizerElement, PVT_TU_ENABLED);
			if (isStringParsableToBolean(propertyPvtEnabled)) {
				targetItem.setPrivateTuPenalizationEnabled(Boolean.parseBoolean(propertyPvtEnabled));
			} else {
				prepareUsingDefaultValue(targetItem, PVT_TU_ENABLED);
			}

			try {
				int pvtTU = Integer.parseInt(store.getProperty(penalizerElement, PVT_TU));
				targetItem.setPrivateTuValue(pvtTU);
			} catch (NumberFormatException nfe) {
				prepareUsingDefaultValue(targetItem, PVT_TU);
			}

			String propertyPublicTuEnabled = store.getProperty(penalizerElement, PBL_TU_ENABLED);
			if (isStringParsableToBolean(propertyPublicTuEnabled)) {
				targetItem.setPublicTuPenalizationEnabled(Boolean.parseBoolean(propertyPublicTuEnabled));
			} else {
				prepareUsingDefaultValue(targetItem, PBL_TU_ENABLED);
			}

			try {
				int pblTU = Integer.parseInt(store.getProperty(penalizerElement, PBL_TU));
				targetItem.setPublicTuValue(pblTU);
			} catch (NumberFormatException nfe) {
				prepareUsingDefaultValue(targetItem, PBL_TU);
			}

			String propertyRemoteTmEnabled = store.getProperty(penalizerElement, REMOTE_TM_ENABLED);
			if (isStringParsableToBolean(propertyRemoteTmEnabled)) {
				targetItem.setRemoteTmPenalizationEnabled(Boolean.parseBoolean(propertyRemoteTmEnabled));
			} else {
				prepareUsingDefaultValue(targetItem, REMOTE_TM_ENABLED);
			}

			try {
				int remoteTM = Integer.parseInt(store.getProperty(penalizerElement, REMOTE_TM));
				targetItem.setRemoteTmValue(remoteTM);
			} catch (NumberFormatException nfe) {
				prepareUsingDefaultValue(targetItem, REMOTE_TM);
			}

			String propertyTagEnabled = store.getProperty(penalizerElement, TAG_ENABLED);
			if (isStringParsableToBolean(propertyTagEnabled)) {
				targetItem.setTagPenalizationEnabled(Boolean.parseBoolean(propertyTagEnabled));
			} else {
				prepareUsingDefaultValue(targetItem, TAG_ENABLED);
			}

			double tag = parseDouble(store.getProperty(penalizerElement, TAG), TAG, targetItem.getTagValue(),
					targetItem);
			targetItem.setTagValue(tag);

			try {
				int tagMax = Integer.parseInt(store.getProperty(penalizerElement, TAG_MAX));
				targetItem.setTagMaxValue(tagMax);
			} catch (NumberFormatException nfe) {
				prepareUsingDefaultValue(targetItem, TAG_MAX);
			}

			try {
				int tagMin = Integer.parseInt(store.getProperty(penalizerElement, TAG_MIN));
				targetItem.setTagMinValue(tagMin);
			} catch (NumberFormatException nfe) {
				prepareUsingDefaultValue(targetItem, TAG_MIN);
			}

		} catch (ConfigurationStoreException e) {
			throw new ProjectConfigurationItemStoragerException(e);
		}
	}

	/**
	 * Writes every setting as a string under the element returned by recreateStoragerRootElement.
	 * Ints use Integer.toString and doubles use Double.toString, for example 0.5 becomes "0.5".
	 * Booleans become exactly "true" or "false", which are the only texts isStringParsableToBolean
	 * accepts, so a store followed by a load reproduces the values.
	 */
	@Override
	protected void storeProjectConfigurationItem(PenalizerConfigurationItem item, ConfigurationStoreService store,
			String rootPathInStore) throws ProjectConfigurationItemStoragerException {
		ElementReference rootElement = getRootElement(store, rootPathInStore);
		try {
			ElementReference penalizerElement = recreateStoragerRootElement(store, rootElement);

			store.addProperty(penalizerElement, ALIGN, Integer.toString(item.getAlignValue()));
			store.addProperty(penalizerElement, ALIGN_ENABLED, Boolean.toString(item.isAlignPenalizationEnabled()));
			store.addProperty(penalizerElement, CASE_AT, Integer.toString(item.getCaseValue()));
			store.addProperty(penalizerElement, CASE_AT_ENABLED, Boolean.toString(item.isCasePenalizationEnabled()));
			store.addProperty(penalizerElement, LOCAL_TM, Integer.toString(item.getLocalTmValue()));
			store.addProperty(penalizerElement, LOCAL_TM_ENABLED, Boolean.toString(item.isLocalTmPenalizationEnabled()));
			store.addProperty(penalizerElement, SECONDARY_TM, Integer.toString(item.getSecondaryTmValue()));
			store.addProperty(penalizerElement, SECONDARY_TM_ENABLED,
					Boolean.toString(item.isSecondaryTmPenalizationEnabled()));

			// The old layout is written before the new one. Both helpers write ATTRIBUTE_ENABLED
			// and GOLDEN_ATTR_ENABLED, each time from the same item getters.
			storeOldAttributePenalization(item, store, penalizerElement);
			storeNewAttributePenalization(item, store, penalizerElement);

			store.addProperty(penalizerElement, MACHINE_TRANS, Integer.toString(item.getMtValue()));
			store.addProperty(penalizerElement, MACHINE_TRANS_ENABLED, Boolean.toString(item.isMtPenalizationEnabled()));
			store.addProperty(penalizerElement, MULTI_TRANS, Integer.toString(item.getMultipleTransValue()));
			store.addProperty(penalizerElement, MULTI_TRANS_ENABLED,
					Boolean.toString(item.isMultipleTransPenalizationEnabled()));
			store.addProperty(penalizerElement, NON_LITERAL, Double.toString(item.getNonLiteralValue()));
			store.addProperty(penalizerElement, NON_LITERAL_ENABLED,
					Boolean.toString(item.isNonLiteralPenalizationEnabled()));
			store.addProperty(penalizerElement, NON_LITERAL_MAX, Integer.toString(item.getNonLiteralMaxValue()));
			store.addProperty(penalizerElement, NON_LITERAL_MIN, Integer.toString(item.getNonLiteralMinValue()));
			store.addProperty(penalizerElement, WHITE_SPACE, Double.toString(item.getWhiteSpaceValue()));
			store.addProperty(penalizerElement, WHITE_SPACE_ENABLED,
					Boolean.toString(item.isWhiteSpacePenalizationEnabled()));
			store.addProperty(penalizerElement, WHITE_SPACE_MAX, Integer.toString(item.getWhiteSpaceMaxValue()));
			store.addProperty(penalizerElement, WHITE_SPACE_MIN, Integer.toString(item.getWhiteSpaceMinValue()));
			store.addProperty(penalizerElement, PVT_TU, Integer.toString(item.getPrivateTuValue()));
			store.addProperty(penalizerElement, PVT_TU_ENABLED,
					Boolean.toString(item.isPrivateTuPenalizationEnabled()));
			store.addProperty(penalizerElement, PBL_TU, Integer.toString(item.getPublicTuValue()));
			store.addProperty(penalizerElement, PBL_TU_ENABLED,
					Boolean.toString(item.isPublicTuPenalizationEnabled()));
			store.addProperty(penalizerElement, REMOTE_TM, Integer.toString(item.getRemoteTmValue()));
			store.addProperty(penalizerElement, REMOTE_TM_ENABLED,
					Boolean.toString(item.isRemoteTmPenalizationEnabled()));
			store.addProperty(penalizerElement, TAG, Double.toString(item.getTagValue()));
			store.addProperty(penalizerElement, TAG_ENABLED, Boolean.toString(item.isTagPenalizationEnabled()));
			store.addProperty(penalizerElement, TAG_MAX, Integer.toString(item.getTagMaxValue()));
			store.addProperty(penalizerElement, TAG_MIN, Integer.toString(item.getTagMinValue()));

		} catch (ConfigurationStoreException e) {
			throw new ProjectConfigurationItemStoragerException(e);
		}
	}

	/**
	 * Maps the four CRCCheckType constants to and from lowercase strings in both directions.
	 * Strings are matched case-sensitively, so "full" gives FULL while "Full" is rejected.
	 */
	protected static final class CrcCheckTypeEnumParser implements EnumParser<CRCCheckType> {

		protected static final String DISABLED = "disabled";

		protected static final String FULL = "full";

		protected static final String NONE = "none";

		/**
		 * Message templates for the parser's exceptions. The %s in the two UNPARSABLE templates is
		 * filled with String.format from the rejected input.
		 */
		protected static final String NULL_STRING_VALUE = "stringValue for CRCCheckType is null.";

		protected static final String NULL_TYPE_VALUE = "type for CRCCheckType is null.";

		protected static final String PARTIAL = "partial";

		protected static final String UNPARSABLE_ENUM_TYPE = "CRCCheckType %s isn't available.";

		protected static final String UNPARSABLE_STRING = "typeValue %s for CRCCheckType isn't available.";

		@Override
		public String parse(CRCCheckType type) throws EnumParserException {

			// Switching on a null enum would throw NullPointerException. This check raises
			// EnumParserException instead, which storeNewAttributePenalization catches and logs.
			if (type == null) {
				throw new EnumParserException(NULL_TYPE_VALUE);
			}

			String typeValue = null;

			switch (type) {
			case DISABLED:
				typeValue = DISABLED;
				break;
			case FULL:
				typeValue = FULL;
				break;
			case NONE:
				typeValue = NONE;
				break;
			case PARTIAL:
				typeValue = PARTIAL;
				break;
			// Any constant not listed above is rejected here instead of producing a null string.
			default:
				throw new EnumParserException(String.format(UNPARSABLE_ENUM_TYPE, type));
			}

			return typeValue;
		}

		@Override
		public CRCCheckType parse(String typeValue) throws EnumParserException {
			// Switching on a null String would throw NullPointerException. The check turns a
			// missing store property into an EnumParserException, which
			// loadNewAttributePenalization catches, leaving the item's CRC type unchanged.
			if (typeValue == null) {
				throw new EnumParserException(NULL_STRING_VALUE);
			}

			CRCCheckType type = null;

			switch (typeValue) {
			case DISABLED:
				type = CRCCheckType.DISABLED;
				break;
			case FULL:
				type = CRCCheckType.FULL;
				break;
			case NONE:
				type = CRCCheckType.NONE;
				break;
			case PARTIAL:
				type = CRCCheckType.PARTIAL;
				break;
			// Any other text, including different casing or surrounding spaces, is rejected with
			// the input quoted in the message.
			default:
				throw new EnumParserException(String.format(UNPARSABLE_STRING, typeValue));
			}

			return type;
		}
	}
}
