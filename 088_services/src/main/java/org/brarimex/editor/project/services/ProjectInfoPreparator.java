/*
 * Gathers info objects about an MlProject: lists of blacklist, glossary, reference file, source
 * file and Tm entries, plus one project summary. provideGlpInfo is the exception, since it reads
 * from a File rather than a project.
 */
package org.brarimex.editor.project.services;

import java.io.File;
import java.util.List;

import org.brarimex.editor.project.services.model.BlacklistInfo;
import org.brarimex.editor.project.services.model.GlossaryInfo;
import org.brarimex.editor.project.services.model.GlpFileInfo;
import org.brarimex.editor.project.services.model.MlProjectInfo;
import org.brarimex.editor.project.services.model.ReferenceFileInfo;
import org.brarimex.editor.project.services.model.SourceFileInfo;
import org.brarimex.editor.project.services.model.TmInfo;

public interface ProjectInfoPreparator {

   List<BlacklistInfo> provideBlacklistInfo(MlProject mlProject);

   List<GlossaryInfo> provideGlossaryInfo(MlProject mlProject);

   GlpFileInfo provideGlpInfo(File file);

   MlProjectInfo provideMlProjectInfo(MlProject mlProject);

   List<ReferenceFileInfo> provideReferenceFilesInfo(MlProject mlProject);

   List<SourceFileInfo> provideSourceFilesInfo(MlProject mlProject);

   List<TmInfo> provideTmsInfo(MlProject mlProject);
}
