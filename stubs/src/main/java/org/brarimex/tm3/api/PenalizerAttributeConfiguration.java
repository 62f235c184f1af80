// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): PenalizerAttributeConfiguration.
package org.brarimex.tm3.api;

import java.util.List;
import java.util.Map;

/**
 * A list of attribute specifications that a TM match is checked against.
 */
public class PenalizerAttributeConfiguration {

    private final List<PenalizerAttributeSpec> _specs;

    public PenalizerAttributeConfiguration(List<PenalizerAttributeSpec> specs) {
        _specs = specs;
    }

    public List<PenalizerAttributeSpec> getSpecs() {
        return _specs;
    }

    /**
     * One attribute condition: the attribute's value compared with the listed values by the
     * operator; a match that fails it gets the penalty.
     */
    public static class PenalizerAttributeSpec {

        private final String _name;

        private final PenalizerAttributeOperator _operator;

        private final List<String> _values;

        private final double _penaltyValue;

        public PenalizerAttributeSpec(String name, PenalizerAttributeOperator operator, List<String> values) {
            this(name, operator, values, 0.0);
        }

        public PenalizerAttributeSpec(String name, PenalizerAttributeOperator operator, List<String> values,
                double penaltyValue) {
            _name = name;
            _operator = operator;
            _values = values;
            _penaltyValue = penaltyValue;
        }

        public String getName() {
            return _name;
        }

        public PenalizerAttributeOperator getOperator() {
            return _operator;
        }

        public List<String> getValues() {
            return _values;
        }

        public double getPenaltyValue() {
            return _penaltyValue;
        }

        /**
         * True when the TU's attributes fail this spec. With no listed values the TU's value is
         * compared with the query's value of the same attribute.
         */
        public boolean isViolatedBy(Map<String, String> tuAttributes, Map<String, String> queryAttributes) {
            String tuValue = tuAttributes == null ? null : tuAttributes.get(_name);
            boolean contained;
            if (_values == null || _values.isEmpty()) {
                String queryValue = queryAttributes == null ? null : queryAttributes.get(_name);
                contained = queryValue != null && queryValue.equals(tuValue);
            } else {
                contained = tuValue != null && _values.contains(tuValue);
            }
            return _operator == PenalizerAttributeOperator.EQUAL ? !contained : contained;
        }
    }

    /**
     * EQUAL: the TU must hold one of the values; NOTEQUAL: it must hold none of them.
     */
    public enum PenalizerAttributeOperator {
        EQUAL("="), NOTEQUAL("!=");

        private final String _operator;

        PenalizerAttributeOperator(String operator) {
            _operator = operator;
        }

        public String operator() {
            return _operator;
        }

        /** The operator written as {@link #operator()} or as its name; null when unknown. */
        public static PenalizerAttributeOperator toEnum(String text) {
            for (PenalizerAttributeOperator op : values()) {
                if (op._operator.equals(text) || op.name().equalsIgnoreCase(text)) {
                    return op;
                }
            }
            return null;
        }
    }
}
