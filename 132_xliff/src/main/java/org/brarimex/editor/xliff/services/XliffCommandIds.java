/*
 * Central set of string command identifiers for XLIFF editor actions, so callers share one
 * spelling of each id. The class holds only constants and cannot be instantiated.
 */
package org.brarimex.editor.xliff.services;

public class XliffCommandIds {

    public static final String FILE_CLOSE_ACTION = "closeFile";

    public static final String OPEN_XLIFF_FILE_ACTION = "openXliffFile";

    public static final String REMOVE_XLIFF_FILE = "removeXliffFile";

    public static final String SAVE_FILE_ACTION = "saveFile";

    public static final String SCROLL_TO_SEGMENT_CONTROLLER = "scrollToSegment";

    public static final String TAB_ACTIVATED = "tabActivated";

    public static final String UPDATE_SEGMENT = "updateSegment";

    public static final String FIND_IN_DOCUMENT = "findInDocument";

    public static final String REPLACE_IN_DOCUMENT = "replaceInDocument";

    public static final String LOAD_ADD_REMOVE_UPDATE_TERM_DIALOG_DATA = "loadAddRemoveUpdateTermDialogData";

    public static final String TRANSCHECK_ALL_ACTION = "transcheckAll";

    /**
     * The private constructor blocks instantiation; the class exists only for its constants.
     */
    private XliffCommandIds() {
    }

}
