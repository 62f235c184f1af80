// Stand-in for the maker's native browser-window framework (bbdaf): a message dialog with buttons.
package org.brarimex.bbdaf.api;

import java.util.Arrays;

public class OpenMessageDialogConfiguration {

	private String[] _buttonChoices = new String[0];

	private String _contentMessage;

	private String _headerMessage;

	private String _title;

	private MessageDialogType _type;

	public void setButtonChoices(String[] buttonChoices) {
		_buttonChoices = buttonChoices;
	}

	public void setContentMessage(String contentMessage) {
		_contentMessage = contentMessage;
	}

	public void setHeaderMessage(String headerMessage) {
		_headerMessage = headerMessage;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public void setType(MessageDialogType type) {
		_type = type;
	}

	@Override
	public String toString() {
		return _type + " \"" + _title + "\": " + _headerMessage + "\n" + _contentMessage + "\n"
				+ Arrays.toString(_buttonChoices);
	}
}
