/*
 * Exposes the opened-document view of the XLIFF registry by forwarding each call to the bound
 * XliffRegistryService. The service is bound and unbound through addXliffRegistryService and
 * removeXliffRegistryService. It is read and written through synchronized accessors, so a binding
 * made on one thread is visible to callers on another.
 */
package org.brarimex.editor.xliff.registry;

import java.util.List;

import org.brarimex.editor.xliff.commons.services.XliffRegistryService;
import org.brarimex.editor.xliff.services.OpenedXliffRegistryService;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;

public class OpenedXliffRegistryServiceImpl
        implements
        OpenedXliffRegistryService
{

    private XliffRegistryService _xliffRegistryService;

    @Override
    public void closeDoc(String docId)
    {
        getXliffRegistryService().unregisterDocument(docId);
    }

    @Override
    public String getDocId(String xliffFilePath)
    {
        return getXliffRegistryService().getDocId(xliffFilePath);
    }

    @Override
    public XliffDocumentHolder getDocumentHolder(String docId)
    {
        return getXliffRegistryService().getDocument(docId);
    }

    @Override
    public List<String> getOpenedDocIds()
    {
        return getXliffRegistryService().getDocIds();
    }

    @Override
    public boolean isOpened(String xliffFilePath)
    {
        return getXliffRegistryService().isRegistered(xliffFilePath);
    }

    private synchronized XliffRegistryService getXliffRegistryService()
    {
        return _xliffRegistryService;
    }

    private synchronized void setXliffRegistryService(
            XliffRegistryService service)
    {
        _xliffRegistryService = service;

    }

    protected void addXliffRegistryService(XliffRegistryService service)
    {
        setXliffRegistryService(service);

    }

    /**
     * Clears the binding only when the departing service equals the bound one, so removing a stale
     * instance after a newer one was added keeps the newer service. While nothing is bound, the
     * getter returns null and each delegating method throws a NullPointerException.
     */
    protected void removeXliffRegistryService(XliffRegistryService service)
    {
        if (service.equals(getXliffRegistryService()))
        {
            setXliffRegistryService(null);
        }

    }
}
