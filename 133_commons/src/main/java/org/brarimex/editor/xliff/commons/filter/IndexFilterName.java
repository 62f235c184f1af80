/*
 * Holds fifty string keys naming segment index filters; the class cannot be instantiated and has
 * no behaviour. Each value is distinct, and several values differ from their constant names, so
 * code must compare against the constant, not a spelling guessed from the name. The values are
 * compile-time constants and are copied into callers' class files, so changing one requires
 * recompiling every class that uses it.
 */
package org.brarimex.editor.xliff.commons.filter;

public class IndexFilterName {

	public static final String	ALIGNED																					= "aligned";

	/**
	 * The value is just "allExcept100", without the context-match part that the name adds.
	 */
	public static final String	ALL_EXCEPT_100_AND_CONTEXT_MATCH								= "allExcept100";

	/**
	 * The three allExcept100 variants name their extra exclusions in different orders
	 * ("AndAutopropagated", "AndTranslated", "AutopropagatedAndTranslated"), so each must be
	 * copied exactly.
	 */
	public static final String	ALL_EXCEPT_100_CONTEXT_MATCH_AND_AUTOPROPAGATED	= "allExcept100AndAutopropagated";

	public static final String	ALL_EXCEPT_100_CONTEXT_MATCH_AND_TRANSLATED			= "allExcept100AndTranslated";

	public static final String	ALL_EXCEPT_100_AUTOPROPAGATED_AND_TRANSLATED		= "allExcept100AutopropagatedAndTranslated";

	public static final String ALL_EXCEPT_AUTOPROPAGATED							= "allExceptAutopropagated";

	public static final String ALL_EXCEPT_DUPLICATE										= "allExceptDuplicate";

	public static final String ALL_EXCEPT_LOCKED 											= "allExceptLocked";

	public static final String AUTOPROPAGATED 												= "autopropagated";

	public static final String CLIENT_PROVIDED												= "clientProvided";

	/**
	 * The value is "commited" with a single m; an identifier built as "committed" will not match.
	 */
	public static final String COMMITED 															= "commited";

	public static final String DONT_WRITE_TO_TM												= "dontWriteToTM";

	public static final String DUPLICATE 															= "duplicate";

	public static final String EDITED_EXACT 													= "editedExact";

	public static final String EDITED_FUZZY 													= "editedFuzzy";

	public static final String EDITED_IN_CONTEXT 											= "editedInContext";

	public static final String EDITED_NO_MATCH												= "editedNoMatch";

	public static final String EDITED_SOURCE 													= "editedSource";

	public static final String EMPTY_TARGET 													= "emptyTarget";

	public static final String	EXTYPE_SHEETNAME 											    = "extypeSheetname";
	
	public static final String FIRST_DUPLICATES 											= "firstDuplicates";

	public static final String FIND_REPLACE_HIGHLIGHT_ALL 						= "findReplaceHighlightAll";

	public static final String FUZZY 																	= "fuzzy";

	public static final String GRADE_SCORE 														= "gradeScore";

	public static final String IN_CONTEXT 														= "inContext";

	public static final String LOCKED 																= "locked";

	public static final String EDITED_MACHINE_TRANSLATION							= "editedMachineTranslation";

	public static final String MATCH_100  														= "match100";

	public static final String	MERGED_SEGMENTS 												= "mergedSegments";

	/**
	 * Named MIDIFIED, but the value is "modified".
	 */
	public static final String MIDIFIED 															= "modified";

	/**
	 * The value is "needTranslation", singular, unlike the constant name.
	 */
	public static final String NEEDS_TRANSLATION 											= "needTranslation";

	public static final String NO_MATCH 															= "noMatch";

	public static final String NOTES 																	= "notes";

	public static final String REPETITION 														= "repetition";

	public static final String REQUIRES_RATING 												= "requiresRating";

	public static final String REVIEW_RATINGS 												= "reviewRatings";

	public static final String REVISION 															= "revision";

	public static final String SAME_PROCESS_REVISION_OR_REVIEW				= "sameProcessRevisionOrReview";

	public static final String SEGMENT_WITH_TAGS											= "segmentWithTags";
	
	public static final String SEGMENTS_MERGED_ACROSS_PARAGRAPH 			= "segmentsMergedAcrossParagraph";

	public static final String SHORT_SEGMENT  												= "shortSegment";

	public static final String SIGNED_OFF	 													= "signedOff";

	/**
	 * The value is "splitedSegments", spelled as here, not "splitSegments".
	 */
	public static final String SPLITED_SEGMENTS 													= "splitedSegments";

	public static final String TU_AUTOCORRECTED 												= "tuAutocorrected";
	
	public static final String TRANSCHECK 												= "transcheck";

	public static final String TRANSLATED 																= "translated";

	/**
	 * The value "tsrReviewed" uses lowercase "tsr"; string comparison is case-sensitive, so
	 * "TSRReviewed" would not match.
	 */
	public static final String TSR_REVIEWED																= "tsrReviewed";

	public static final String UNEDITED_MT														= "uneditedMT";

	public static final String UNIQUE 																= "unique";

	public static final String WITH_RATINGS_COMMENTS 											= "withRatingsComments";

	/**
	 * Private and empty, so no instance is ever created; only the static fields are used.
	 */
	private IndexFilterName ( ) {
		// NOP
	}
}
