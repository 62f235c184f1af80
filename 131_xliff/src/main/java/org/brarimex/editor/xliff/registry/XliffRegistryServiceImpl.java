/*
 * Tracks open bilingual documents for the current user context. registerDocument stores each file
 * of a document under a fresh id and builds a holder with leverage support, a command manager
 * context, translation statistics and a temporary-data exception handler. It then indexes the id
 * by each file path, and unregisterDocument removes the entries from all three maps. The maps live
 * in an XliffRegistryContextData stored in the context's TemporaryContext, so each user context
 * sees only its own documents. The command manager executor and exception handler creator are
 * bound through the add/remove methods and must be present before registerDocument is called.
 */
package org.brarimex.editor.xliff.registry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.TemporaryContext;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.xliff.command.CommandManagerContext;
import org.brarimex.editor.xliff.command.CommandManagerExecutor;
import org.brarimex.editor.xliff.commons.services.TranslationStatisticsUpdaterImpl;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.commons.services.XliffRegistryException;
import org.brarimex.editor.xliff.commons.services.XliffRegistryService;
import org.brarimex.editor.xliff.services.XliffTemporaryDataExceptionHandlerCreator;
import org.brarimex.tm3.leveragesupport.LeverageSupport;
import org.brarimex.tm3.leveragesupport.LeverageSupportImpl;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XliffRegistryServiceImpl
 implements XliffRegistryService
{
    private static final Logger LOG = LoggerFactory
            .getLogger(XliffRegistryServiceImpl.class);

    private CommandManagerExecutor _commandManagerExecutor;

    private XliffTemporaryDataExceptionHandlerCreator _xliffTemporaryDataExceptionHandlerCreator;

    /**
     * Path lookups wrap the string in FileNameString, the key type of the maps; null or empty
     * input throws IllegalArgumentException, and an unknown path returns null.
     */
    public Bilingment getBilingment(String filePath)
    {
        if (StringUtils.isEmpty(filePath))
        {
            throw new IllegalArgumentException("filePath is null or empty");
        }
        return getBilingmentMap().get(new FileNameString(filePath));
    }

    public String getDocId(String xliffFilePath)
    {
        if (StringUtils.isEmpty(xliffFilePath))
        {
            throw new IllegalArgumentException(
                    "xliffFilePath is null or empty");
        }
        return getDocIdMap().get(new FileNameString(xliffFilePath));
    }

    public List<String> getDocIds()
    {
        // Returns a copy of the ids, so callers can iterate while documents are registered or
        // removed.
        return new ArrayList<String>(getXliffMap().keySet());
    }

    public XliffDocumentHolderExtended getDocument(String docId)
    {
        if (StringUtils.isEmpty(docId))
        {
            throw new IllegalArgumentException("docId is null or empty");
        }

        return getXliffMap().get(docId);
    }

    public boolean isRegistered(String xliffDocumentPath)
    {
        if (StringUtils.isEmpty(xliffDocumentPath))
        {
            throw new IllegalArgumentException(
                    "xliffDocumentPath is null or empty");
        }
        return isRegisteredInternal(new FileNameString(xliffDocumentPath));
    }

    /**
     * For a document whose getDocuments returns files a and b, both paths are checked and stored
     * in the bilingment map, and one id, say x, is drawn. The holder is stored under x, and
     * finally a and b both map to x. Because the path-to-id entries are written last, isRegistered
     * stays false for these paths until registration completes.
     */
    public String registerDocument(Bilingment document)
            throws XliffRegistryException
    {
        if (document == null)
        {
            throw new IllegalArgumentException("document not specified");
        }
        List<Bilingment> documents = document.getDocuments();
        List<FileNameString> paths = new ArrayList<FileNameString>(documents
                .size());

        for (Bilingment doc : documents)
        {
            FileNameString filePath = new FileNameString(
                    doc.getAbsoluteFilePath());
            // Throws XliffRegistryException when the path already belongs to a registered
            // document.
            validatePath(filePath);
            paths.add(filePath);
            getBilingmentMap().put(filePath, doc);
        }

        String documentId = getContextData().getUniqueIdGenerator().getNextId();

        LeverageSupport leverageSupport = new LeverageSupportImpl(document
                .getSourceLocale(), document.getTargetLocale());
        XliffDocumentHolderExtended container = new XliffDocumentHolderExtended(
                document, documentId, leverageSupport,
                createCommandManagerContext());

        // Statistics are initialised from the whole document before the holder becomes reachable
        // through the registry.
        TranslationStatisticsUpdaterImpl statisticsUpdater = new TranslationStatisticsUpdaterImpl();
        statisticsUpdater.initializeTranslationStatistics(document);
        container.setTranslationStatisticsUpdater(statisticsUpdater);

        container.setTemporaryDataExceptionHandler(
                getXliffTemporaryDataExceptionHandlerCreator().create());

        getXliffMap().put(documentId, container);

        for (FileNameString path : paths)
        {
            getDocIdMap().put(path, documentId);
        }

        return documentId;
    }

    public void unregisterDocument(String docId)
            throws XliffRegistryException
    {
        if (StringUtils.isEmpty(docId))
        {
            throw new IllegalArgumentException("docId is null or empty");
        }
        // An unknown id is logged instead of thrown, so closing the same document twice does not
        // fail.
        if (getXliffMap().containsKey(docId))
        {
            removeFromRegistry(docId);
        }
        else
        {
            LOG.error("docId {} is not registred", docId);
        }

    }

    private CommandManagerContext createCommandManagerContext()
    {
        return getCommandManagerExecutor().createContext();
    }

    private Map<FileNameString, Bilingment> getBilingmentMap()
    {
        return getContextData().getBilingmentMap();
    }

    private synchronized CommandManagerExecutor getCommandManagerExecutor()
    {
        return _commandManagerExecutor;
    }

    /**
     * Fetches this service's data from the current user's TemporaryContext, keyed by this class.
     * If there is no entry, or the entry is of another type, a new empty XliffRegistryContextData
     * is stored and returned. Every map accessor goes through here, so each call looks the context
     * up again.
     */
    private XliffRegistryContextData getContextData()
    {
        UserContext context = ContextHolder.getContext();
        TemporaryContext tc = context.getTemporaryContext();
        Object item = tc.getItem(XliffRegistryServiceImpl.class);
        XliffRegistryContextData data = null;
        if (item instanceof XliffRegistryContextData)
        {
            data = (XliffRegistryContextData) item;
        }
        else
        {
            data = new XliffRegistryContextData();
            tc.setItem(XliffRegistryServiceImpl.class, data);
        }
        return data;
    }

    private Map<FileNameString, String> getDocIdMap()
    {
        return getContextData().getDocIdMap();
    }

    private Map<String, XliffDocumentHolderExtended> getXliffMap()
    {
        return getContextData().getXliffMap();
    }

    private synchronized XliffTemporaryDataExceptionHandlerCreator getXliffTemporaryDataExceptionHandlerCreator()
    {
        return _xliffTemporaryDataExceptionHandlerCreator;
    }

    private boolean isRegisteredInternal(FileNameString xliffDocumentPath)
    {
        return getDocIdMap().containsKey(xliffDocumentPath);
    }

    /**
     * Removes by the stored root document rather than by path, so each of its files is dropped
     * from both path maps; unregisterDocument has already checked that the id exists, so get does
     * not return null here.
     */
    private void removeFromRegistry(String docId)
    {
        Bilingment document = getXliffMap().get(docId).getDocument();
        getXliffMap().remove(docId);
        for (Bilingment doc : document.getDocuments())
        {
            FileNameString path = new FileNameString(doc.getAbsoluteFilePath());
            getDocIdMap().remove(path);
            getBilingmentMap().remove(path);
        }
    }

    private synchronized void setCommandManagerExecutor(
            CommandManagerExecutor commandManagerExecutor)
    {
        _commandManagerExecutor = commandManagerExecutor;
    }

    private synchronized void setXliffTemporaryDataExceptionHandlerCreator(
            XliffTemporaryDataExceptionHandlerCreator xliffTemporaryDataExceptionHandlerCreator)
    {
        _xliffTemporaryDataExceptionHandlerCreator = xliffTemporaryDataExceptionHandlerCreator;
    }

    private void validatePath(FileNameString filePath)
    {
        if (isRegisteredInternal(filePath))
        {
            throw new XliffRegistryException(String.format(
                    "Document %s already registred", filePath));
        }
    }

    protected void addCommandManagerExecutor(CommandManagerExecutor service)
    {
        setCommandManagerExecutor(service);
    }

    protected void
            addXliffTemporaryDataExceptionHandlerCreator(
                    XliffTemporaryDataExceptionHandlerCreator service)
    {
        setXliffTemporaryDataExceptionHandlerCreator(service);
    }

    /**
     * Unbinds only when the departing executor is the bound one; otherwise a newer binding is
     * kept.
     */
    protected void removeCommandManagerExecutor(CommandManagerExecutor service)
    {
        if (service.equals(getCommandManagerExecutor()))
        {
            setCommandManagerExecutor(null);
        }
    }

    protected void
            removeXliffTemporaryDataExceptionHandlerCreator(
                    XliffTemporaryDataExceptionHandlerCreator service)
    {
        if (service.equals(getXliffTemporaryDataExceptionHandlerCreator()))
        {
            setXliffTemporaryDataExceptionHandlerCreator(null);
        }
    }
}
