/*
 * Names the dialogs as enum constants, each with a unique order number from 0 to 38. sortedValues
 * exposes them sorted by that number, while values() keeps declaration order. The sorted array is
 * built once, when the enum class is initialised.
 */
package org.brarimex.editor.browserwindow.services;

import java.util.Arrays;

public enum FrequentDialog {

    ADD_TERM(21),

    ADDED_FILES_REPORT(6),

    ANALYZE_REPORT(14),

    AUTH_APP_CONNECTION_LOST(35),

    AUTH_APP_ERROR(36),

    CLEANUP_REPORT(15),

    CLOSE_FILE(4),

    CONFIGURE_MS_WORD_TABLE(31),

    CREATE_PROJECT_REPORT(5),

    DEFINE_FILTER_TYPE(17),

    FIND_REPLACE(9),

    GRADE_AND_SCORE(13),

    IMPORT_PROJECT(16),

    IMPORT_SDL_PROJECT(29),

    MESSAGE(1),

    MODIFY_PROJECT_ADD_BLPROJECTS(24),

    MODIFY_REMOTE_GLOSSARY(23),

    NEW_BLACKLIST(8),

    NEW_GLOSS(3),

    NEW_TM(2),

    NO_WRITABLE_GLOSSARY(22),

    NOT_PROCESSED_IN_PD(18),

    PC_NEW_BLACKLIST(28),

    PC_NEW_GLOSSARY(27),

    PC_NEW_TM(26),

    PD_NOT_AVAILABLE(19),

    PD_SEGMENT_RESTRICTIONS_WHEN_COMPLETE(20),

    PREFERENCES(10),

    PROGRESSBAR(0),

    PROJECT_CREATION(25),

    PROJECT_SAVE(30),

    QT_NEW_BLACKLIST(34),

    QT_NEW_GLOSSARY(33),

    QT_NEW_TM(32),

    SPELLCHECK(12),

    TERMINOLOGY_LIST(37),

    TRANSCHECK_ALL_WARNING(38),

    TRANSCHECK_REPORT(7),

    TRANSCHECKMESSAGES(11);

    /**
     * Built by the static block. With the numbers shown, it starts PROGRESSBAR, MESSAGE, NEW_TM
     * and ends TRANSCHECK_ALL_WARNING.
     */
    private final static FrequentDialog[] sortedValues;

    // Copy of all dialogs, ordered by their order ordinal
    static {
        FrequentDialog[] values = values();
        sortedValues = Arrays.copyOf(values, values.length);
        // Subtraction cannot overflow because every order number lies between 0 and 38. Equal
        // numbers would keep declaration order, since object sorting is stable.
        Arrays.sort(sortedValues, (o1, o2) -> o1.getOrderOrdinal() - o2.getOrderOrdinal());
    }

    private final int _orderOrdinal;

    FrequentDialog(int orderOrdinal) {
        _orderOrdinal = orderOrdinal;
    }

    public static FrequentDialog[] sortedValues() {
        return sortedValues;
    }

    /**
     * Gives the constant name, such as ADD_TERM, the same as name().
     */
    @Override
    public String toString() {
        return name();
    }

    private int getOrderOrdinal() {
        return _orderOrdinal;
    }
}
