// Stand-in for the maker's tm3 transcheck library: reports numbers of the source missing in the
// target and numbers of the target that the source does not have. Numbers are compared by value: group
// separators are left out and the decimal separator is the last separator before one or two digits
// (or the target separators configured). Leading zeros and signs count when so configured; a number
// the target spells out as one of its known words counts as present.
package org.brarimex.tm3.transcheck.components;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.transcheck.SegmentError;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.transcheck.NumberCheckNumberToTextMap;
import org.brarimex.tm3.transcheck.NumberCheckSeparatorsConfig;
import org.brarimex.tm3.transcheck.SegmentTexts;
import org.brarimex.tm3.transcheck.TransCheckComponent;
import org.brarimex.tm3.transcheck.TransCheckConfig;

public class ErrorCheckerNumbers extends TransCheckComponent {

    private static final Pattern NUMBER = Pattern
            .compile("([-+\u2212\u2013]?)(\\d+(?:[.,'\u00A0\u202F ]\\d+)*)");

    public ErrorCheckerNumbers() {
        super(ValidationCheckType.CHECKDIGITMISMATCH);
    }

    @Override
    protected List<SegmentError> checkSegment(XliffSegment segment, TransCheckConfig config) {
        List<SegmentError> errors = new ArrayList<>();
        if (!SegmentTexts.hasTarget(segment)) {
            return errors;
        }
        String target = SegmentTexts.target(segment);
        Map<String, List<Integer>> sourceNumbers = numbers(SegmentTexts.source(segment), config, null);
        Map<String, List<Integer>> targetNumbers = numbers(target, config, config.getDigitmismatchCheckSeparatorsConfig());
        for (Map.Entry<String, List<Integer>> number : sourceNumbers.entrySet()) {
            List<Integer> inTarget = targetNumbers.get(number.getKey());
            int missing = number.getValue().size() - (inTarget == null ? 0 : inTarget.size());
            if (missing > 0 && !spelledOut(number.getKey(), target, config.getDigitmismatchCheckNumberToTextMap())) {
                errors.add(error(-1, "The number " + number.getKey() + " of the source is missing in the target."));
            }
        }
        for (Map.Entry<String, List<Integer>> number : targetNumbers.entrySet()) {
            List<Integer> inSource = sourceNumbers.get(number.getKey());
            int extra = number.getValue().size() - (inSource == null ? 0 : inSource.size());
            for (int i = number.getValue().size() - extra; extra > 0 && i < number.getValue().size(); i++) {
                errors.add(error(number.getValue().get(i),
                        "The number " + number.getKey() + " of the target is not in the source."));
            }
        }
        return errors;
    }

    /** The numbers of the text by value, with the positions where they stand. */
    private static Map<String, List<Integer>> numbers(String text, TransCheckConfig config,
            NumberCheckSeparatorsConfig separators) {
        Map<String, List<Integer>> numbers = new LinkedHashMap<>();
        Matcher matcher = NUMBER.matcher(text);
        while (matcher.find()) {
            if (matcher.start() > 0 && Character.isLetter(text.charAt(matcher.start() - 1))) {
                continue;
            }
            String sign = matcher.group(1);
            boolean dash = sign.equals("-") || sign.equals("\u2013");
            boolean keepSign = config.isDigitmismatchCheckMathematicalSigns() || dash && config.isDigitmismatchCheckIncludeDash();
            boolean signIsSeparate = dash && matcher.start() > 0 && Character.isLetterOrDigit(text.charAt(matcher.start() - 1));
            String value = value(matcher.group(2), separators, config.isDigitmismatchCheckIgnoreLeadingZeros());
            String key = (keepSign && !sign.isEmpty() && !signIsSeparate ? ("+".equals(sign) ? "+" : "-") : "") + value;
            int position = matcher.start() + (keepSign && !signIsSeparate ? 0 : sign.length());
            numbers.computeIfAbsent(key, k -> new ArrayList<>()).add(position);
        }
        return numbers;
    }

    private static String value(String number, NumberCheckSeparatorsConfig separators, boolean ignoreLeadingZeros) {
        int decimal = -1;
        for (int i = number.length() - 1; i >= 0; i--) {
            char c = number.charAt(i);
            if (!Character.isDigit(c)) {
                boolean decimalSeparator = separators != null
                        ? separators.getTargetDecimalSeparators().indexOf(c) >= 0
                        : (c == '.' || c == ',') && number.length() - i - 1 != 3;
                if (decimalSeparator) {
                    decimal = i;
                }
                break;
            }
        }
        StringBuilder digits = new StringBuilder();
        for (int i = 0; i < number.length(); i++) {
            char c = number.charAt(i);
            if (i == decimal) {
                digits.append('.');
            } else if (Character.isDigit(c)) {
                digits.append(Character.forDigit(Character.digit(c, 10), 10));
            }
        }
        String value = digits.toString();
        if (ignoreLeadingZeros) {
            value = value.replaceFirst("^0+(?=\\d)", "");
        }
        return value;
    }

    private static boolean spelledOut(String number, String target, NumberCheckNumberToTextMap numberToText) {
        if (numberToText == null) {
            return false;
        }
        String lowerTarget = target.toLowerCase(Locale.ROOT);
        for (String text : numberToText.getTexts(number)) {
            if (lowerTarget.contains(text.toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }
}
