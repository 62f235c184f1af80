/*
 * Translates a Transcheck test's properties class into the ValidationCheckType values that test
 * stands for. The constructor builds the lookup table with 29 entries, one per properties class,
 * and getValidationCheckType reads from it. All entries map to a single check type except
 * SegmentLengthTranscheckProperties, which maps to two. The table lives in a static field but is
 * filled by the constructor, so all instances share one table and each new instance rebuilds it
 * and replaces the shared reference with an equal new map.
 */
package org.brarimex.editor.transcheck.services.config;

import java.util.HashMap;
import java.util.Map;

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
import org.brarimex.tm3.api.transcheck.ValidationCheckType;

public class TranscheckTestTypeMapping {

	/**
	 * Keys are Class objects, which compare by identity, so a subclass of a listed properties
	 * class gets no entry of its own and a lookup for it returns null.
	 */
	private static Map<Class<? extends TranscheckTestProperties>, ValidationCheckType[]> _transcheckTestTypeMapping;

	public TranscheckTestTypeMapping() {
		// A fresh map is assigned before it is filled; because the field is static, instances
		// created earlier read this new table from now on.
		_transcheckTestTypeMapping = new HashMap<>();

		// Each value is an array that lookups hand out directly, so callers must treat a returned
		// array as read-only: writing into it changes the entry for every later lookup until the
		// next instance is built.
		_transcheckTestTypeMapping.put(BlacklistTranscheckProperties.class,
				new ValidationCheckType[] { ValidationCheckType.CHECKBLACKLIST });
		_transcheckTestTypeMapping.put(CapitalizationTranscheckProperties.class,
				new ValidationCheckType[] { ValidationCheckType.CHECKCAPITALIZATION });
		_transcheckTestTypeMapping.put(EditedContextTranscheckProperties.class,
				new ValidationCheckType[] { ValidationCheckType.CHECKEDITEDCONTEXT });
		_transcheckTestTypeMapping.put(EditedExactTranscheckProperties.class,
				new ValidationCheckType[] { ValidationCheckType.CHECKEDITEDEXACT });
		_transcheckTestTypeMapping.put(EditedSourceTranscheckProperties.class,
				new ValidationCheckType[] { ValidationCheckType.CHECKEDITEDSOURCE });
		_transcheckTestTypeMapping.put(EmptyTargetTranscheckProperties.class,
				new ValidationCheckType[] { ValidationCheckType.CHECKEMPTYTARGET });
		_transcheckTestTypeMapping.put(ForbiddenCharsTranscheckProperties.class,
				new ValidationCheckType[] { ValidationCheckType.CHECKFORBIDDENCHARS });
		_transcheckTestTypeMapping.put(MistranslatedTranscheckProperties.class,
				new ValidationCheckType[] { ValidationCheckType.CHECKMISTRANSLATED });
		_transcheckTestTypeMapping.put(NotesTranscheckProperties.class,
				new ValidationCheckType[] { ValidationCheckType.CHECKNOTES });
		// Key and check names differ here: NumbersTranscheckProperties maps to CHECKDIGITMISMATCH,
		// so a search by matching names would miss this pair.
		_transcheckTestTypeMapping.put(NumbersTranscheckProperties.class,
				new ValidationCheckType[] { ValidationCheckType.CHECKDIGITMISMATCH });
		_transcheckTestTypeMapping.put(PunctuationTranscheckProperties.class,
				new ValidationCheckType[] { ValidationCheckType.CHECKPUNCTUATION });
		_transcheckTestTypeMapping.put(RepeatedWordsTranscheckProperties.class,
				new ValidationCheckType[] { ValidationCheckType.CHECKREPEATEDWORDS });
		// The one two-element entry: the array holds CHECKSEGMENTLENGTH first, then
		// CHECKPARAGRAPHLENGTH, so callers must loop over the whole array rather than read index 0
		// only.
		_transcheckTestTypeMapping.put(SegmentLengthTranscheckProperties.class,
				new ValidationCheckType[] { ValidationCheckType.CHECKSEGMENTLENGTH,
						ValidationCheckType.CHECKPARAGRAPHLENGTH });
		_transcheckTestTypeMapping.put(SmartPunctuationTranscheckProperties.class,
				new ValidationCheckType[] { ValidationCheckType.CHECKSMARTPUNCTUATION });
		_transcheckTestTypeMapping.put(SourceConsistencyTranscheckProperties.class,
				new ValidationCheckType[] { ValidationCheckType.CHECKSOURCECONSISTENCY });
		// Name mismatch again: CopiedSourceTranscheckProperties maps to CHECKSOURCECOPIEDTOTARGET.
		_transcheckTestTypeMapping.put(CopiedSourceTranscheckProperties.class,
				new ValidationCheckType[] { ValidationCheckType.CHECKSOURCECOPIEDTOTARGET });
		_transcheckTestTypeMapping.put(SpellingTranscheckProperties.class,
				new ValidationCheckType[] { ValidationCheckType.CHECKSPELLING });
		_transcheckTestTypeMapping.put(TagsTranscheckProperties.class,
				new ValidationCheckType[] { ValidationCheckType.CHECKTAGS });
		_transcheckTestTypeMapping.put(TargetConsistencyTranscheckProperties.class,
				new ValidationCheckType[] { ValidationCheckType.CHECKTARGETCONSISTENCY });
		_transcheckTestTypeMapping.put(TerminologyTranscheckProperties.class,
				new ValidationCheckType[] { ValidationCheckType.CHECKTERMINOLOGY });
		_transcheckTestTypeMapping.put(UnconfirmedTranscheckProperties.class,
				new ValidationCheckType[] { ValidationCheckType.CHECKUNCONFIRMED });
		_transcheckTestTypeMapping.put(UneditedAlignedTranscheckProperties.class,
				new ValidationCheckType[] { ValidationCheckType.CHECKUNEDITEDALIGNED });
		// The client-provided check type is keyed by UneditedClientTranscheckProperties, whose
		// name is shorter than that of its check type.
		_transcheckTestTypeMapping.put(UneditedClientTranscheckProperties.class,
				new ValidationCheckType[] { ValidationCheckType.CHECKUNEDITEDCLIENTPROVIDED });
		_transcheckTestTypeMapping.put(UneditedExactTranscheckProperties.class,
				new ValidationCheckType[] { ValidationCheckType.CHECKUNEDITEDEXACT });
		_transcheckTestTypeMapping.put(UneditedFuzzyTranscheckProperties.class,
				new ValidationCheckType[] { ValidationCheckType.CHECKUNEDITEDFUZZY });
		_transcheckTestTypeMapping.put(UneditedMtTranscheckProperties.class,
				new ValidationCheckType[] { ValidationCheckType.CHECKUNEDITEDMT });
		// Untranslatable and untranslated are separate keys with separate check types; take care
		// not to swap them when editing this block.
		_transcheckTestTypeMapping.put(UntranslatableTextTranscheckProperties.class,
				new ValidationCheckType[] { ValidationCheckType.CHECKUNTRANSLATABLE });
		_transcheckTestTypeMapping.put(UntranslatedTextTranscheckProperties.class,
				new ValidationCheckType[] { ValidationCheckType.CHECKUNTRANSLATED });
		// A new properties class needs its own put in this constructor; without one,
		// getValidationCheckType returns null for it.
		_transcheckTestTypeMapping.put(WhitespaceTranscheckProperties.class,
				new ValidationCheckType[] { ValidationCheckType.CHECKWHITESPACE });
	}

	/**
	 * HashMap.get returns null for any class without an entry, such as the base
	 * TranscheckTestProperties or a null argument, so callers must check for null. For example,
	 * passing SegmentLengthTranscheckProperties.class yields the array {CHECKSEGMENTLENGTH,
	 * CHECKPARAGRAPHLENGTH}, while passing TranscheckTestProperties.class yields null.
	 */
	public ValidationCheckType[] getValidationCheckType(Class<? extends TranscheckTestProperties> transcheckTestClass) {
		return _transcheckTestTypeMapping.get(transcheckTestClass);
	}
}
