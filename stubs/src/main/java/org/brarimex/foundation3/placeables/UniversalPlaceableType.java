// Stand-in for the maker's foundation library (placeables): a tag type for any ctype, which makes new
// tags that have no reference tag to copy.
package org.brarimex.foundation3.placeables;

public class UniversalPlaceableType extends PlaceableTypeHolder {

	private UniversalPlaceableType(String type) {
		super(type);
	}

	public static UniversalPlaceableType createInstance(String ctype) {
		return new UniversalPlaceableType(ctype);
	}

	/**
	 * A tag with no content becomes g (open/close) or x (standalone); one with native code content
	 * becomes bpt, ept or ph.
	 */
	public TypedPlaceable<UniversalPlaceableType> createPlaceable(PlaceableClosingType closingType, String content,
			String id) {
		boolean empty = content == null || content.isEmpty();
		TypedPlaceable<UniversalPlaceableType> placeable = new TypedPlaceable<>(closingType,
				empty ? null : new PlaceableContentBuilder.PlaceableContent(content), this, id);
		PlaceableTagName tagName;
		switch (closingType) {
		case OPEN:
			tagName = empty ? PlaceableTagName.G : PlaceableTagName.BPT;
			break;
		case CLOSE:
			tagName = empty ? PlaceableTagName.G : PlaceableTagName.EPT;
			break;
		default:
			tagName = empty ? PlaceableTagName.X : PlaceableTagName.PH;
			break;
		}
		placeable.setTagName(tagName.tagName());
		return placeable;
	}
}
