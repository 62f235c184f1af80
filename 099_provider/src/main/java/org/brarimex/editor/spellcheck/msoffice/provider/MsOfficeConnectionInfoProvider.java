/*
 * Supplies the "msOffice" spellcheck option: a fixed id, a localized display name, priority 1, and
 * a fresh connection info object for every request.
 */
package org.brarimex.editor.spellcheck.msoffice.provider;

import org.brarimex.editor.spellcheck.services.SpellCheckProvider;
import org.brarimex.editor.spellcheck.services.SpellcheckProviderException;
import org.brarimex.tm3.api.spellcheck.SpellCheckConnectionInfo;
import org.brarimex.tm3.spellcheck.msoffice.MsOfficeSpellCheckConnectionInfo;

public class MsOfficeConnectionInfoProvider implements SpellCheckProvider {

	private static final String MS_OFFICE_ID = "msOffice";

	/**
	 * Looked up once, when the class loads, from the message bundle key rather than per call.
	 */
	private static final String MS_OFFICE_NAME = Messages.getString("MsOfficeConnectionInfoProvider.0");

	@Override
	public String getId() {
		return MS_OFFICE_ID;
	}

	@Override
	public String getName() {
		return MS_OFFICE_NAME;
	}

	@Override
	public int getPriority() {
		return 1;
	}

	@Override
	public SpellCheckConnectionInfo provideSpellCheckConnectionInfo(String localeCode)
			throws SpellcheckProviderException {

		// The locale code is ignored, so every locale gets an equivalent new object.
		return new MsOfficeSpellCheckConnectionInfo();
	}
}
