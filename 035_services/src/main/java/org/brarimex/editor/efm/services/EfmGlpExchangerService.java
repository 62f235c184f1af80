/*
 * Declares two GLP operations. createGlp builds a package from locale groups of an ML project, and
 * uploadGlp sends a GLP file using a download locale map and user name. Both report progress to a
 * monitor and return result wrappers that carry an error flag.
 */
package org.brarimex.editor.efm.services;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.project.services.MlProject;

public interface EfmGlpExchangerService {

	EfmGlpExchangerCreateGlpResult createGlp(List<String> localeGroups, MlProject mlProject,
	        ProcessMonitor processMonitor);

	EfmGlpExchangerUploadGlpResult uploadGlp(File glpFile, Map<String, String> downloadLocaleMap, String username,
	        ProcessMonitor processMonitor);
}
