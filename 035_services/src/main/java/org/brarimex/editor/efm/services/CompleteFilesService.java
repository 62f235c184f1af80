/*
 * Declares a service that takes batches of bilingments and their XLIFF document holders, together
 * with file locales, a project, a user name and a progress monitor, and returns a list of
 * bilingments.
 */
package org.brarimex.editor.efm.services;

import java.util.List;

import org.brarimex.editor.actions.services.IWuiContext;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;

public interface CompleteFilesService {

	List<Bilingment> completeFilesToPd(IWuiContext wuiContext, List<Bilingment> bilingmentBatch,
	        List<XliffDocumentHolder> documentBatch, List<String> fileLocales, BlProject blProject, String userName,
	        ProcessMonitor processMonitor);

}
