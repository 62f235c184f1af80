/*
 * Maps each transcheck test to a name, a fixed slot in a sorted name array, and the
 * ValidationCheckType values it stands for. A static block runs once at class load. It fills a
 * name-to-constant map used by parse and an array indexed by each constant's slot, which
 * sortedValues hands out. Every constant but one takes its name from its single
 * ValidationCheckType. The consistency test uses a literal name and covers two check types.
 */
package org.brarimex.editor.transcheck.services;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.brarimex.tm3.api.transcheck.ValidationCheckType;

public enum TranscheckTestType {

    /**
     * The second argument is the slot in the sortedValues array. The numbers run 0 to 26 with no
     * gaps or repeats, matching the 27 constants, so every slot is filled. A repeated number would
     * overwrite a slot, and an out-of-range one would throw ArrayIndexOutOfBoundsException during
     * class initialization.
     */
    TRANSCHECK_BLACKLIST_TEST(ValidationCheckType.CHECKBLACKLIST.type(), 0, ValidationCheckType.CHECKBLACKLIST),
    TRANSCHECK_CAPITALIZATION_TEST(ValidationCheckType.CHECKCAPITALIZATION.type(), 1,
            ValidationCheckType.CHECKCAPITALIZATION),
    TRANSCHECK_EDITEDCONTEXT_TEST(ValidationCheckType.CHECKEDITEDCONTEXT.type(), 2,
            ValidationCheckType.CHECKEDITEDCONTEXT),
    TRANSCHECK_EDITEDEXACT_TEST(ValidationCheckType.CHECKEDITEDEXACT.type(), 3, ValidationCheckType.CHECKEDITEDEXACT),
    TRANSCHECK_EDITEDSOURCE_TEST(ValidationCheckType.CHECKEDITEDSOURCE.type(), 4, ValidationCheckType.CHECKEDITEDSOURCE),
    TRANSCHECK_EMPTYTARGET_TEST(ValidationCheckType.CHECKEMPTYTARGET.type(), 5, ValidationCheckType.CHECKEMPTYTARGET),
    TRANSCHECK_FORBIDDENCHARS_TEST(ValidationCheckType.CHECKFORBIDDENCHARS.type(), 6,
            ValidationCheckType.CHECKFORBIDDENCHARS),
    TRANSCHECK_MISTRANSLATED_TEST(ValidationCheckType.CHECKMISTRANSLATED.type(), 7,
            ValidationCheckType.CHECKMISTRANSLATED),
    TRANSCHECK_NOTES_TEST(ValidationCheckType.CHECKNOTES.type(), 8, ValidationCheckType.CHECKNOTES),
    TRANSCHECK_DIGITMISMATCH_TEST(ValidationCheckType.CHECKDIGITMISMATCH.type(), 9,
            ValidationCheckType.CHECKDIGITMISMATCH),
    TRANSCHECK_PARAGRAPHLENGTH_TEST(ValidationCheckType.CHECKPARAGRAPHLENGTH.type(), 10,
            ValidationCheckType.CHECKPARAGRAPHLENGTH),
    TRANSCHECK_PUNCTUATION_TEST(ValidationCheckType.CHECKPUNCTUATION.type(), 11, ValidationCheckType.CHECKPUNCTUATION),
    TRANSCHECK_REPEATEDWORDS_TEST(ValidationCheckType.CHECKREPEATEDWORDS.type(), 12,
            ValidationCheckType.CHECKREPEATEDWORDS),
    TRANSCHECK_SEGMENTLENGTH_TEST(ValidationCheckType.CHECKSEGMENTLENGTH.type(), 13,
            ValidationCheckType.CHECKSEGMENTLENGTH),
    TRANSCHECK_SMARTPUNCTUATION_TEST(ValidationCheckType.CHECKSMARTPUNCTUATION.type(), 14,
            ValidationCheckType.CHECKSMARTPUNCTUATION),
    TRANSCHECK_SOURCECOPIEDTOTARGET_TEST(ValidationCheckType.CHECKSOURCECOPIEDTOTARGET.type(), 15,
            ValidationCheckType.CHECKSOURCECOPIEDTOTARGET),
    TRANSCHECK_SPELLING_TEST(ValidationCheckType.CHECKSPELLING.type(), 16, ValidationCheckType.CHECKSPELLING),
    TRANSCHECK_TAGS_TEST(ValidationCheckType.CHECKTAGS.type(), 17, ValidationCheckType.CHECKTAGS),
    TRANSCHECK_TERMINOLOGY_TEST(ValidationCheckType.CHECKTERMINOLOGY.type(), 18, ValidationCheckType.CHECKTERMINOLOGY),
    TRANSCHECK_UNCONFIRMED_TEST(ValidationCheckType.CHECKUNCONFIRMED.type(), 19, ValidationCheckType.CHECKUNCONFIRMED),
    TRANSCHECK_UNEDITEDEXACT_TEST(ValidationCheckType.CHECKUNEDITEDEXACT.type(), 20,
            ValidationCheckType.CHECKUNEDITEDEXACT),
    TRANSCHECK_UNEDITEDFUZZY_TEST(ValidationCheckType.CHECKUNEDITEDFUZZY.type(), 21,
            ValidationCheckType.CHECKUNEDITEDFUZZY),
    TRANSCHECK_UNEDITEDMT_TEST(ValidationCheckType.CHECKUNEDITEDMT.type(), 22, ValidationCheckType.CHECKUNEDITEDMT),
    TRANSCHECK_UNTRANSLATABLE_TEST(ValidationCheckType.CHECKUNTRANSLATABLE.type(), 23,
            ValidationCheckType.CHECKUNTRANSLATABLE),
    TRANSCHECK_UNTRANSLATED_TEST(ValidationCheckType.CHECKUNTRANSLATED.type(), 24,
            ValidationCheckType.CHECKUNTRANSLATED),
    TRANSCHECK_CHECKWHITESPACE_TEST(ValidationCheckType.CHECKWHITESPACE.type(), 25,
            ValidationCheckType.CHECKWHITESPACE),
    /**
     * Its name is a literal rather than a check type's name. The varargs constructor receives two
     * check types here, so getValidationCheckTypes returns an array of length 2 for this constant
     * and length 1 for every other.
     */
    TRANSCHECK_CONSISTENCY_TEST("consistency", 26, ValidationCheckType.CHECKSOURCECONSISTENCY,
            ValidationCheckType.CHECKTARGETCONSISTENCY);

