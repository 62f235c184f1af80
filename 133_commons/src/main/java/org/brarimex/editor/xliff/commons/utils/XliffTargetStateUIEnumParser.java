/*
 * Converts target states between their UI strings and XliffTargetStateEnum, in both directions. A
 * null argument throws EnumParserException, and anything unmatched maps to needs-translation
 * rather than failing. The two directions are not a round trip for every state: FINAL is shown as
 * translated, which parses back as TRANSLATED.
 */
package org.brarimex.editor.xliff.commons.utils;

import org.brarimex.editor.commons.services.parser.EnumParser;
import org.brarimex.editor.commons.services.parser.EnumParserException;
import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;

public class XliffTargetStateUIEnumParser implements EnumParser<XliffTargetStateEnum> {

    public static final String NEEDS_TRANSLATION = "needs-translation";
    public static final String REVIEWED = "reviewed";
    public static final String SIGNED_OFF = "signed-off";
    public static final String TRANSLATED = "translated";
    protected static final String NULL_STRING_VALUE = "stringValue for XliffTargetStateEnum type is null.";
    protected static final String NULL_TYPE_VALUE = "state for XliffTargetStateEnum type is null.";
    protected static final String UNPARSABLE_ENUM_TYPE = "XliffTargetStateEnum %s type isn't available.";
    protected static final String UNPARSABLE_STRING = "stateValue %s for XliffTargetStateEnum type isn't available.";

    @Override
    public XliffTargetStateEnum parse(String stateValue) throws EnumParserException {
        if (stateValue == null) {
            throw new EnumParserException(NULL_STRING_VALUE);
        }

        // Matching is exact and case-sensitive, so an unknown string such as "Reviewed" or "final"
        // falls to the default and yields NEEDS_TRANSLATION instead of an error.
        switch (stateValue) {
        case REVIEWED:
            // The reviewed label maps to TSRREVIEWED, which is also the constant shown as reviewed
            // in the other direction.
            return XliffTargetStateEnum.TSRREVIEWED;
        case SIGNED_OFF:
            return XliffTargetStateEnum.SIGNED_OFF;
        case NEEDS_TRANSLATION:
            return XliffTargetStateEnum.NEEDS_TRANSLATION;
        case TRANSLATED:
            return XliffTargetStateEnum.TRANSLATED;
        default:
            return XliffTargetStateEnum.NEEDS_TRANSLATION;
        }
    }

    @Override
    public String parse(XliffTargetStateEnum state) throws EnumParserException {
        if (state == null) {
            throw new EnumParserException(NULL_TYPE_VALUE);
        }

        switch (state) {
        case NEEDS_TRANSLATION:
            return NEEDS_TRANSLATION;
        case TRANSLATED:
        // FINAL shares the translated label with TRANSLATED, so the UI string cannot tell the two
        // apart.
        case FINAL:
            return TRANSLATED;
        case TSRREVIEWED:
            return REVIEWED;
        case SIGNED_OFF:
            return SIGNED_OFF;
        // Any enum constant not listed above is shown as needs-translation.
        default:
            return NEEDS_TRANSLATION;
        }
    }
}
