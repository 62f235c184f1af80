// Stand-in for the maker's foundation library (project packages): the blacklists of one target language.
package org.brarimex.foundation3.exchangeproject.items;

import java.util.List;

public class BlacklistExchangeableItem {

	private List<BlacklistDescription> _blacklistList;

	/** Null until set. */
	public List<BlacklistDescription> getBlacklistList() {
		return _blacklistList;
	}

	public void setBlacklistList(List<BlacklistDescription> list) {
		_blacklistList = list;
	}
}
