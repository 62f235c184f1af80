/*
 * Declares the editor's main glossary operations: creating descriptors for each connection kind,
 * adding, updating and removing glossaries on a project item, connecting, searching, term editing,
 * highlighting, and import and export. Connecting yields a GlossaryRepositoryHolder inside a
 * GlossaryServiceResult. That holder feeds provideCachedRepository, whose
 * CachedGlossaryRepositoriesProvider is then passed to searchSegmentBatch; it also feeds the
 * search overload that takes a GlossarySearchConfiguration. Methods returning
 * GlossaryServiceResult carry per-glossary errors in that result, and several also declare
 * GlossaryServiceException.
 */
package org.brarimex.editor.glossary.services;

import java.util.List;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.glossary.descriptors.GlGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.HttpGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.LocalGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.WfaGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.services.highlight.HighlightingResult;
import org.brarimex.editor.glossary.services.importexport.GlossaryExportImportProcessResult;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.api.QueryMatchLocation;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.TmParseException;
import org.brarimex.tm3.api.glossary.SegmentTermHit;
import org.brarimex.tm3.api.glossary.Term;

public interface GlossaryService {

  public void addGlossary(
      GlossaryProjectConfigurationItem item,
      GlossaryConnectionDescriptor descriptor);

  /**
   * The term calls (this one, provideTerm, removeTerm and update) all take a session id together
   * with the project item, and address terms by id strings.
   */
  public void addTerm(
      String sessionId,
      GlossaryProjectConfigurationItem item,
      String glId,
      String termId,
      String translationId)
      throws GlossaryServiceException;

  public GlossaryConnector createConnector(GlossaryConnectionDescriptor descriptor);

  /**
   * Each create...Descriptor factory takes a name, the source and target locales, a read-only flag
   * and a default flag. The Gl factory adds a guid, the HTTP and Wfa factories a URL, the HTTP one
   * also isGlossmanWidget, and the local one a display name.
   */
  public GlGlossaryConnectionDescriptor createGlGlossaryDescriptor(
      String guid,
      String name,
      Locale sourceLocale,
      Locale targetLocale,
      boolean readOnly,
      boolean defaultDescriptor);

  public HttpGlossaryConnectionDescriptor createHttpGlossaryDescriptor(
      String url,
      String name,
      Locale sourceLocale,
      Locale targetLocale,
      boolean readOnly,
      boolean isGlossmanWidget,
      boolean defaultDescriptor);

  /**
   * Takes and returns a local descriptor, unlike the factory below that builds one from plain
   * values.
   */
  public LocalGlossaryConnectionDescriptor createLocalGlossary(LocalGlossaryConnectionDescriptor local);

  public LocalGlossaryConnectionDescriptor createLocalGlossaryDescriptor(
      String name,
      String displayName,
      Locale sourceLocale,
      Locale targetLocale,
      boolean readOnly,
      boolean defaultDescriptor);

  public WfaGlossaryConnectionDescriptor createWfaGlossaryDescriptor(
      String url,
      String name,
      Locale sourceLocale,
      Locale targetLocale,
      boolean readOnly,
      boolean defaultDescriptor);

  public void disconnectAllGlossaries(GlossaryProjectConfigurationItem item)
      throws GlossaryServiceException;

  /**
   * Progress goes to the monitor and the outcome comes back in the process result. This call
   * declares no checked exception, while importGlossary declares GlossaryServiceException.
   */
  public GlossaryExportImportProcessResult exportGlossary(
      GlossaryConnector connector,
      String path,
      GlossaryExportType exportType,
      Locale sourceLocale,
      Locale targetLocale,
      ProcessMonitor processMonitor,
      boolean cancel);

  public GlossaryConnectorProcessor getGlossaryConnectorProcessor();

  /**
   * The connect overloads take either a project item or an explicit descriptor list, and the
   * batch-client variants below take the same inputs. isBatchClientSupported tests a list of
   * ConnectionInfo, such as the list GlossaryProjectConfigurationItem.provideConnectionInfos
   * returns.
   */
  public GlossaryServiceResult<GlossaryRepositoryHolder> glossaryConnect(
      GlossaryProjectConfigurationItem item,
      ProcessMonitor processMonitor)
      throws GlossaryServiceException;

  public GlossaryServiceResult<GlossaryRepositoryHolder> glossaryConnect(
      List<GlossaryConnectionDescriptor> descriptors,
      ProcessMonitor processMonitor)
      throws GlossaryServiceException;

