/*
 * Launches Windows shell actions through rundll32 to run installers, open documents and open URLs.
 * Each method builds an argument array with command(), which splits a fixed prefix on spaces and
 * appends the caller's string as one last element. execute waits for the process to end.
 * openDocument tries java.awt.Desktop first and uses rundll32 only if that fails, while openURL
 * returns without waiting. Errors from exec are logged and wrapped in NativeSupportException.
 */
package org.brarimex.editor.os.win32;

import java.awt.Desktop;
import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.brarimex.editor.os.services.NativeSupportException;
import org.brarimex.editor.os.services.NativeSupportService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Win32NativeSuppport implements NativeSupportService {

    private static final String COMMAND_OPEN_FILE = "rundll32 shell32.dll,OpenAs_RunDLL ";

    private static final String COMMAND_OPEN_URL = "rundll32.exe url.dll,FileProtocolHandler ";

    private static final Logger LOG = LoggerFactory.getLogger(Win32NativeSuppport.class);

    private static final String RUN_DLL = "rundll32 SHELL32.DLL,ShellExec_RunDLL ";

    @Override
    public void execute(String installerUrl) throws NativeSupportException {
        try {
            // The caller's installerUrl goes in as one separate argument; waitFor then blocks
            // until the process exits, and launch or interruption errors are both wrapped.
            Process process = Runtime.getRuntime().exec(command(RUN_DLL, installerUrl));
            process.waitFor();
        } catch (IOException | InterruptedException e) {
            LOG.error(e.getMessage(), e);
            throw new NativeSupportException(e);
        }
    }

    @Override
    public void openDocument(String documentPath) throws NativeSupportException {
        File file = new File(documentPath);

        if (!file.exists()) {
            throw new NativeSupportException(file.getAbsolutePath() + " does not exist");
        }

        // Stays false when Desktop is unsupported or open throws, which triggers the rundll32
        // fallback below.
        boolean opened = false;
        try {
            if (Desktop.isDesktopSupported()) {
                Desktop desk = Desktop.getDesktop();
                desk.open(file);
                opened = true;
            }
        } catch (Exception e) {
            // Desktop errors are only logged, not rethrown, so the fallback still runs.
            LOG.error(e.getMessage(), e);
        }

        // Fall back to the Windows "Open with" dialog when the desktop API could not open the file
        if (!opened) {
            // The file is passed as a plain absolute path.
            String[] command = command(COMMAND_OPEN_FILE, file.getAbsolutePath());

            try {
                Runtime.getRuntime().exec(command);
            } catch (IOException e) {
                LOG.error(e.getMessage(), e);
                throw new NativeSupportException(String.format("Document %s can't be opened", documentPath));
            }
        }
    }

    @Override
    public void openURL(String url) throws NativeSupportException {
        try {
            String[] command = command(COMMAND_OPEN_URL, url);
            // Unlike execute, this does not wait for the handler process to finish.
            Runtime.getRuntime().exec(command);
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
            throw new NativeSupportException(String.format("URL (%s) can't be opened", url));
        }
    }

    private static String[] command(String prefix, String argument) {
        // For example, the open-file prefix gives [rundll32, shell32.dll,OpenAs_RunDLL], and a
        // path with spaces is appended whole as the third element.
        String[] parts = prefix.trim().split(" ");
        String[] command = Arrays.copyOf(parts, parts.length + 1);
        command[parts.length] = argument;
        return command;
    }
}
