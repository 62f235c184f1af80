// Stand-in for the maker's tm3 leverage support library: copies of segment content (text runs and
// tags) for putting into another source or target.
package org.brarimex.tm3.leveragesupport.util;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContent;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;

public final class ContentUtils {

    private ContentUtils() {
    }

    /** The runs of the content, in order; none for no content. */
    public static List<TextHolder> holders(AbstractXliffContent content) {
        List<TextHolder> holders = new ArrayList<>();
        if (content != null) {
            for (TextHolder holder : content.getTextHolderIterator()) {
                holders.add(holder);
            }
        }
        return holders;
    }

    public static TranslatableContent copy(AbstractXliffContent content) {
        return new TranslatableContent(holders(content));
    }

    public static TranslatableContent text(String text) {
        List<TextHolder> holders = new ArrayList<>();
        holders.add(new TextHolder(text));
        return new TranslatableContent(holders);
    }
}
