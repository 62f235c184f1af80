/*
 * Gathers facts about an opened multilingual project into info objects that
 * ProjectInfoBuilderCommons formats as log text. For reference, source and XLIFF files these are
 * names and sizes; for blacklists, glossaries and translation memories they are id, location and
 * flags. Resources configured per language pair are collected by walking every bilingual project
 * and flattening the results into one list. XLIFF details come from opening each document through
 * the opener service, so provideMlProjectInfo needs that service to be set first. The other
 * methods work from the project configuration and the file system alone.
 */
package org.brarimex.editor.project.log.service;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.blacklist.services.BlacklistConnectionDescriptor;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectInfoPreparator;
import org.brarimex.editor.project.services.configuration.AbstractProjectSourceFile;
import org.brarimex.editor.project.services.configuration.ReferenceFilesProjectConfigurationItem;
import org.brarimex.editor.project.services.configuration.SourceFilesProjectConfigurationItem;
import org.brarimex.editor.project.services.model.BlProjectInfo;
import org.brarimex.editor.project.services.model.BlacklistInfo;
import org.brarimex.editor.project.services.model.GlossaryInfo;
import org.brarimex.editor.project.services.model.GlpFileInfo;
import org.brarimex.editor.project.services.model.MlProjectInfo;
import org.brarimex.editor.project.services.model.ReferenceFileInfo;
import org.brarimex.editor.project.services.model.SourceFileInfo;
import org.brarimex.editor.project.services.model.TmInfo;
import org.brarimex.editor.project.services.model.XliffFileInfo;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectInfoPreparatorImpl implements ProjectInfoPreparator {

    /**
     * Logged together with the exception when reading an XLIFF document fails; that file is then
     * left out of the result.
     */
    private static final String INVALID_TXLF_FILE = "TXLF file is invalid";

    private static final Logger LOG = LoggerFactory.getLogger(ProjectInfoPreparatorImpl.class);

    /**
     * Held in one field, set and cleared through addXliffFileOpenerService and
     * removeXliffFileOpenerService.
     */
    private XliffFileOpenerService _xliffFileOpenerService;

    @Override
    public List<BlacklistInfo> provideBlacklistInfo(MlProject mlProject) {
        List<BlacklistInfo> blacklistInfos = new ArrayList<>();
        // Descriptors from every bilingual project go into one flat list in project order, with no
        // merging, so a blacklist configured for several language pairs appears once per pair.
        mlProject.getBlProjects().stream().forEach(blProject -> {
            BlacklistProjectConfigurationItem item = blProject
                    .getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);

            item.getBlacklistConnectionDescriptors().stream().forEach(descriptor -> {
                blacklistInfos.add(provideBlacklistInfoInternal(descriptor));
            });
        });
        return blacklistInfos;
    }

    @Override
    public List<GlossaryInfo> provideGlossaryInfo(MlProject mlProject) {
        List<GlossaryInfo> glossaryInfos = new ArrayList<>();
        // Same flattening as the blacklists: one GlossaryInfo per descriptor per bilingual
        // project, with repeats kept.
        mlProject.getBlProjects().stream().forEach(blProject -> {
            GlossaryProjectConfigurationItem item = blProject
                    .getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);
            item.getGlossaryConnectionDescriptors().stream().forEach(descriptor -> {
                glossaryInfos.add(provideGlossaryInfoInternal(descriptor));
            });
        });
        return glossaryInfos;
    }

    @Override
    public GlpFileInfo provideGlpInfo(File glpFile) {
        // Returns null rather than an info object when the file is null, missing or a directory,
        // so callers must check the result.
        return isGlpValid(glpFile) ? new GlpFileInfo(glpFile.getName(),
                glpFile.length()) : null;
    }

    /**
     * Builds the whole project tree: the project name plus one BlProjectInfo per bilingual
     * project, each holding its XLIFF file details.
     */
    public MlProjectInfo provideMlProjectInfo(MlProject mlProject) {
        return new MlProjectInfo(mlProject.getProjectName(),
                provideBlProjectsInfo(mlProject));
    }

    @Override
    public List<ReferenceFileInfo> provideReferenceFilesInfo(MlProject mlProject) {
        ReferenceFilesProjectConfigurationItem referenceItem = mlProject
                .getProjectConfigurationItem(ReferenceFilesProjectConfigurationItem.class);
        List<ReferenceFileInfo> referenceFilesInfo = new ArrayList<>();
        // Only the paths in the valid flat file list are reported; each size comes from
        // File.length(), which is 0 for a path that no longer exists.
        List<String> validFlatFileList = referenceItem.getValidFlatFileList();
        for (String ref : validFlatFileList) {
            File file = new File(ref);
            ReferenceFileInfo referenceFile = new ReferenceFileInfo(file.getName(), file.length());
            referenceFilesInfo.add(referenceFile);
        }
        return referenceFilesInfo;
    }

    @Override
    public List<SourceFileInfo> provideSourceFilesInfo(MlProject mlProject) {
        SourceFilesProjectConfigurationItem sourceItem = mlProject
                .getProjectConfigurationItem(SourceFilesProjectConfigurationItem.class);
        List<AbstractProjectSourceFile> validProjectSourceFiles = sourceItem.getValidProjectSourceFiles();

        // Presized to the number of valid source files, since exactly one entry is added per file.
        List<SourceFileInfo> sourceFilesInfo = new ArrayList<>(validProjectSourceFiles.size());
        for (AbstractProjectSourceFile sourceFileItem : validProjectSourceFiles) {
            File file = new File(sourceFileItem.getPath());
            SourceFileInfo sourceFile = new SourceFileInfo(file.getName(), file.length());
            sourceFilesInfo.add(sourceFile);
        }

        return sourceFilesInfo;
    }

    @Override
    public List<TmInfo> provideTmsInfo(MlProject mlProject) {
        List<TmInfo> tmInfos = new ArrayList<>();
        // Collected per bilingual project like blacklists and glossaries; the TM entries also keep
        // the primary flag.
        mlProject.getBlProjects().stream().forEach(blProject -> {
            TmProjectConfigurationItem item = blProject
                    .getProjectConfigurationItem(TmProjectConfigurationItem.class);
            item.getTmConnectionDescriptors().stream().forEach(descriptor -> {
                tmInfos.add(provideTmInfoInternal(descriptor));
            });
        });
        return tmInfos;
    }

    private XliffFileOpenerService getXliffFileOpenerService() {
        return _xliffFileOpenerService;
    }

    private boolean isGlpValid(File glpFile) {
        // A null file counts as invalid, so provideGlpInfo returns null for it instead of
        // throwing.
        return glpFile != null && glpFile.exists() && !glpFile.isDirectory();
    }

    private BlacklistInfo provideBlacklistInfoInternal(BlacklistConnectionDescriptor descriptor) {
        // Copies four descriptor fields; the glossary and TM variants below do the same, and the
        // TM variant adds the primary flag.
        BlacklistInfo info = new BlacklistInfo();
        info.setLocation(descriptor.getDescriptiveLocation());
        info.setId(descriptor.getBlacklistId());
        info.setSelected(descriptor.isSelected());
        info.setReadOnly(descriptor.isReadOnly());
        return info;
    }

    private List<BlProjectInfo> provideBlProjectsInfo(MlProject mlProject) {
        List<BlProject> blProjects = mlProject.getBlProjects();
        List<BlProjectInfo> blProjectInfos = new ArrayList<>(blProjects.size());
        for (BlProject bl : blProjects) {
            List<XliffFileInfo> xliffFileInfos = provideXliffFilesInfo(bl);
            // The locale codes here come from the bilingual project's own languages, while each
            // XliffFileInfo takes its locales from the document itself.
            BlProjectInfo singleBlProjectInfo = new BlProjectInfo(xliffFileInfos, bl
                    .getSourceLanguage().getCode(), bl.getTargetLanguage().getCode());
            blProjectInfos.add(singleBlProjectInfo);
        }
        return blProjectInfos;
    }

    private GlossaryInfo provideGlossaryInfoInternal(GlossaryConnectionDescriptor descriptor) {
        GlossaryInfo info = new GlossaryInfo();
        info.setLocation(descriptor.getDescriptiveLocation());
        info.setId(descriptor.getGlossaryId());
        info.setReadOnly(descriptor.isReadOnly());
        info.setSelected(descriptor.isSelected());
        return info;
    }

    private TmInfo provideTmInfoInternal(TmConnectionDescriptor descriptor) {
        TmInfo tmInfo = new TmInfo();
        tmInfo.setLocation(descriptor.getDescriptiveLocation());
        tmInfo.setId(descriptor.getTmId());
        tmInfo.setReadOnly(descriptor.isReadOnly());
        tmInfo.setPrimary(descriptor.isPrimary());
        tmInfo.setSelected(descriptor.isSelected());
        return tmInfo;
    }

    private List<XliffFileInfo> provideXliffFilesInfo(BlProject bl) {
        XliffFilesProjectConfigurationItem xliffItem = bl
                .getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);
        List<XliffFileInfo> xliffFileInfos = new ArrayList<>();
        Collection<XliffDocumentDescriptor> validXliffDescs = xliffItem.getValidXliffDescs();
        for (XliffDocumentDescriptor xliffDesc : validXliffDescs) {
            // The path is resolved against the bilingual project. The document is opened before
            // the try, so a failure while opening propagates to the caller instead of being
            // logged.
            String documentPath = xliffDesc.getAbsoluteXliffPath(bl);
            File documentFile = new File(documentPath);
            Bilingment document = getXliffFileOpenerService()
                    .openUninitializedDocument(documentPath);
            try {
                // Any exception while reading the document's locales, data type or counts drops
                // only this file, and the loop continues with the next descriptor.
                String xliffName = xliffDesc.getXliffName();
                long fileSize = documentFile.length();
                String sourceLocale = document.getSourceLocale().getCode();
                String targetLocale = document.getTargetLocale().getCode();
                String dataType = document.getDatatype();
                int wordCount = document.getTotalVisibleWordCount();
                int translatedSegmentCount = document.getTranslatedVisibleSegmentCount();
                int totalSegmentCount = document.getTotalVisibleSegmentCount();
                XliffFileInfo xliffInfo = new XliffFileInfo(xliffName, fileSize,
                        sourceLocale, targetLocale, dataType, wordCount, translatedSegmentCount,
                        totalSegmentCount);
                xliffFileInfos.add(xliffInfo);
            } catch (Exception e) {
                LOG.error(INVALID_TXLF_FILE, e);
            } finally {
                // Runs whether reading succeeded or failed, so each opened document is disposed
                // before the next one is opened.
                document.dispose();
            }
        }
        return xliffFileInfos;
    }

    private void setXliffFileOpenerService(XliffFileOpenerService xliffFileOpenerService) {
        _xliffFileOpenerService = xliffFileOpenerService;
    }

    /**
     * A later call replaces the service set by an earlier one.
     */
    protected void addXliffFileOpenerService(
            XliffFileOpenerService xliffFileOpenerService) {
        setXliffFileOpenerService(xliffFileOpenerService);
    }

    protected void removeXliffFileOpenerService(
            XliffFileOpenerService xliffFileOpenerService) {
        // Clears the field only when given the instance currently held; passing a different one
        // leaves it unchanged, and a null argument throws at equals.
        if (xliffFileOpenerService.equals(getXliffFileOpenerService())) {
            setXliffFileOpenerService(null);
        }
    }

}
