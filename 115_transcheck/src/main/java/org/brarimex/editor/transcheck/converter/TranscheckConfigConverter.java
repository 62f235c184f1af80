/*
 * Moves settings between the per-check properties objects of a configuration item and a
 * TransCheckConfig, in both directions. The constructor builds a map once, tying each properties
 * class to a single populator instance. updateConfig walks the item's properties and has each
 * matching populator write into the config. updateItem walks them the other way and also passes
 * the rule file path held by the shared TranscheckConfigurationResult. That path is null until
 * setTranscheckConfigResult supplies a result that carries one, so the setter must run before
 * updateItem whenever populators need a path.
 */
package org.brarimex.editor.transcheck.converter;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.transcheck.populator.BlacklistTranscheckConfigurationPopulator;
import org.brarimex.editor.transcheck.populator.CapitalizationTranscheckConfigurationPopulator;
import org.brarimex.editor.transcheck.populator.CopiedSourceTranscheckConfigurationPopulator;
import org.brarimex.editor.transcheck.populator.EditedContextTranscheckConfigurationPopulator;
import org.brarimex.editor.transcheck.populator.EditedExactTranscheckConfigurationPopulator;
import org.brarimex.editor.transcheck.populator.EditedSourceTranscheckConfigurationPopulator;
import org.brarimex.editor.transcheck.populator.EmptyTargetTranscheckConfigurationPopulator;
import org.brarimex.editor.transcheck.populator.ForbiddenCharsTranscheckConfigurationPopulator;
import org.brarimex.editor.transcheck.populator.MistranslatedTranscheckConfigurationPopulator;
import org.brarimex.editor.transcheck.populator.NotesTranscheckConfigurationPopulator;
import org.brarimex.editor.transcheck.populator.NumbersTranscheckConfigurationPopulator;
import org.brarimex.editor.transcheck.populator.PunctuationTranscheckConfigurationPopulator;
import org.brarimex.editor.transcheck.populator.RepeatedWordsTranscheckConfigurationPopulator;
import org.brarimex.editor.transcheck.populator.SegmentLengthTranscheckConfigurationPopulator;
import org.brarimex.editor.transcheck.populator.SmartPunctuationTranscheckConfigurationPopulator;
import org.brarimex.editor.transcheck.populator.SourceConsistencyTranscheckConfigurationPopulator;
import org.brarimex.editor.transcheck.populator.SpellingTranscheckConfigurationPopulator;
import org.brarimex.editor.transcheck.populator.TagsTranscheckConfigurationPopulator;
import org.brarimex.editor.transcheck.populator.TargetConsistencyTranscheckConfigurationPopulator;
import org.brarimex.editor.transcheck.populator.TerminologyTranscheckConfigurationPopulator;
import org.brarimex.editor.transcheck.populator.TranscheckConfigurationPopulator;
import org.brarimex.editor.transcheck.populator.UnconfirmedTranscheckConfigurationPopulator;
import org.brarimex.editor.transcheck.populator.UneditedAlignedTranscheckConfigurationPopulator;
import org.brarimex.editor.transcheck.populator.UneditedClientTranscheckConfigurationPopulator;
import org.brarimex.editor.transcheck.populator.UneditedExactTranscheckConfigurationPopulator;
import org.brarimex.editor.transcheck.populator.UneditedFuzzyTranscheckConfigurationPopulator;
import org.brarimex.editor.transcheck.populator.UneditedMtTranscheckConfigurationPopulator;
import org.brarimex.editor.transcheck.populator.UntranslatableTextTranscheckConfigurationPopulator;
import org.brarimex.editor.transcheck.populator.UntranslatedTextTranscheckConfigurationPopulator;
import org.brarimex.editor.transcheck.populator.WhitespaceTranscheckConfigurationPopulator;
import org.brarimex.editor.transcheck.services.config.properties.BlacklistTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.CapitalizationTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.CopiedSourceTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.EditedContextTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.EditedExactTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.EditedSourceTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.EmptyTargetTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.ForbiddenCharsTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.MistranslatedTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.NotesTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.NumbersTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.PunctuationTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.RepeatedWordsTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.SegmentLengthTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.SmartPunctuationTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.SourceConsistencyTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.SpellingTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TagsTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TargetConsistencyTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TerminologyTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.editor.transcheck.services.config.properties.UnconfirmedTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.UneditedAlignedTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.UneditedClientTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.UneditedExactTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.UneditedFuzzyTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.UneditedMtTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.UntranslatableTextTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.UntranslatedTextTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.WhitespaceTranscheckProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;
import org.brarimex.editor.transcheck.services.item.TranscheckProjectConfigurationItem;
import org.brarimex.tm3.transcheck.TransCheckConfig;

