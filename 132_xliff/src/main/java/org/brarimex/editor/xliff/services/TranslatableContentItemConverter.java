/*
 * Converts XLIFF content into a flat array of TranslatableContentItem. The array method walks the
 * content's text holders in order and passes each to the single-holder method. That method turns
 * typed placeables into tag items and every other holder into a text item. A tag's inner content
 * is flattened to one string by joining the text of its holders.
 */
package org.brarimex.editor.xliff.services;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.brarimex.foundation3.placeables.PlaceableClosingType;
import org.brarimex.foundation3.placeables.PlaceableContentBuilder;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;

public class TranslatableContentItemConverter {

    public TranslatableContentItem[] convert(AbstractXliffContent content) {
        List<TranslatableContentItem> itemList = new ArrayList<TranslatableContentItem>();
        for (TextHolder th : content.getTextHolderIterator()) {
            itemList.add(convert(th));
        }
        // Content with no text holders yields an empty array, not null.
        return itemList.toArray(new TranslatableContentItem[itemList.size()]);
    }

    public TranslatableContentItem convert(TextHolder th) {
        TranslatableContentItem item = new TranslatableContentItem();
        if (th instanceof TypedPlaceable) {
            TypedPlaceable plac = (TypedPlaceable) th;
            item.setTag(true);
            int closingType;
            // Any closing type other than OPEN or CLOSE, null included, becomes STANDALONE.
            if (plac.getClosingType() == PlaceableClosingType.OPEN) {
                closingType = PlaceableClosure.OPEN.toInt();
            }
            else if (plac.getClosingType() == PlaceableClosingType.CLOSE) {
                closingType = PlaceableClosure.CLOSE.toInt();
            }
            else {
                closingType = PlaceableClosure.STANDALONE.toInt();
            }
            item.setClosingType(closingType);
            item.setCtype(plac.getType().getType());
            item.setTagId(plac.getIndex());
            item.setValue(extractTagContent(plac.getContent()));
        }
        else {
            // Text items keep closing type 0 and a null ctype and tag id, which matters for equals
            // and hashCode.
            item.setTag(false);
            item.setValue(th.getText());
        }
        return item;
    }
    
    private String extractTagContent(PlaceableContentBuilder.PlaceableContent tagContent) {
    	StringBuilder contentStringBuilder = new StringBuilder();
    	// Null tag content gives an empty string; otherwise the inner texts are joined with no
    	// separator, so holders with "ab" and "c" give "abc".
    	if (tagContent != null) {
    		ListIterator<TextHolder> it = tagContent.contentIterator();
    		while (it.hasNext()) {
    			contentStringBuilder.append(it.next().getText());
    		}
    	}    		
        return contentStringBuilder.toString();
    }
}
