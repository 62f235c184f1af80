/*
 * Runs OfficePdfPreviewAction.longProcess with services built as JDK proxies: the document id
 * resolves to a holder, the holder's xliff id resolves to a source path in the project
 * configuration, the datatype picks a filter that writes the PDF, and the PDF is registered as a
 * file holder whose returned id is put on the preview element. Test fields record what those
 * services saw, and the switches _filterFails and _supportsPdf change what later calls do.
 * officeAction swaps in a state helper that collects the created elements, and leave puts the
 * earlier helper back. InDesignPdfPreviewAction is checked only for its parameter validation.
 */
package org.brarimex.editor.preview.pdf;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.actions.services.ActionServiceHolder;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.bilingment.services.BilingmentOperator;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.context.services.AppResourcesService;
import org.brarimex.editor.context.services.TemporaryResourcesProviderService;
import org.brarimex.editor.download.services.SafeFileReferencesKeeperService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.RestrictiveResourcesService;
import org.brarimex.editor.project.services.RestrictiveServiceResult;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.webserver.services.FileHolder;
import org.brarimex.editor.wui.elements.PdfPreviewElement;
import org.brarimex.editor.wui.helper.StateHelper;
import org.brarimex.editor.wui.services.NonlinearQueue;
import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.wui.services.WuiElementHolder;
import org.brarimex.editor.xliff.commons.services.XliffRegistryService;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.OpenedXliffRegistryService;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.filters3.filtermanager.FilterManagerServiceOSGi;
import org.brarimex.filters3.filterservice.FilterService;
import org.brarimex.filters3.filterservice.FilterServiceException;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The PDF previews: the Office preview renders the source file with the document's translations
 * through its filter and hands the PDF to the browser by a download ticket; the InDesign preview
 * takes requests for open documents only.
 */
class PdfPreviewActionsTest {

    /**
     * Produces a proxied call's result from its arguments and may throw checked exceptions, such
     * as the FilterServiceException thrown by the filter answer.
     */
    private interface Answer {
        Object answer(Object[] args) throws Exception;
    }

