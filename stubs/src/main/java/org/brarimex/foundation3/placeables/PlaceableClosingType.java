// Stand-in for the maker's foundation library (placeables): whether a tag opens, closes or stands alone.
package org.brarimex.foundation3.placeables;

public enum PlaceableClosingType {
	OPEN, CLOSE, STANDALONE
}
