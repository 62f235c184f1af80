// Stand-in for the maker's native browser-window framework (bbdaf): the splash screen's title,
// icons, image and first text.
package org.brarimex.bbdaf.api;

import java.io.InputStream;
import java.util.List;

public class SplashScreenConfiguration {

	private List<InputStream> _icons;

	private String _intitalProgressText;

	private InputStream _splashImage;

	private String _title;

	public void setIcons(List<InputStream> icons) {
		_icons = icons;
	}

	public void setIntitalProgressText(String intitalProgressText) {
		_intitalProgressText = intitalProgressText;
	}

	public void setSplashImage(InputStream splashImage) {
		_splashImage = splashImage;
	}

	public void setTitle(String title) {
		_title = title;
	}

	String getTitle() {
		return _title;
	}
}
