/*
 * Keeps one header record per document id (title, tooltip and document-modified flag) in a map
 * held by the element context, and reports all of them as a "headers" list. Creating or removing a
 * header, and any setter that actually changes a value, calls invalidateState before touching the
 * data. Each effective setter also marks its record as updated, and only updated records get an
 * editorHeader sub-map in createState. postProcessReading then clears those marks, so the next
 * state lists bare doc ids until something changes again. Setters given an unknown doc id return
 * false and change nothing.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.elements.XliffFileHeader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XliffFileHeaderImpl extends ComplexCacheableElement
    implements
      XliffFileHeader {

  /**
   * Per-document data. _headerUpdated is a send mark rather than content: each effective setter
   * raises it, and postProcessReading lowers it.
   */
  private class XliffFileHeaderDataHolder {

    private String _docId;

    private boolean _headerDocumentModified;

    private String _headerTitle;

    private String _headerTooltip;

    private boolean _headerUpdated;

    public String getDocId() {
      return _docId;
    }

    public String getHeaderTitle() {
      return _headerTitle;
    }

    public String getHeaderTooltip() {
      return _headerTooltip;
    }

    public boolean isHeaderDocumentModified() {
      return _headerDocumentModified;
    }

    public boolean isHeaderUpdated() {
      return _headerUpdated;
    }

    public void setDocId(String docId) {
      _docId = docId;
    }

    public void setHeaderDocumentModified(boolean headerDocumentModified) {
      _headerDocumentModified = headerDocumentModified;
    }

    public void setHeaderTitle(String headerTitle) {
      _headerTitle = headerTitle;
    }

    public void setHeaderTooltip(String headerTooltip) {
      _headerTooltip = headerTooltip;
    }

    public void setHeaderUpdated(boolean headerUpdated) {
      _headerUpdated = headerUpdated;
    }
  }

  private class XliffFileHeaderElementContext extends CacheableElementContext {

    /**
     * Keyed by doc id. Because it is a HashMap, the order of the headers list in createState is
     * unspecified.
     */
    private Map<String, XliffFileHeaderDataHolder> _holders =
        new HashMap<String, XliffFileHeaderDataHolder>();

    private boolean createFileHeader(String docId) {

      boolean created = false;

      // A duplicate doc id is a no-op that returns false and keeps the existing record with its
      // title and flags. The computeIfAbsent call therefore always creates a new record.
      if (!_holders.containsKey(docId)) {
        XliffFileHeaderDataHolder holder =
            _holders.computeIfAbsent(docId, k -> new XliffFileHeaderDataHolder());

        holder.setDocId(docId);
        created = true;
      }

      return created;
    }

    private XliffFileHeaderDataHolder getHolder(String docId) {
      return _holders.get(docId);
    }

    private Collection<XliffFileHeaderDataHolder> getHolders() {
      return _holders.values();
    }

    private boolean removeFileHeader(String docId) {

      boolean removed = false;

      if (_holders.containsKey(docId)) {
        _holders.remove(docId);
        removed = true;
      } else
        LOG.warn("XliffFileHeader cannot find header to remove with docId: {}",
            docId);

      return removed;
    }

  }

  private static final Logger LOG =
      LoggerFactory.getLogger(XliffFileHeaderImpl.class);

  protected static final String STATE_DOC_ID = "docId";

  protected static final String STATE_EDITOR_HEADER = "editorHeader";

  protected static final String STATE_HEADER_MODIFIED_DOC = "modifiedDoc";

  protected static final String STATE_HEADER_TITLE = "title";

  protected static final String STATE_HEADER_TOOLTIP = "tooltip";

  protected static final String STATE_HEADERS = "headers";

  @Override
  public boolean createFileHeader(String docId) {
    // The state is invalidated even when the doc id already exists and nothing gets created.
    invalidateState();
    return provideRealContext().createFileHeader(docId);
  }

  public boolean fileHolderExists(String docId) {
    return provideRealContext().getHolder(docId) != null;
  }

  @Override
  public String getElementName() {
    return "xliffFileHeader";
  }

  @Override
  public String getHeaderTitle(String docId) {

    String result = null;

    XliffFileHeaderDataHolder holder = provideRealContext().getHolder(docId);

    if (holder != null) result = holder.getHeaderTitle();

    return result;
  }

  @Override
  public String getHeaderTooltip(String docId) {

    String result = null;

    XliffFileHeaderDataHolder holder = provideRealContext().getHolder(docId);

    if (holder != null) result = holder.getHeaderTooltip();

    return result;
  }

  @Override
  public boolean isHeaderDocumentModified(String docId) {

    boolean result = false;

    XliffFileHeaderDataHolder holder = provideRealContext().getHolder(docId);

    if (holder != null) result = holder.isHeaderDocumentModified();

    return result;
  }

  @Override
  public boolean removeFileHeader(String docId) {
    // As with create, the state is invalidated before it is known whether anything was removed.
    invalidateState();
    return provideRealContext().removeFileHeader(docId);
  }

  @Override
  public boolean setHeaderDocumentModified(String docId, boolean modified) {

    boolean success = false;

    XliffFileHeaderDataHolder holder = provideRealContext().getHolder(docId);

    // Only a real change counts. Passing the flag's current value returns false and leaves the
    // cached state valid.
    if (holder != null && modified != holder.isHeaderDocumentModified()) {

      invalidateState();
      holder.setHeaderDocumentModified(modified);
      holder.setHeaderUpdated(true);
      success = true;
    }

    return success;
  }

  @Override
  public boolean setHeaderTitle(String docId, String title) {

    boolean success = false;

    XliffFileHeaderDataHolder holder = provideRealContext().getHolder(docId);

    // Uses StringUtils.isEquals to compare with the current title. Setting "a.xlf" twice returns
    // true the first time and false the second.
    if (holder != null && !StringUtils.isEquals(title, holder.getHeaderTitle())) {
      invalidateState();
      holder.setHeaderTitle(title);
      holder.setHeaderUpdated(true);
      success = true;
    }

    return success;
  }

  @Override
  public boolean setHeaderTooltip(String docId, String tooltip) {

    boolean success = false;

    XliffFileHeaderDataHolder holder = provideRealContext().getHolder(docId);

    if (holder != null
        && !StringUtils.isEquals(tooltip, holder.getHeaderTooltip())) {
      invalidateState();
      holder.setHeaderTooltip(tooltip);
      holder.setHeaderUpdated(true);
      success = true;
    }

    return success;
  }

  private void headerProcessing(XliffFileHeaderDataHolder holder,
      Map<String, Object> stateMap) {

    // A record that has not been updated since the last read adds nothing here, so its entry
    // carries only the docId.
    if (holder.isHeaderUpdated()) {
      Map<String, Object> headerMap = new HashMap<>();

      headerMap.put(STATE_HEADER_MODIFIED_DOC,
          holder.isHeaderDocumentModified());
      headerMap.put(STATE_HEADER_TITLE, holder.getHeaderTitle());
      headerMap.put(STATE_HEADER_TOOLTIP, holder.getHeaderTooltip());

      stateMap.put(STATE_EDITOR_HEADER, headerMap);
    }
  }

  private XliffFileHeaderElementContext provideRealContext() {
    return provideContext(XliffFileHeaderElementContext.class);
  }

  @Override
  protected CacheableElementContext createNewElementContext() {
    return new XliffFileHeaderElementContext();
  }

  @Override
  protected WuiStateImpl createState() {

    Map<String, Object> stateMap = new HashMap<>();
    Collection<XliffFileHeaderDataHolder> holders =
        provideRealContext().getHolders();
    List<Object> headers = new ArrayList<Object>(holders.size());

    for (XliffFileHeaderDataHolder holder : holders) {
      HashMap<String, Object> header = new HashMap<>();

      // After setHeaderTitle("d1", "T") on a fresh header, this entry becomes {docId: "d1",
      // editorHeader: {modifiedDoc: false, title: "T", tooltip: null}}.
      header.put(STATE_DOC_ID, holder.getDocId());
      headerProcessing(holder, header);

      headers.add(header);
    }

    stateMap.put(STATE_HEADERS, headers);

    return new WuiStateImpl(getElementName(), stateMap);
  }

  @Override
  protected boolean postProcessReading() {
    boolean changed = false;

    Collection<XliffFileHeaderDataHolder> holders =
        provideRealContext().getHolders();

    // Clears every update mark and returns true if at least one was set. Titles and tooltips are
    // kept, so a later change to the tooltip alone resends the title as well.
    for (XliffFileHeaderDataHolder holder : holders) {
      if (holder.isHeaderUpdated()) {
        holder.setHeaderUpdated(false);
        changed = true;
      }
    }

    return changed;
  }
}
