/*
 * A FontDescriptor that also carries an item name and a display name. Changing either one leaves
 * the modified flag alone, and equality still depends only on font and size, so descriptors for
 * different items with the same font compare as equal.
 */
package org.brarimex.editor.preferences.services.font;

public class GuiFontTableDescriptor extends FontDescriptor {

    private String _itemDisplayName;

    private String _itemName;

    public GuiFontTableDescriptor(String font, int size, String itemName, String itemDisplayName) {
        super(font, size);

        setItemName(itemName);

        setItemDisplayName(itemDisplayName);
    }

    public String getItemDisplayName() {
        return _itemDisplayName;
    }

    public String getItemName() {
        return _itemName;
    }

    public void setItemDisplayName(String itemDisplayName) {
        _itemDisplayName = itemDisplayName;
    }

    public void setItemName(String itemName) {
        _itemName = itemName;
    }

}
