/*
 * Carries the split request that the split action validates and copies into its configuration: a
 * unit count used as maximum entries, file and location option strings for the enum parsers, and a
 * custom folder path.
 */
package org.brarimex.editor.quicktools.action;

public class QtAdvancedSplitActionParameter extends
        AbstractAdvancedActionParameter {

	private int _numberOfUnits;
	private String _splitFileOption;
	/**
	 * Read only when the location option parses to CUSTOM_LOCATION, and then it must name an
	 * existing directory.
	 */
	private String _customSplitLocation;
	private String _splitLocationOption;

	public int getNumberOfUnits() {
		return (_numberOfUnits);
	}

	public String getSplitFileOption() {
		return (_splitFileOption);
	}

	public void setNumberOfUnits(int numberOfUnits) {
		_numberOfUnits = numberOfUnits;
	}

	public void setSplitFileOption(String splitFileOption) {
		this._splitFileOption = splitFileOption;
	}

	public String getCustomSplitLocation() {
		return (_customSplitLocation);
	}

	public void setCustomSplitLocation(String customLocation) {
		_customSplitLocation = customLocation;
	}

	public String getSplitLocationOption() {
		return (_splitLocationOption);
	}

	public void setSplitLocationOption(String splitLocationOption) {
		_splitLocationOption = splitLocationOption;
	}
}
