// Stand-in for the maker's library for SDL project packages (sdlt): the bilingual files of a
// package.
package org.brarimex.sdlt.packages.items;

import java.util.List;

public class SdlXliffExchangeableItem {

	private final List<SdlXliffDescription> _sdlXliffList;

	public SdlXliffExchangeableItem(List<SdlXliffDescription> sdlXliffList) {
		_sdlXliffList = sdlXliffList;
	}

	public List<SdlXliffDescription> getSdlXliffList() {
		return _sdlXliffList;
	}
}
