// Stand-in for the maker's tm3 transcheck library: the decimal and thousands separators the numbers
// check expects in the target, so that "1,234.5" in English matches "1.234,5" in German.
package org.brarimex.tm3.transcheck;

public class NumberCheckSeparatorsConfig {

    private final String _targetDecimalSeparators;
    private final String _targetGroupSeparators;

    /** Each string holds the characters allowed in the target for that role. */
    public NumberCheckSeparatorsConfig(String targetDecimalSeparators, String targetGroupSeparators) {
        _targetDecimalSeparators = targetDecimalSeparators == null ? "" : targetDecimalSeparators;
        _targetGroupSeparators = targetGroupSeparators == null ? "" : targetGroupSeparators;
    }

    public String getTargetDecimalSeparators() {
        return _targetDecimalSeparators;
    }

    public String getTargetGroupSeparators() {
        return _targetGroupSeparators;
    }
}
