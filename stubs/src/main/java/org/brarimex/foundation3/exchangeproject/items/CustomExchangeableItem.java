// Stand-in for the maker's foundation library (project packages): a named text the package carries (for
// example the project's instructions).
package org.brarimex.foundation3.exchangeproject.items;

public class CustomExchangeableItem {

	private String _stringContent;

	public CustomExchangeableItem(String stringContent) {
		_stringContent = stringContent;
	}

	public String getStringContent() {
		return _stringContent;
	}
}