    /**
     * Keyed by test name. If two constants shared a name, the later one in declaration order would
     * replace the earlier in the map.
     */
    private static final Map<String, TranscheckTestType> _transcheckTypes = new HashMap<>();

    /**
     * values() can be called here because enum constants are created before the other static
     * fields are initialized.
     */
    private static final String[] _sortedTestValues = new String[TranscheckTestType.values().length];

    static {
        // Runs after both static fields above are assigned, since static initializers execute in
        // textual order. Placed above them, it would find both fields still null.
        for (TranscheckTestType t : values()) {
            _transcheckTypes.put(t.getTranscheckTestName(), t);
            // Stores each name by its declared number rather than by ordinal(), so the array order
            // follows those numbers; for example, TRANSCHECK_CONSISTENCY_TEST goes into slot 26,
            // the last.
            _sortedTestValues[t.getOrdinalNumber()] = t.getTranscheckTestName();
        }
    }

    /**
     * Looks up by exact, case-sensitive test name. An unknown or null name throws
     * IllegalArgumentException instead of returning null. For example, parse("consistency")
     * returns TRANSCHECK_CONSISTENCY_TEST.
     */
    public static TranscheckTestType parse(String name) {
        TranscheckTestType type = _transcheckTypes.get(name);
        if (type == null) {
            throw new IllegalArgumentException(String.format("%s is unsuported transcheck type.", name));
        }
        return type;
    }

    /**
     * Returns the shared static array itself, not a copy, so a write into it changes what every
     * later caller sees.
     */
    public static String[] sortedValues() {
        return _sortedTestValues;
    }

    private final int _ordinalNumber;

    private final String _transcheckTestName;

    private final ValidationCheckType[] _validationCheckTypes;

    private TranscheckTestType(String name, int ordinalNumber, ValidationCheckType... validationCheckType) {
        _transcheckTestName = name;
        _ordinalNumber = ordinalNumber;
        _validationCheckTypes = validationCheckType;
    }

    public String getTranscheckTestName() {
        return _transcheckTestName;
    }

    public ValidationCheckType[] getValidationCheckTypes() {
        // Returns a fresh copy on each call, so callers cannot alter a constant's stored check
        // types.
        return Arrays.copyOf(_validationCheckTypes, _validationCheckTypes.length);
    }

    /**
     * Private, and used only by the static block to place names in the sorted array.
     */
    private int getOrdinalNumber() {
        return _ordinalNumber;
    }
}
