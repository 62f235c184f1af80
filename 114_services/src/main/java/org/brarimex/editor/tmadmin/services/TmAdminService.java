package org.brarimex.editor.tmadmin.services;

import java.util.Map;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.tm.services.ETmExportType;
import org.brarimex.editor.tm.services.LocalTmConnectionDescriptor;
import org.brarimex.editor.tm.services.LocalTmSizeCalculator;
import org.brarimex.editor.tm.services.TmConnector;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tmadmin.services.localcache.TmMiscItem;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.tm3.api.BatchProcessResult;
import org.brarimex.tm3.api.Page;
import org.brarimex.tm3.api.ServerInfo;
import org.brarimex.tm3.api.TmConcordanceQuery;
import org.brarimex.tm3.api.TmField;
import org.brarimex.tm3.api.XliffTmSegment;

public interface TmAdminService {
	
	/**
	 * Attribute name shared by callers that read or write the segment id attribute.
	 */
	String ATTRIBUTE_ID = "ID";
	
	TmField DEFAULT_SORT_FIELD = TmField.ID;
	
	/**
	 * Attribute key under which a segment's edit status is kept.
	 */
	String EDIT_STATUS = "editStatus";

	/**
	 * Number of segments, existing in tmConnector
	 * 
	 * @param tmConnector
	 * @return
	 */
	long countSegments(TmConnector tmConnector);

	/**
	 * Create cache of new TM id
	 * 
	 * @param tmId
	 * @throws TmAdminServiceException 
	 */
	void createTmAdminCache(String tmId) throws TmAdminServiceException;
	
	/**
	 * @param scope
	 * @param source
	 * @param target
	 * @param userId
	 * @param creationDateRange
	 * @param modificationDateRange
	 * @param isCaseSensitive
	 * @param isExactSearch
	 * @return
	 */
	TmConcordanceQuery createTmConcordanceQuery(TmAdminSearchScope scope, String source, String target, String userId,
			DateRange creationDateRange, DateRange modificationDateRange, boolean isCaseSensitive, boolean isExactSearch);

	/**
	 * Close files, acquired by {@link #getTmSegments(TmRegistryData, int, int, boolean, TmField)}
	 * 
	 * @param tmConnector
	 */
	void disconnect(TmConnector tmConnector);

	/**
	 * Edit TU
	 * 
	 * @param xliffSegment
	 * @param tmConnector
	 * @param newContent
	 * @param userId
	 * @return
	 * @throws TmAdminServiceException 
	 */
	boolean editTU(XliffTmSegment xliffSegment, TmConnector tmConnector, TranslatableContentBuilder.TranslatableContent newContent, String userId) throws TmAdminServiceException;

	/**
	 * Exports the segments matched by the query in the chosen format; progress is reported through
	 * the monitor.
	 */
	BatchProcessResult exportSearch(TmConnector tmConnector, TmConcordanceQuery query, ETmExportType exportType,
			String targetSegmentStatus, ProcessMonitor processMonitor);
	
	/**
	 * Looks for TU with the given id.
	 * @param connector
	 * @param tuId
	 * @return
	 */
	XliffTmSegment findSegmentById(TmConnector connector, String tuId);
	
	/**
	 * Gets TmConnector for the given TM
	 * @param tmLocation
	 * @param selectedSourceLanguage
	 * @param selectedTargetLanguage
	 * @param processMonitor
	 * @param tmOptionsConfigurationItem
	 * @param localTmConnectionDescriptor
	 * @param editEnabled
	 * @return
	 */
	TmConnector getConnector(String tmLocation, String selectedSourceLanguage, String selectedTargetLanguage,
			ProcessMonitor processMonitor, TmOptionsConfigurationItem tmOptionsConfigurationItem,
			LocalTmConnectionDescriptor localTmConnectionDescriptor, boolean editEnabled);

	/**
	 * Returns one edit status per segment of the given page, read from the cache of that TM.
	 */
	Map<String, String> getEditStatusesForPage(String tmId, Page<XliffTmSegment> segmentsPage);

	LocalTmSizeCalculator getLocalTmSizeCalculator();

	/**
	 * Server details are taken through the connector, so it has to be connected first.
	 */
	ServerInfo getServerInfo(TmConnector tmConnector);

	/**
	 * Builds segment pages
	 * 
	 * @param registryData
	 * @param pageNumber
	 * @param pageSize
	 * @param sortField
	 * @param isAscendingSort
	 * @return
	 * @throws TmAdminServiceException 
	 */
	Page<XliffTmSegment> getTmSegments(TmRegistryData registryData, int pageNumber, int pageSize, boolean isAscendingSort, TmField sortField) throws TmAdminServiceException;

	/**
	 * @param miscItem
	 * @param connectorId
	 * @param attributeName
	 * @param type
	 * @return 
	 */
	TmMiscItem prepareMiscItem(TmMiscItem miscItem, final String connectorId, String attributeName, EditStatusType type);

	/**
	 * Reads the stored edit status of one segment of the given TM.
	 */
	String provideEditStatus(String tmID, String attributeId);

	/**
	 * Retrieves stored segment data, e.g. Edit status
	 * 
	 * @param tmId
	 * @param segmentId
	 * @return
	 */
	TmMiscItem provideStoredMiscItem(String tmId, String segmentId);

	/**
	 * Removes cache of given TM
	 * @param tmId
	 */
	void removeTmAdminCache(String tmId);

	/**
	 * Remove TU
	 * 
	 * @param xliffSegment
	 * @param tmConnector
	 * @param registryData
	 * @param tmId
	 * @param userId
	 * @return
	 * @throws TmAdminServiceException 
	 */
	boolean removeTu(XliffTmSegment xliffSegment, TmConnector tmConnector, TmRegistryData registryData, String tmId, String userId) throws TmAdminServiceException;

	/**
	 * Stores information about segment, that is needed to show it in grid
	 * 
	 * @param tmId
	 * @param segmentId
	 * @param miscItem
	 */
	boolean storeMiscItem(String tmId, String segmentId, TmMiscItem miscItem);

	/**
	 * @param registryData
	 */
	void updateShownSegments(TmRegistryData registryData);
}
