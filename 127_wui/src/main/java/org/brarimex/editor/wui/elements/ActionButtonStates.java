/*
 * Provides fixed boolean descriptors for action button states: five kinds, each a ButtonDescriptor
 * subclass wrapping one boolean, and two shared constants per kind, one for true and one for
 * false. Every constructor is private and no kind has a setter, so after class loading those ten
 * constants are the only instances and their values never change. Callers can pass any of them as
 * a ButtonDescriptor and tell the kind apart by its class.
 */
package org.brarimex.editor.wui.elements;

public class ActionButtonStates {

    /**
     * Throwing here makes any instantiation fail, even through reflection.
     */
    private ActionButtonStates() {
        throw new IllegalStateException("Utility class");
    }

    /**
     * Empty base with no state, so the kind is carried only by the subclass.
     */
    public static class ButtonDescriptor {
    }

    public static class Enabled extends ButtonDescriptor {
        private boolean _value;

        /**
         * Private, so only the constants below exist; since equals is not overridden, comparing by
         * reference gives the same answer as comparing values.
         */
        private Enabled(boolean value) {
            _value = value;
        }

        public boolean getValue() {
            return _value;
        }
    }

    public static class EnableWhenActiveSegment extends ButtonDescriptor {
        private boolean _value;

        private EnableWhenActiveSegment(boolean value) {
            _value = value;
        }

        public boolean getValue() {
            return _value;
        }
    }

    public static class Hidden extends ButtonDescriptor {
        private boolean _value;

        private Hidden(boolean value) {
            _value = value;
        }

        public boolean getValue() {
            return _value;
        }
    }

    public static class PermanentlyBlocked extends ButtonDescriptor {
        private final boolean _value;

        private PermanentlyBlocked(boolean value) {
            _value = value;
        }

        public boolean getValue() {
            return _value;
        }
    }
    
    public static class Pressed extends ButtonDescriptor {
        private boolean _value;

        private Pressed(boolean value) {
            _value = value;
        }

        public boolean getValue() {
            return _value;
        }
    }

    public static final EnableWhenActiveSegment ENABLE_WHEN_ACTIVE_SEGMENT_FALSE = new EnableWhenActiveSegment(
            false);

    public static final EnableWhenActiveSegment ENABLE_WHEN_ACTIVE_SEGMENT_TRUE = new EnableWhenActiveSegment(
            true);

    public static final Enabled ENABLED_FALSE = new Enabled(false);

    public static final Enabled ENABLED_TRUE = new Enabled(true);

    public static final Hidden HIDDEN_FALSE = new Hidden(false);

    public static final Hidden HIDDEN_TRUE = new Hidden(true);

    public static final PermanentlyBlocked PERMANENTLY_BLOCKED_FALSE = new PermanentlyBlocked(false);

    public static final PermanentlyBlocked PERMANENTLY_BLOCKED_TRUE = new PermanentlyBlocked(true);
    
    public static final Pressed PRESSED_FALSE = new Pressed(false);

    public static final Pressed PRESSED_TRUE = new Pressed(true);
}