    /** An implementation of the interface that answers the named methods and returns defaults else. */
    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, Map<String, Answer> answers) {
        // The answer is chosen by method name only, and the arguments it gets are the raw array of
        // the call.
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> {
            Answer answer = answers.get(method.getName());
            if (answer != null) {
                return answer.answer(args);
            }
            switch (method.getName()) {
            case "equals":
                return proxy == args[0];
            case "hashCode":
                return System.identityHashCode(proxy);
            default:
                Class<?> r = method.getReturnType();
                // A boxed zero or FALSE stands in for primitive returns, because returning null
                // there would make the proxied call throw NullPointerException.
                if (r == boolean.class) {
                    return Boolean.FALSE;
                }
                return r == int.class ? (Object) 0 : r == double.class ? (Object) 0d : r == long.class ? (Object) 0L : null;
            }
        });
    }

    @TempDir
    File _dir;

    /**
     * A separate subdirectory for created temp files, so counting its entries shows whether a
     * failed or skipped render left a file behind.
     */
    private File _previews;

    /**
     * The filter answer reads this field on every supportsPdfPreview call, so changing it part-way
     * through a test affects the next longProcess.
     */
    private boolean _supportsPdf = true;

    private boolean _filterFails;

    /**
     * Boxed, so that null means createPdfPreview was never reached.
     */
    private Boolean _hiddenSegmentsWhileRendering;

    private XliffDocument _xliffDocument;

    /**
     * The FileHolder passed to registerFileHolder; the test resets it to null before a run that
     * should register nothing.
     */
    private FileHolder _registered;

    private String _shownTicket;

    private final List<WuiElement> _states = new ArrayList<>();

    /**
     * Null until officeAction has run; in that case leave has no helper to put back.
     */
    private StateHelper _originalStateHelper;

    @BeforeEach
    void enter() throws Exception {
        UserContext context = new UserContext("c1");
        context.setUsername("anna");
        ContextHolder.setContext(context);
        _previews = new File(_dir, "previews");
        _previews.mkdirs();
        File xliff = new File(_dir, "a.txt.txlf");
        // A minimal XLIFF 1.2 file with one translated unit, so that XliffDocument is built from a
        // real file and its hidden-segment flag can be read afterwards.
        Files.write(xliff.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><xliff version=\"1.2\">"
                + "<file original=\"a.txt\" source-language=\"en-US\" target-language=\"de-DE\" datatype=\"plaintext\">"
                + "<body><trans-unit id=\"1\"><source>Hello</source><target>Hallo</target></trans-unit></body></file></xliff>")
                .getBytes(StandardCharsets.UTF_8));
        _xliffDocument = new XliffDocument(xliff);
    }

    @AfterEach
    void leave() {
        ContextHolder.clearContext();
        if (_originalStateHelper != null) {
            // The earlier helper is put back through an anonymous subclass's initializer, the same
            // way officeAction replaced it.
            new OfficePdfPreviewAction() {
                {
                    setStateHelper(_originalStateHelper);
                }
            };
        }
    }

    private OfficePdfPreviewAction officeAction(String workingSourcePath) {
        // The preview element returned by any getElement call records the argument of
        // setPdfFilePreviewId in _shownTicket.
        ActionServiceHolder services = fake(ActionServiceHolder.class,
                Map.of("getWuiElementHolder", a -> fake(WuiElementHolder.class, Map.of("getElement",
                        b -> fake(PdfPreviewElement.class, Map.of("setPdfFilePreviewId", c -> _shownTicket = (String) c[0]))))));
        // The services are added in an instance initializer, which also captures the current state
        // helper before replacing it with one that only adds each element to _states.
        OfficePdfPreviewAction action = new OfficePdfPreviewAction() {
            {
                addActionServiceHolder(services);
                _originalStateHelper = getStateHelper();
                setStateHelper(new StateHelper() {
                    @Override
                    public void createState(NonlinearQueue queue, WuiElement element) {
                        _states.add(element);
                    }
                });
            }
        };

        XliffFilesProjectConfigurationItem xliffItem = new XliffFilesProjectConfigurationItem();
        // The descriptor ties the returned xliff id to workingSourcePath; with null there is no
        // source path, and the test expects longProcess to fail for it.
        String xliffId = xliffItem.addXliffDocumentDescriptor(
                new XliffDocumentDescriptor("src-1", workingSourcePath, workingSourcePath, "/p/a.txt.txlf", "a.txt.txlf"));
        BlProject blProject = fake(BlProject.class, Map.of("getProjectConfigurationItem", a -> xliffItem));
        Bilingment document = fake(Bilingment.class, Map.of("getDatatype", a -> "plaintext"));
        XliffDocumentHolder holder = fake(XliffDocumentHolder.class, Map.of("getDocument", a -> document,
                "getBlProject", a -> blProject, "getXliffIds", a -> List.of(xliffId)));
        // Only "d1" resolves to the holder; any other id gets null.
        action.addOpenedXliffRegistryService(fake(OpenedXliffRegistryService.class,
                Map.of("getDocumentHolder", a -> "d1".equals(a[0]) ? holder : null)));
        action.addRestrictiveResourcesService(fake(RestrictiveResourcesService.class,
                Map.of("isResourceAvailable", a -> new RestrictiveServiceResult<>(Boolean.FALSE))));
        // unwrapDocument returns the XliffDocument read in enter, so the hidden-segment flag that
        // the action sets and restores is visible to the assertions.
        action.addBilingmentOperator(fake(BilingmentOperator.class, Map.of("unwrapDocument", a -> _xliffDocument)));

        FilterService filter = fake(FilterService.class, Map.of("supportsPdfPreview", a -> _supportsPdf,
                "createPdfPreview", a -> {
                    // The flag is read before the failure check, so it is recorded on the failing
                    // path too; argument 1 is the document and argument 2 the output file.
                    _hiddenSegmentsWhileRendering = ((XliffDocument) a[1]).useHiddenSegments();
                    if (_filterFails) {
                        throw new FilterServiceException("cannot render");
                    }
                    // Only a PDF header is written, which is enough for the content assertion.
                    Files.write(((File) a[2]).toPath(), "%PDF-1.4".getBytes(StandardCharsets.US_ASCII));
                    return null;
                }));
        @SuppressWarnings("unchecked")
        FilterManagerServiceOSGi<FilterService> filters = fake(FilterManagerServiceOSGi.class,
                Map.of("getContentDetectorByDatatype", a -> filter));
        action.addFilterManagerServiceOSGi(filters);

        TemporaryResourcesProviderService temp = fake(TemporaryResourcesProviderService.class,
                Map.of("createTempFile", a -> File.createTempFile((String) a[2], (String) a[3], _previews)));
        action.addAppResourcesService(fake(AppResourcesService.class, Map.of("getTempResourcesProvider", a -> temp)));
        // Records the holder and returns a fixed id, which the test then expects to find on the
        // preview element.
        action.addSafeFileReferencesKeeperService(fake(SafeFileReferencesKeeperService.class, Map.of("registerFileHolder", a -> {
            _registered = (FileHolder) a[0];
            return "ticket-1";
        })));
        return action;
    }

    private static ProgressActionData request(String docId) {
        // The request carries only a doc id, and its process monitor answers every call with a
        // default.
        OfficePdfPreviewParameter parameter = new OfficePdfPreviewParameter();
        parameter.setDocId(docId);
        ProgressActionData data = new ProgressActionData(null, null) {
        };
        data.setActionParam(parameter);
        data.setMonitor(fake(ProcessMonitor.class, Map.of()));
        return data;
    }

    @Test
    void theOfficePreviewRendersTheTranslatedSourceAndHandsThePdfOverByTicket() throws Exception {
        File source = new File(_dir, "a.txt");
        Files.write(source.toPath(), "Hello".getBytes(StandardCharsets.UTF_8));

        OfficePdfPreviewAction noSource = officeAction(null);
        // An empty parameter fails checkParameter; an unknown id fails in longProcess; a known
        // document with no source path fails as well.
        assertThrows(ActionServiceException.class, () -> noSource.checkParameter(new OfficePdfPreviewParameter()));
        assertThrows(ActionServiceException.class, () -> noSource.longProcess(request("unknown")));
        assertThrows(ActionServiceException.class, () -> noSource.longProcess(request("d1")));

        OfficePdfPreviewAction action = officeAction(source.getPath());
        action.longProcess(request("d1"));
        File pdf = _registered.getFile();
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.US_ASCII));
        // The registered holder is marked for deletion after use, so the PDF is not kept once it
        // has been handed over.
        assertTrue(_registered.isDeleteFileAfterUse());
        assertEquals("ticket-1", _shownTicket);
        // One run has created exactly one state.
        assertEquals(1, _states.size());
        // hidden segments are rendered too, and the document's own setting comes back afterwards
        assertSame(Boolean.TRUE, _hiddenSegmentsWhileRendering);
        assertFalse(_xliffDocument.useHiddenSegments());

        // a failing filter leaves no preview file behind
        _filterFails = true;
        _registered = null;
        // The failure surfaces with the action's ERROR_CREATING_PREVIEW_VIEWABLE message and
        // registers no holder.
        ActionServiceException failure = assertThrows(ActionServiceException.class, () -> action.longProcess(request("d1")));
        assertEquals(OfficePdfPreviewAction.ERROR_CREATING_PREVIEW_VIEWABLE, failure.getMessage());
        assertNull(_registered);
        // The one entry is the PDF from the successful run, so the failed run's temp file is gone.
        assertEquals(1, _previews.list().length);
        // The flag is false again even though rendering threw.
        assertFalse(_xliffDocument.useHiddenSegments());

        // a format without PDF preview ends quietly, without a file or a state
        _supportsPdf = false;
        // The filter proxy reads _supportsPdf on this call, so the same action instance now takes
        // the unsupported path.
        action.longProcess(request("d1"));
        assertEquals(1, _previews.list().length);
        // Both counts stay at 1.
        assertEquals(1, _states.size());
    }

    @Test
    void theInDesignPreviewTakesRequestsForOpenDocumentsOnly() {
        // A registry with no answers returns null for every lookup, so any doc id counts as not
        // open.
        XliffRegistryService registry = fake(XliffRegistryService.class, Map.of());
        InDesignPdfPreviewAction action = new InDesignPdfPreviewAction() {
            {
                addXliffRegistryService(registry);
            }
        };
        InDesignPdfPreviewParameter parameter = new InDesignPdfPreviewParameter();
        ActionServiceException noId = assertThrows(ActionServiceException.class, () -> action.checkParameter(parameter));
        // No id at all fails with DOC_ID_SHOULD_BE_SET; an id that the registry does not resolve
        // fails with BAD_DOC_ID.
        assertEquals(InDesignPdfPreviewAction.DOC_ID_SHOULD_BE_SET, noId.getMessage());
        parameter.setDocId("closed");
        ActionServiceException closed = assertThrows(ActionServiceException.class, () -> action.checkParameter(parameter));
        assertEquals(InDesignPdfPreviewAction.BAD_DOC_ID, closed.getMessage());
    }
}