/**
 * Converter that handles checks configuration.
 * 
 */
public class TranscheckConfigConverter {

	/**
	 * Supplies the rule file path handed to every populateTranscheckItem call. The constructor
	 * starts it as a result whose path is null, and the public setter can replace it at any time,
	 * which changes only later updateItem calls.
	 */
	private TranscheckConfigurationResult _transcheckConfigResult;

	/**
	 * Keyed by exact runtime class, because lookups use property.getClass() and Class objects
	 * compare by identity, so a subclass of a registered properties class finds no entry. It is
	 * filled only during construction and is reachable only through a private getter, so every
	 * call on this converter reuses the same populator instances.
	 */
	private final Map<Class<? extends TranscheckTestProperties>, TranscheckConfigurationPopulator> _transcheckPopulatorsMap;

	/**
	 * Leaves the converter ready for updateConfig at once. updateItem also works, but it passes a
	 * null rule file path until the setter is called with a result holding a path.
	 */
	public TranscheckConfigConverter() {
		setTranscheckConfigResult(new TranscheckConfigurationResult());

		// The map has to exist before the registration step below, which reaches it through the
		// getter rather than the field.
		_transcheckPopulatorsMap = new HashMap<Class<? extends TranscheckTestProperties>, TranscheckConfigurationPopulator>();

		// Registers one populator for each supported properties class. Any properties class left
		// out of that step makes both update methods fail for properties of that class.
		populateTranscheckConfigPopulatorsMap();
	}

	/**
	 * Being final, it cannot be overridden by a subclass while the constructor calls it. Passing
	 * null here makes a later updateItem throw NullPointerException when it reads the path.
	 */
	public final void setTranscheckConfigResult(TranscheckConfigurationResult transcheckConfigResult) {
		_transcheckConfigResult = transcheckConfigResult;
	}

	/**
	 * Hands each property of the item to the populator registered for its class, so the populator
	 * can fill transcheckConfig. The config is changed in place and nothing is returned.
	 */
	public void updateConfig(TranscheckConfigurationItem transcheckItem, TransCheckConfig transcheckConfig) {
		for (TranscheckTestProperties property : transcheckItem.getAllTranscheckProperties().values()) {
			// Precondition: the exact class of every property must be registered. Otherwise get
			// returns null and the call throws NullPointerException, ending the loop after earlier
			// properties have already been written into the config.
			getTranscheckPopulatorsMap().get(property.getClass()).populateTransCheckConfig(transcheckConfig, property);
		}
	}

	/**
	 * Runs the other way from updateConfig: each property is passed, together with
	 * transcheckConfig and the rule file path, to its populator's populateTranscheckItem.
	 */
	public void updateItem(TransCheckConfig transcheckConfig, TranscheckProjectConfigurationItem transcheckItem) {
		// Read once before the loop so that every property sees the same path. Directly after the
		// no-argument constructor, that path is null for all of them.
		String ruleFilePath = getTranscheckConfigResult().getRuleFilePath();

		for (TranscheckTestProperties property : transcheckItem.getAllTranscheckProperties().values()) {
			// Follows the same lookup rule as updateConfig: an unregistered class yields null and
			// then NullPointerException, after earlier properties have already been processed.
			getTranscheckPopulatorsMap().get(property.getClass()).populateTranscheckItem(property, transcheckConfig,
					ruleFilePath);
		}
	}

	private TranscheckConfigurationResult getTranscheckConfigResult() {
		return _transcheckConfigResult;
	}

	private Map<Class<? extends TranscheckTestProperties>, TranscheckConfigurationPopulator> getTranscheckPopulatorsMap() {
		return _transcheckPopulatorsMap;
	}

