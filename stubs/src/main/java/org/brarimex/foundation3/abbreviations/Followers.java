// Stand-in for the maker's foundation library: the characters of one language that may follow a
// sentence-ending mark and still belong to that sentence (closing quotes and brackets).
package org.brarimex.foundation3.abbreviations;

public class Followers {

	private final String[] _followers;

	public Followers(String[] followers) {
		_followers = followers;
	}

	public String[] getFollowers() {
		return _followers;
	}
}
