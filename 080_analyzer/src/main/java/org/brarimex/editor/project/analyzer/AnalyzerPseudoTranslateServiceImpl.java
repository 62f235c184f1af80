/*
 * Pseudo-translates a list of bilingual documents. It gathers their file paths and total paragraph
 * count, then runs a group analyzer with a single pseudo-translator component over those files
 * through a SameFileParagraphWriter. Progress and cancellation flow through the caller's monitor
 * via the notification callback. Analyzer failures are mapped to cancellation, XLIFF file or
 * service exceptions. Errors recorded per document come back as an error report.
 */
package org.brarimex.editor.project.analyzer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.project.analyzer.services.AnalyzerErrorReport;
import org.brarimex.editor.project.analyzer.services.AnalyzerPseudoTranslateService;
import org.brarimex.editor.project.analyzer.services.AnalyzerServiceException;
import org.brarimex.editor.project.analyzer.services.PseudoTranslateConfiguration;
import org.brarimex.editor.xliff.standalone.XliffFileException;
import org.brarimex.foundation3.core.progress.UserAbortException;
import org.brarimex.foundation3.xliff.model.XliffMissingElementException;
import org.brarimex.tm3.analyzer.AnalyzerComponent;
import org.brarimex.tm3.analyzer.AnalyzerConfiguration;
import org.brarimex.tm3.analyzer.DocumentGroupAnalyzer;
import org.brarimex.tm3.analyzer.DocumentIterator;
import org.brarimex.tm3.analyzer.XliffParagraphWriter;
import org.brarimex.tm3.analyzer.impl.SameFileParagraphWriter;
import org.brarimex.tm3.pseudotranslator.PseudoTranslatorAnalyzerComponent;
import org.brarimex.tm3.statistics.StatisticsImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnalyzerPseudoTranslateServiceImpl extends AnalyzerCommon implements AnalyzerPseudoTranslateService {

    private static final Logger LOG = LoggerFactory.getLogger(AnalyzerPseudoTranslateServiceImpl.class);

    private static final String XLIFF_FILE_CORRUPTED_VIEWABLE = Messages
            .getString("AnalyzerPseudoTranslateServiceImpl.2"); //$NON-NLS-1$

    @Override
    public AnalyzerErrorReport pseudotranslate(PseudoTranslateConfiguration serviceConfiguration)
            throws AnalyzerServiceException {
        // Must run first: it rejects missing documents or locales, and installs a dummy monitor
        // when none is given, so the monitor read below is never null.
        checkConfiguration(serviceConfiguration);
        XliffFilesInfo filesInfo = new XliffFilesInfo();

        // Fills filesInfo.paragraphCount before createComponents reads it, so these two calls
        // cannot swap places.
        List<String> fileList = prepareInputFiles(serviceConfiguration, filesInfo);
        DocumentIterator documentIterator = new MultiDocumentIteratorExtended(fileList);
        List<AnalyzerComponent> components = new ArrayList<AnalyzerComponent>();
        String[] componentIds = createComponents(components, filesInfo);
        DocumentGroupAnalyzer analyzer = createAnalyzer(components);
        Configuration configuration = new BaseConfiguration();
        AnalyzerConfiguration analyzerConfiguration = createAnalyzerConfiguration(serviceConfiguration, configuration,
                componentIds);

        XliffParagraphWriter paragraphWriter = new SameFileParagraphWriter();
        // The statistics share the same Configuration instance that is placed into the analyzer
        // configuration.
        StatisticsImpl statistics = new StatisticsImpl(configuration, Integer.MAX_VALUE);
        ProcessMonitor monitor = serviceConfiguration.getMonitor();
        AdaptedAnalyzerNotificationCallback notification = new AdaptedAnalyzerNotificationCallback(monitor);
        monitor.started(Messages.getString("AnalyzerPseudoTranslateServiceImpl.0")); //$NON-NLS-1$

        try {
            analyzer.analyze(analyzerConfiguration, documentIterator, provideReaderFinder(), paragraphWriter,
                    notification, statistics);

        }
        catch (UserAbortException e) {
            // A user abort, including one thrown by the callback when the monitor reports an
            // abort, becomes ProcessCancelledException.
            throw new ProcessCancelledException();
        }
        catch (XliffMissingElementException e) {
            throw new XliffFileException(e.getLocalizedMessage(), e);
        }
        catch (RuntimeException e) {
            // Any other unchecked failure is reported with the generic corrupted-file message and
            // is not logged here. Checked exceptions fall to the last handler, which logs them
            // before wrapping.
            throw new XliffFileException(XLIFF_FILE_CORRUPTED_VIEWABLE, e);
        }
        catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new AnalyzerServiceException(
                    Messages.getString("AnalyzerPseudoTranslateServiceImpl.1") + e.getLocalizedMessage(), true); //$NON-NLS-1$
        }

        // An abort seen after analyze returns normally is also reported as cancellation, and
        // finished is then never called.
        if (monitor.isAborted()) {
            throw new ProcessCancelledException();
        }

        monitor.finished();
        Map<String, Throwable> errors = notification.getErrors();
        // These are the errors the callback recorded by document name during the run; an empty map
        // gives an empty report.
        return createServiceReport(errors);
    }

    private void checkConfiguration(PseudoTranslateConfiguration serviceConfiguration)
            throws AnalyzerServiceException {
        // Only null is rejected; an empty document list passes and runs the analyzer with no
        // files.
        if (serviceConfiguration.getDocuments() == null) {
            throw new AnalyzerServiceException("Files should be specified"); //$NON-NLS-1$
        }
        if (serviceConfiguration.getSource() == null || serviceConfiguration.getTarget() == null) {
            throw new AnalyzerServiceException("Source and target locales should be specified"); //$NON-NLS-1$
        }
        if (serviceConfiguration.getMonitor() == null) {
            serviceConfiguration.setMonitor(new DummyProcessMonitor());
        }
    }

    private AnalyzerConfiguration createAnalyzerConfiguration(PseudoTranslateConfiguration serviceConfiguration,
            Configuration configuration, String[] componentIds) {
        AnalyzerConfiguration analyzerConfiguration = new AnalyzerConfiguration();

        analyzerConfiguration.setConfiguration(configuration);
        analyzerConfiguration.setComponents(componentIds);
        analyzerConfiguration.setSourceLocale(serviceConfiguration.getSource());
        analyzerConfiguration.setTargetLocale(serviceConfiguration.getTarget());
        return analyzerConfiguration;
    }

    private String[] createComponents(List<AnalyzerComponent> components, XliffFilesInfo filesInfo) {
        AnalyzerComponent pseudoTranslator = new PseudoTranslatorAnalyzerComponent();
        // The component receives the combined paragraph count of all input documents. The returned
        // id array becomes the component ids of the analyzer configuration.
        pseudoTranslator.setTotalParagraphCount(filesInfo.paragraphCount);

        components.add(pseudoTranslator);
        return new String[] { "pseudotranslator" }; //$NON-NLS-1$
    }

    private List<String> prepareInputFiles(PseudoTranslateConfiguration serviceConfiguration, XliffFilesInfo filesInfo) {
        List<Bilingment> documentList = serviceConfiguration.getDocuments();
        List<String> fileList = new ArrayList<String>(documentList.size());
        // Reset so a reused filesInfo does not accumulate; documents with 120 and 80 paragraphs
        // give 200.
        filesInfo.paragraphCount = 0;
        for (Bilingment document : documentList) {
            filesInfo.paragraphCount += document.getParagraphCount();
            fileList.add(document.getAbsoluteFilePath());
            // Each document is disposed right after its count and path are read, before any
            // analysis starts. The passed Bilingment objects are therefore disposed even when the
            // analysis later fails, and the analyzer works from the paths alone.
            document.dispose();
        }
        return fileList;
    }
}