	/**
	 * Each put uses a distinct key, so no entry overwrites another. Because the target is a
	 * HashMap, the order of these calls has no effect on lookups, and the update loops follow the
	 * item's own properties rather than this map.
	 */
	private final void populateTranscheckConfigPopulatorsMap() {
		getTranscheckPopulatorsMap().put(BlacklistTranscheckProperties.class,
				new BlacklistTranscheckConfigurationPopulator());
		getTranscheckPopulatorsMap().put(CapitalizationTranscheckProperties.class,
				new CapitalizationTranscheckConfigurationPopulator());
		getTranscheckPopulatorsMap().put(EditedContextTranscheckProperties.class,
				new EditedContextTranscheckConfigurationPopulator());
		getTranscheckPopulatorsMap().put(EditedExactTranscheckProperties.class,
				new EditedExactTranscheckConfigurationPopulator());
		getTranscheckPopulatorsMap().put(EditedSourceTranscheckProperties.class,
				new EditedSourceTranscheckConfigurationPopulator());
		getTranscheckPopulatorsMap().put(EmptyTargetTranscheckProperties.class,
				new EmptyTargetTranscheckConfigurationPopulator());
		getTranscheckPopulatorsMap().put(ForbiddenCharsTranscheckProperties.class,
				new ForbiddenCharsTranscheckConfigurationPopulator());
		getTranscheckPopulatorsMap().put(MistranslatedTranscheckProperties.class,
				new MistranslatedTranscheckConfigurationPopulator());
		getTranscheckPopulatorsMap().put(NotesTranscheckProperties.class,
				new NotesTranscheckConfigurationPopulator());
		getTranscheckPopulatorsMap().put(NumbersTranscheckProperties.class,
				new NumbersTranscheckConfigurationPopulator());
		getTranscheckPopulatorsMap().put(PunctuationTranscheckProperties.class,
				new PunctuationTranscheckConfigurationPopulator());
		getTranscheckPopulatorsMap().put(RepeatedWordsTranscheckProperties.class,
				new RepeatedWordsTranscheckConfigurationPopulator());
		getTranscheckPopulatorsMap().put(SegmentLengthTranscheckProperties.class,
				new SegmentLengthTranscheckConfigurationPopulator());
		getTranscheckPopulatorsMap().put(SmartPunctuationTranscheckProperties.class,
				new SmartPunctuationTranscheckConfigurationPopulator());
		getTranscheckPopulatorsMap().put(SourceConsistencyTranscheckProperties.class,
				new SourceConsistencyTranscheckConfigurationPopulator());
		// Its place out of alphabetical order among the other registrations changes nothing, since
		// the map is looked up only by key.
		getTranscheckPopulatorsMap().put(CopiedSourceTranscheckProperties.class,
				new CopiedSourceTranscheckConfigurationPopulator());
		getTranscheckPopulatorsMap().put(SpellingTranscheckProperties.class,
				new SpellingTranscheckConfigurationPopulator());
		getTranscheckPopulatorsMap().put(TagsTranscheckProperties.class, new TagsTranscheckConfigurationPopulator());
		getTranscheckPopulatorsMap().put(TerminologyTranscheckProperties.class,
				new TerminologyTranscheckConfigurationPopulator());
		getTranscheckPopulatorsMap().put(TargetConsistencyTranscheckProperties.class,
				new TargetConsistencyTranscheckConfigurationPopulator());
		getTranscheckPopulatorsMap().put(UnconfirmedTranscheckProperties.class,
				new UnconfirmedTranscheckConfigurationPopulator());
		getTranscheckPopulatorsMap().put(UneditedAlignedTranscheckProperties.class,
				new UneditedAlignedTranscheckConfigurationPopulator());
		getTranscheckPopulatorsMap().put(UneditedClientTranscheckProperties.class,
				new UneditedClientTranscheckConfigurationPopulator());
		getTranscheckPopulatorsMap().put(UneditedExactTranscheckProperties.class,
				new UneditedExactTranscheckConfigurationPopulator());
		getTranscheckPopulatorsMap().put(UneditedFuzzyTranscheckProperties.class,
				new UneditedFuzzyTranscheckConfigurationPopulator());
		getTranscheckPopulatorsMap().put(UneditedMtTranscheckProperties.class,
				new UneditedMtTranscheckConfigurationPopulator());
		getTranscheckPopulatorsMap().put(UntranslatableTextTranscheckProperties.class,
				new UntranslatableTextTranscheckConfigurationPopulator());
		getTranscheckPopulatorsMap().put(UntranslatedTextTranscheckProperties.class,
				new UntranslatedTextTranscheckConfigurationPopulator());
		// Every properties class that an item can hold needs a matching pair registered in this
		// method; a missing pair makes both update methods throw for that class.
		getTranscheckPopulatorsMap().put(WhitespaceTranscheckProperties.class,
				new WhitespaceTranscheckConfigurationPopulator());
	}
}
