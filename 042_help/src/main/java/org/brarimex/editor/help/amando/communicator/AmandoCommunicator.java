package org.brarimex.editor.help.amando.communicator;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.process.ProcessStatusNotifier;

/**
 * Each call returns its own AmandoResponseParameter; failures are reported through its error list
 * and success flag rather than thrown.
 */
public interface AmandoCommunicator {

    /**
     * Sends given files and its optional feedback id as attachment to Amando.
     * The filesToUpload collection may be empty in that case, there are no
     * requests sent to Amando. Feedback id decides to which feedback the files
     * are sent to.
     * 
     * @param param
     *            DTO for holding cumulated parameters for attachment request to
     *            Amando
     * @param procesMonitor
     *            to update the file presenting progress during file upload
     * @param processStatusNotifier
     *            to update the file presenting progress during file upload
     * @return AmandoResponseParameter the response holder from Amando
     */
    AmandoResponseParameter sendAttachment(AmandoAttachmentParameter param,
            ProcessMonitor procesMonitor,
            ProcessStatusNotifier processStatusNotifier);

    /**
     * Conveys feedback with its relevant information to Amando. This creates a
     * case/feedback in Amando according to AmandoSendReportParameter
     * 
     * @param param
     *            DTO for holding cumulated parameters for feedback creation
     *            request to Amando
     * @param processStatusNotifier
     *            to update the file presenting progress during file upload
     * @return AmandoResponseParameter the response holder from Amando
     */
    AmandoResponseParameter sendFeedbackReport(AmandoSendReportParameter param,
            ProcessStatusNotifier processStatusNotifier);
}
