/*
 * Turns a copy-source option read from the TM storage layer into the services option of the same
 * name.
 */
package org.brarimex.editor.xliff.copysource;

import org.brarimex.editor.tm.services.CopySourceStoreEnum;
import org.brarimex.editor.xliff.services.CopySourceServiceEnum;

public class CopySourceStoreOptionUtils {

    /**
     * Each of the six handled constants maps to the service constant with the identical name, for
     * example TEXT_PLAC_TERM_INCL to TEXT_PLAC_TERM_INCL. No case produces PLAC. Any other store
     * constant raises an IllegalArgumentException whose message names it. A null argument fails in
     * the switch with a NullPointerException before the default is reached.
     */
    public static CopySourceServiceEnum convertToServiceCopySource(
            CopySourceStoreEnum copySourceStoreOption) {
        CopySourceServiceEnum copySourceServiceOption;
        switch (copySourceStoreOption) {
            case TEXT:
                copySourceServiceOption = CopySourceServiceEnum.TEXT;
                break;

            case TEXT_PLAC:
                copySourceServiceOption = CopySourceServiceEnum.TEXT_PLAC;
                break;

            case TEXT_PLAC_TERM_INCL:
                copySourceServiceOption = CopySourceServiceEnum.TEXT_PLAC_TERM_INCL;
                break;

            case TEXT_PLAC_TERM_REPL:
                copySourceServiceOption = CopySourceServiceEnum.TEXT_PLAC_TERM_REPL;
                break;

            case TEXT_TERM_INCL:
                copySourceServiceOption = CopySourceServiceEnum.TEXT_TERM_INCL;
                break;

            case TEXT_TERM_REPL:
                copySourceServiceOption = CopySourceServiceEnum.TEXT_TERM_REPL;
                break;

            default:
                throw new IllegalArgumentException("Can't convert storagers copySourceOption \"" + copySourceStoreOption
                        + "\" to services copySourceOption.");
        }
        return copySourceServiceOption;
    }

}
