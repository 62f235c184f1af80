/*
 * Checks two parts of licence activation. The restart-confirmation preprocessor turns the key
 * pressed in the dialog into a flag on the parameter and into the response it returns. The web and
 * manual actions refuse to run without an activation key or an existing licence file.
 */
package org.brarimex.editor.help.desktop.license;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.actions.services.pending.DialogResponse;
import org.brarimex.editor.actions.services.pending.ParameterPreprocessorResponse;
import org.brarimex.editor.actions.services.pending.PendingException;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.junit.jupiter.api.Test;

class LicenceActivationTest {

    /**
     * Runs a new preprocessor on a dialog answer that holds only the pressed key, and returns its
     * response; it also changes the given parameter.
     */
    private static ParameterPreprocessorResponse answer(AbstractHelpActionParameter param, int key) {
        DialogResponse response = new DialogResponse();
        response.setPressedKey(key);
        return new AbstractLicenseActivationAction.RestartConfirmationPreprocessor().processParameter(param, response);
    }

    @Test
    void restartQuestionYesRestartsNoStopsAnythingElseFails() {
        LicenseManualActivationActionParameter yes = new LicenseManualActivationActionParameter();
        // Key 0 confirms the restart, closes the message dialog and lets processing go on.
        ParameterPreprocessorResponse afterYes = answer(yes, 0);
        assertTrue(yes.isRestartConfirmed());
        assertTrue(afterYes.isCloseMessageDialog());
        assertFalse(afterYes.isSkipFuther());

        LicenseManualActivationActionParameter no = new LicenseManualActivationActionParameter();
        // Key 1 leaves the restart unconfirmed and skips the remaining steps.
        ParameterPreprocessorResponse afterNo = answer(no, 1);
        assertFalse(no.isRestartConfirmed());
        assertTrue(afterNo.isSkipFuther());

        // Any other key, such as 2, throws instead of being read as yes or no.
        assertThrows(PendingException.class, () -> answer(new LicenseManualActivationActionParameter(), 2));
    }

    @Test
    void activationNeedsAKeyOrAnExistingLicenceFile() {
        LicenseWebActivationActionParameter web = new LicenseWebActivationActionParameter();
        // An empty activation key is refused before the action runs.
        web.setActivationKey("");
        assertThrows(ActionServiceException.class, () -> new LicenseWebActivationAction().checkParameter(web));

        LicenseManualActivationAction manual = new LicenseManualActivationAction();
        LicenseManualActivationActionParameter param = new LicenseManualActivationActionParameter();
        // A manual parameter with no licence file path is refused.
        assertThrows(ActionServiceException.class, () -> manual.checkParameter(param));

        // The nanoTime suffix names a directory that does not exist yet, so the file cannot exist
        // either.
        String missing = new File(System.getProperty("java.io.tmpdir"), "no-such-dir-" + System.nanoTime() + "/editor.lic").getPath();
        param.setLicenseFilePath(missing);
        // The parameter check accepts a path that does not exist; only longProcess finds the file
        // missing.
        manual.checkParameter(param);
        // Only the action parameter is set; both constructor arguments are null.
        ProgressActionData data = new ProgressActionData(null, null) {
        };
        data.setActionParam(param);
        ActionServiceException e = assertThrows(ActionServiceException.class, () -> manual.longProcess(data));
        // The error names the missing path.
        assertTrue(e.getMessage().contains(missing));
    }
}
