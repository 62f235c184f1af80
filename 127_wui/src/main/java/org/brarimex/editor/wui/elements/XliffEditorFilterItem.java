package org.brarimex.editor.wui.elements;

/**
 * One entry of the editor's filter, search scope or sorter menus: the id the client sends back and
 * the title it shows.
 */
public class XliffEditorFilterItem {

    /**
     * The id is what the client sends back; the title is only shown.
     */
    private final String _id;
    private final String _title;

    public XliffEditorFilterItem(String id, String title) {
        _id = id;
        _title = title;
    }

    public String getId() {
        return _id;
    }

    public String getTitle() {
        return _title;
    }
}
