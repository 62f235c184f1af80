/*
 * Turns a copy-source parameter choice into the copy-source option used by the services.
 */
package org.brarimex.editor.xliff.copysource;

import org.brarimex.editor.xliff.services.CopySourceServiceEnum;

public class CopySourceParameterOptionUtils {

    /**
     * Each choice maps to exactly one service constant: COPY_SOURCE gives TEXT, COPY_PLACEABLES
     * gives PLAC and COPY_ALL gives TEXT_PLAC. The _COMB forms give the matching TERM_REPL option
     * and the _COMB_DUPL forms give the TERM_INCL one. Every current constant has a case, so the
     * default throws only for a constant that has no case. A null argument fails in the switch
     * with a NullPointerException before any case is tried.
     */
    public static CopySourceServiceEnum convertToServiceCopySource(CopySourceParameterEnum typeOfCopying) {
        CopySourceServiceEnum copySourceOption;
        switch (typeOfCopying) {
            case COPY_PLACEABLES:
                copySourceOption = CopySourceServiceEnum.PLAC;
                break;

            case COPY_SOURCE:
                copySourceOption = CopySourceServiceEnum.TEXT;
                break;

            case COPY_ALL:
                copySourceOption = CopySourceServiceEnum.TEXT_PLAC;
                break;

            case COPY_ALL_COMB_DUPL:
                copySourceOption = CopySourceServiceEnum.TEXT_PLAC_TERM_INCL;
                break;

            case COPY_ALL_COMB:
                copySourceOption = CopySourceServiceEnum.TEXT_PLAC_TERM_REPL;
                break;

            case COPY_SOURCE_COMB_DUPL:
                copySourceOption = CopySourceServiceEnum.TEXT_TERM_INCL;
                break;

            case COPY_SOURCE_COMB:
                copySourceOption = CopySourceServiceEnum.TEXT_TERM_REPL;
                break;

            default:
                throw new IllegalArgumentException("Can't convert parameters copySourceOption \"" + typeOfCopying
                        + "\" to services copySourceOption.");
        }
        return copySourceOption;
    }

}
