/*
 * Assembles a TransCheckManager with every error checker the editor runs. Each call to
 * createTransCheckManager builds a new TransCheckManagerImpl and registers 28 freshly constructed
 * components: 27 from the components package and one from the smartcomponents package. Managers
 * from separate calls therefore share no checker instances. A checker that is not registered here
 * is absent from any manager this class produces, whatever the configuration enables.
 */
package org.brarimex.editor.transcheck.services.impl;

import org.brarimex.tm3.transcheck.TransCheckManager;
import org.brarimex.tm3.transcheck.TransCheckManagerImpl;
import org.brarimex.tm3.transcheck.components.ErrorCheckerBlacklist;
import org.brarimex.tm3.transcheck.components.ErrorCheckerCapitalization;
import org.brarimex.tm3.transcheck.components.ErrorCheckerEditedContext;
import org.brarimex.tm3.transcheck.components.ErrorCheckerEditedExact;
import org.brarimex.tm3.transcheck.components.ErrorCheckerEditedSource;
import org.brarimex.tm3.transcheck.components.ErrorCheckerEmptyTarget;
import org.brarimex.tm3.transcheck.components.ErrorCheckerForbiddenChars;
import org.brarimex.tm3.transcheck.components.ErrorCheckerMistranslated;
import org.brarimex.tm3.transcheck.components.ErrorCheckerNotes;
import org.brarimex.tm3.transcheck.components.ErrorCheckerNumbers;
import org.brarimex.tm3.transcheck.components.ErrorCheckerParagraphLength;
import org.brarimex.tm3.transcheck.components.ErrorCheckerPunctuation;
import org.brarimex.tm3.transcheck.components.ErrorCheckerRepeatedWords;
import org.brarimex.tm3.transcheck.components.ErrorCheckerSegmentLength;
import org.brarimex.tm3.transcheck.components.ErrorCheckerSourceCopiedToTarget;
import org.brarimex.tm3.transcheck.components.ErrorCheckerSpelling;
import org.brarimex.tm3.transcheck.components.ErrorCheckerTags;
import org.brarimex.tm3.transcheck.components.ErrorCheckerTerminology;
import org.brarimex.tm3.transcheck.components.ErrorCheckerUnconfirmed;
import org.brarimex.tm3.transcheck.components.ErrorCheckerUneditedAligned;
import org.brarimex.tm3.transcheck.components.ErrorCheckerUneditedClientProvided;
import org.brarimex.tm3.transcheck.components.ErrorCheckerUneditedExact;
import org.brarimex.tm3.transcheck.components.ErrorCheckerUneditedFuzzy;
import org.brarimex.tm3.transcheck.components.ErrorCheckerUneditedMT;
import org.brarimex.tm3.transcheck.components.ErrorCheckerUntranslatableText;
import org.brarimex.tm3.transcheck.components.ErrorCheckerUntranslatedText;
import org.brarimex.tm3.transcheck.components.ErrorCheckerWhitespace;
import org.brarimex.tm3.transcheck.smartcomponents.SmartErrorCheckerPunctuation;

public class TransCheckManagerCreator {

	/**
	 * Returns a new manager on every call; nothing is cached or reused between calls. Callers that
	 * need the same manager across operations must keep the returned instance themselves.
	 */
	public TransCheckManager createTransCheckManager() {
		// The concrete TransCheckManagerImpl is created here, but the method exposes only the
		// TransCheckManager interface.
		TransCheckManager transCheckManager = new TransCheckManagerImpl();
		// Each registerComponent call receives a checker built just for this manager. Adding a
		// check type means constructing and registering its component here as well.
		transCheckManager.registerComponent(new ErrorCheckerBlacklist());
		transCheckManager.registerComponent(new ErrorCheckerCapitalization());
		transCheckManager.registerComponent(new ErrorCheckerEditedContext());
		transCheckManager.registerComponent(new ErrorCheckerEditedExact());
		transCheckManager.registerComponent(new ErrorCheckerEditedSource());
		transCheckManager.registerComponent(new ErrorCheckerEmptyTarget());
		transCheckManager.registerComponent(new ErrorCheckerForbiddenChars());
		transCheckManager.registerComponent(new ErrorCheckerMistranslated());
		transCheckManager.registerComponent(new ErrorCheckerNotes());
		transCheckManager.registerComponent(new ErrorCheckerNumbers());
		transCheckManager.registerComponent(new ErrorCheckerParagraphLength());
		// The plain punctuation checker is registered here. The smart punctuation checker is also
		// registered below, so both are present on every manager built here.
		transCheckManager.registerComponent(new ErrorCheckerPunctuation());
		transCheckManager.registerComponent(new ErrorCheckerRepeatedWords());
		transCheckManager.registerComponent(new ErrorCheckerSegmentLength());
		transCheckManager.registerComponent(new ErrorCheckerSourceCopiedToTarget());
		transCheckManager.registerComponent(new ErrorCheckerSpelling());
		transCheckManager.registerComponent(new ErrorCheckerTags());
		transCheckManager.registerComponent(new ErrorCheckerTerminology());
		transCheckManager.registerComponent(new ErrorCheckerUnconfirmed());
		transCheckManager.registerComponent(new ErrorCheckerUneditedAligned());
		transCheckManager.registerComponent(new ErrorCheckerUneditedClientProvided());
		transCheckManager.registerComponent(new ErrorCheckerUneditedExact());
		transCheckManager.registerComponent(new ErrorCheckerUneditedFuzzy());
		transCheckManager.registerComponent(new ErrorCheckerUneditedMT());
		transCheckManager.registerComponent(new ErrorCheckerUntranslatableText());
		transCheckManager.registerComponent(new ErrorCheckerUntranslatedText());
		transCheckManager.registerComponent(new ErrorCheckerWhitespace());
		// This is the only component taken from the smartcomponents package.
		transCheckManager.registerComponent(new SmartErrorCheckerPunctuation());
		// The manager is returned only after all components are registered, so callers never see a
		// partly populated one.
		return transCheckManager;
	}

}