  public GlossaryServiceResult<GlossaryRepositoryHolder> glossaryConnectWithBatchClient(
      GlossaryProjectConfigurationItem item,
      ProcessMonitor processMonitor)
      throws GlossaryServiceException;

  public GlossaryServiceResult<GlossaryRepositoryHolder> glossaryConnectWithBatchClient(
      List<GlossaryConnectionDescriptor> descriptors,
      ProcessMonitor processMonitor)
      throws GlossaryServiceException;

  /**
   * Takes the fuzzy and ignore-case flags as separate arguments in addition to the options item,
   * which also holds them.
   */
  public HighlightingResult highlighTermsInSegment(
      String segmentId,
      String segmentText,
      List<SegmentTermHit> hits,
      boolean fuzzyMatchingEnabled,
      boolean ignoreCaseTermHighlights,
      GlossaryOptionsConfigurationItem item)
      throws IllegalArgumentException, TmParseException;

  public GlossaryExportImportProcessResult importGlossary(
      GlossaryConnector connector,
      String path,
      GlossaryImportType importType,
      TermImportPolicy termPolicy,
      boolean define,
      ProcessMonitor processMonitor)
      throws GlossaryServiceException;

  public boolean isBatchClientSupported(List<ConnectionInfo> connInfos);

  public boolean isGlossaryReconnectNeeded(
      GlossaryConnectionDescriptor oldDesc,
      GlossaryConnectionDescriptor newDesc);

  public GlossaryConnectionDescriptor openDescriptor(
      GlossaryConnectionDescriptor descriptor,
      boolean readonly,
      ProcessMonitor processMonitor)
      throws GlossaryServiceException;

  /**
   * Declares TmException rather than GlossaryServiceException.
   */
  public CachedGlossaryRepositoriesProvider provideCachedRepository(
      GlossaryRepositoryHolder repositoryHolder,
      GlossaryProjectConfigurationItem item)
      throws TmException;

  public Term provideTerm(
      String sessionId,
      GlossaryProjectConfigurationItem item,
      String termId);

  public void removeGlossary(GlossaryProjectConfigurationItem item, String glossaryId);

  public boolean removeTerm(
      String sessionId,
      GlossaryProjectConfigurationItem item,
      String termId);

  public GlossaryConnectionDescriptor replicateDescriptor(GlossaryConnectionDescriptor descriptor);

  /**
   * There are three search overloads. One takes free text with a match location and locales, one
   * takes a single XliffSegment, and one takes a segment id searched through a repository holder
   * with a GlossarySearchConfiguration. Only the XliffSegment overload declares
   * GlossaryServiceException.
   */
  public GlossaryServiceResult<List<Term>> search(
      GlossaryProjectConfigurationItem item,
      GlossaryOptionsConfigurationItem optionsConfigurationItem,
      String searchText,
      QueryMatchLocation matchLocation,
      Locale sourceLocale,
      Locale targetLocale);

  public GlossaryServiceResult<List<SegmentTermHit>> search(
      GlossaryProjectConfigurationItem projectItem,
      GlossaryOptionsConfigurationItem optionsItem,
      XliffSegment segment)
      throws GlossaryServiceException;

  public GlossaryServiceResult<List<SegmentTermHit>> search(
      GlossaryRepositoryHolder repositoryHolder,
      GlossarySearchConfiguration searchConfiguration,
      String segId,
      Locale sourceLocale,
      Locale targetLocale);

  /**
   * Searches a list of segments against the cached provider obtained from provideCachedRepository,
   * returning a list of XliffSegmentTermHitsHolder.
   */
  public GlossaryServiceResult<List<XliffSegmentTermHitsHolder>> searchSegmentBatch(
      GlossaryProjectConfigurationItem projectItem,
      GlossaryOptionsConfigurationItem optionsItem,
      List<XliffSegment> segments,
      CachedGlossaryRepositoriesProvider cachedRepository);

  /**
   * Returns the updated Term; the glossary id, value and translation are passed as strings.
   */
  public Term update(
      String sessionId,
      GlossaryProjectConfigurationItem item,
      String termId,
      String glIdInTerm,
      String valueInTerm,
      String translationInTerm)
      throws GlossaryServiceException;

  /**
   * Receives the previous glossary id separately from the replacement descriptor.
   */
  public void updateGlossary(
      GlossaryProjectConfigurationItem item,
      String oldGlossaryId,
      GlossaryConnectionDescriptor descriptor);
}
