/*
 * Stores segments as variable-length records in one memory-mapped content file, and finds them
 * through a second memory-mapped position file whose 80-byte header is followed by one int per
 * segment giving that segment's byte offset in the content file. Each write appends a record at
 * the content write offset. Update, split and merge then only repoint position entries, so
 * replaced records stay behind unreferenced until doCleanup copies the live records back together.
 * Header values live in a PositionIndexHeader object and are written to the position map only when
 * a clean index is created and on close. Most public methods call checkInitialization, so
 * initializeClean must succeed first. Queries decode only the fields named in a bit mask, filter
 * ordinals in place, optionally sort them, and add an inverse ordinal table.
 */
package org.brarimex.editor.index.impl;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.brarimex.editor.index.services.IndexFilter;
import org.brarimex.editor.index.services.IndexResult;
import org.brarimex.editor.index.services.IndexSorter;
import org.brarimex.editor.index.services.PlainIndex;
import org.brarimex.editor.index.services.PlainIndexException;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.index.services.SegmentElementSearchResult;
import org.brarimex.editor.index.services.SegmentElementsFilter;
import org.brarimex.editor.index.services.SegmentField;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfig;
import org.brarimex.editor.index.services.SegmentFiltersProjectConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Instances hold state: reads and writes alike move the shared position of the mapped buffers, and
 * the header object is the live source of the segment count and both write offsets.
 */
public class PlainIndexImpl implements PlainIndex {

    /**
     * All 32 bits are set, so readSegmentContent decodes every field when given this mask.
     */
    private static final int FLAG_ALL_FIELDS = -1;

    private static final Logger LOG = LoggerFactory.getLogger(PlainIndexImpl.class);

    protected static final String CANNOT_MERGE_LAST_SEGMENT = "Cannot merge last segment";

    protected static final String CONFIG_ITEM_IS_NEEDED_FOR_FILTER = "configItem is needed for filter: ";

    /**
     * Written into the header at byte 4 when a clean index is created.
     */
    public static final int INDEX_VERSION = 40960;

    protected static final String SEGMENT_NOT_ADDED = "Segment with index %d was not added";

    private FileChannel _contentChannel;

    /**
     * Replaced by a new mapping in increaseContentBufferSize and doCleanup, so code that may
     * trigger those must fetch it again rather than keep an old reference.
     */
    private MappedByteBuffer _contentIndex;

    /**
     * When false, writeContent stores zero user attributes whatever the content holds, so they
     * read back as an empty array.
     */
    private final boolean _enableUserAttributeFilter;

    private String[] _indexFilePaths;

    /**
     * Set only at the end of a successful initializeClean and cleared at the end of a close in
     * which nothing failed.
     */
    private boolean _initialized;

    private FileChannel _positionChannel;

    /**
     * Segment count and write offsets are read and changed here, and reach the file only through
     * writePositionIndexHeader.
     */
    private PositionIndexHeader _positionHeader;

    /**
     * Layout is an 80-byte header, then one int content offset per segment (see
     * calculatePositionOffset).
     */
    private MappedByteBuffer _positionIndex;

    private RandomAccessFile _rafContent;

    private RandomAccessFile _rafPosition;

    /**
     * Leaves the instance uninitialized; initializeClean must be called before the other methods.
     */
    public PlainIndexImpl(boolean enableUserAttrFilter) {
        setInitialized(false);
        _enableUserAttributeFilter = enableUserAttrFilter;
    }

    /**
     * Appends the record, growing the content mapping if needed but never compacting, then appends
     * its offset to the position table. The returned index is the previous segment count, e.g. 0
     * for the first add.
     */
    @Override
    public int add(SegmentContent content) throws PlainIndexException {
        checkInitialization();
        checkContent(content);

        int contentPosition = writeContent(content, false);

        return addPosition(contentPosition);
    }

    /**
     * Compacts the content file to the bytes of the live records, dropping records orphaned by
     * update, split and merge. When remapping succeeds the new capacity equals the used size, so
     * getContentFreeSpace is 0 until the next write grows the mapping.
     */
    public void cleanup() {
        checkInitialization();
        doCleanup(false, 0);
    }

    public void close() throws PlainIndexException {
        checkInitialization();

        long time1 = 0;
        if (LOG.isDebugEnabled()) {
            time1 = System.currentTimeMillis();
        }

        // The header is written before the forces so that the final segment count and write
        // offsets are flushed together with the data.
        writePositionIndexHeader();
        getContentIndex().force();
        getPositionIndex().force();

        PlainIndexException channelsException = null;
        PlainIndexException rafException = null;

        // Every close is attempted even if an earlier one failed; failures are logged and
        // remembered rather than thrown at once.
        try {
            try {
                this.getContentChannel().close();
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
                channelsException = new PlainIndexException("Error closing channels");
            }

            try {
                this.getPositionChannel().close();
            } catch (Exception e) {
                LOG.error(e.getMessage(), e);
                channelsException = new PlainIndexException("Error closing channels");
            }
        } finally {
            try {
                if (getRafContent() != null) {
                    getRafContent().close();
                }
            } catch (IOException e) {
                LOG.error(e.getMessage(), e);
                rafException = new PlainIndexException("Error closing raf files");
            }

            try {
                if (getRafPosition() != null) {
                    getRafPosition().close();
                }
            } catch (IOException e) {
                LOG.error(e.getMessage(), e);
                rafException = new PlainIndexException("Error closing raf files");
            }
        }

        // Both mappings are dropped before any remembered failure is thrown.
        this.setPositionIndex(null);
        this.setContentIndex(null);

        // A file close failure is thrown in preference to a channel close failure; in either case
        // setInitialized(false) below is not reached.
        if (rafException != null) {
            throw rafException;
        }
        if (channelsException != null) {
            throw channelsException;
        }

        if (LOG.isDebugEnabled()) {
            long time2 = System.currentTimeMillis();
            LOG.debug("Closing time {}ms", time2 - time1);
        }

        this.setInitialized(false);

    }

    /**
     * Decodes every field of the segment; indexes at or past the segment count are rejected.
     */
    @Override
    public SegmentContent get(int index) throws PlainIndexException {
        checkInitialization();

        if (index >= getPositionHeader().getSegmentCount()) {
            throw new PlainIndexException("Bad index: " + index);
        }

        return readSegmentContent(index, FLAG_ALL_FIELDS);
    }

    /**
     * Counts only the bytes between the content write offset and the end of the mapping; bytes of
     * orphaned records below that offset are not included. E.g. capacity 4096 with write offset
     * 1000 gives 3096.
     */
    public int getContentFreeSpace() throws PlainIndexException {
        checkInitialization();

        return getContentIndex().capacity() - getPositionHeader().getNextWritableContent();
    }

    @Override
    public String[] getIndexFilePaths() {
        return _indexFilePaths;
    }

    /**
     * Reads the version from the in-memory header, which initializeClean sets to INDEX_VERSION.
     */
    public int getIndexVersion() throws PlainIndexException {
        checkInitialization();

        return getPositionHeader().getIndexVersion();
    }

    @Override
    public int getSegmentCount() throws PlainIndexException {
        checkInitialization();

        return this.getPositionHeader().getSegmentCount();
    }

    /**
     * Hands the filter a reader that decodes only the fields the filter declares; unlike the other
     * query methods, this one does not call checkInitialization.
     */
    @Override
    public <T extends SegmentElementSearchResult> T getSegmentElements(SegmentElementsFilter<T> elementsFilter,
            IndexResult prefiltered) {

        // Bit mask of the required fields, built once and captured by the reader lambda.
        int filterRequiredFields = createFlaggedInt(elementsFilter.getRequiredFields());

        return elementsFilter.filter(prefiltered, index -> readSegmentContent(index, filterRequiredFields));

    }

    /**
     * Single-filter query over all segments. It collects the ordinals that pass, optionally sorts
     * them, then adds the inverse table; with a null filter every segment passes in ordinal order.
     */
    @Override
    public IndexResult getSegments(IndexFilter filter, IndexSorter sorter) {

        checkInitialization();

        int segmentCount = getPositionHeader().getSegmentCount();
        int[] segments = new int[segmentCount];
        IndexResult result = new IndexResult();
        result.segments = segments;
        result.segmentCount = segmentCount;
        // doFiltering overwrites this fresh array in place, so its length stays segmentCount while
        // result.segmentCount may shrink.
        doFiltering(filter, result);

        if (sorter != null) {
            doSorting(sorter, result);
        }

        provideInvertedIds(result, segmentCount);

        return result;
    }

    /**
     * Multi-filter query that can narrow an earlier result. It starts from all segments or from a
     * trimmed copy of prefiltered, so the caller's IndexResult is not altered.
     */
    @Override
    public IndexResult getSegments(List<IndexFilter> filters, IndexSorter sorter, IndexResult prefiltered,
            SegmentFiltersProjectConfigurationItem configItem, SegmentFiltersProjectConfig filterConfig)
            throws PlainIndexException {

        checkInitialization();
        // Fails before any record is read if a filter needs a config item and none is given; a
        // null filter list skips the check.
        checkConfigItem(filters, configItem);

        IndexResult result;
        if (prefiltered == null) {
            // create new
            result = createEmptyResult();
        } else {
            // copy
            result = copy(prefiltered);
        }

        // no filters - no changes

        doCascadedFiltering(filters, configItem, result, filterConfig);

        if (sorter != null) {
            doSorting(sorter, result);
        }

        // The inverse table spans every segment in the index, not just the prefiltered ones, since
        // its slots are indexed by segment ordinal.
        int segmentCount = getSegmentCount();
        provideInvertedIds(result, segmentCount);

        return result;
    }

    /**
     * Maps both files read-write at sizes CapacityCalculator derives from the expected segment
     * count, which extends files that are shorter. It then writes an empty header; since counts
     * and write offsets start at zero, any earlier content in the files is treated as free space.
     */
    public void initializeClean(RandomAccessFile rafContent, RandomAccessFile rafPosition, int segmentCount) {

        if (isInitialized()) {
            throw new PlainIndexException("Already initialized");
        }

        if (rafContent == null || rafPosition == null) {
            throw new PlainIndexException("Null parameter(s)");
        }

        long time1 = 0;

        if (LOG.isDebugEnabled()) {
            time1 = System.currentTimeMillis();
        }

        try {
            FileChannel positionChannel = rafPosition.getChannel();
            FileChannel contentChannel = rafContent.getChannel();

            // Both mappings start at byte 0, so header and records sit at fixed absolute offsets
            // in the files.
            MappedByteBuffer mapPosition =
                    positionChannel.map(FileChannel.MapMode.READ_WRITE, 0,
                            CapacityCalculator.initialPositionSize(segmentCount));
            MappedByteBuffer mapContent = contentChannel.map(FileChannel.MapMode.READ_WRITE, 0,
                    CapacityCalculator.initialContentSize(segmentCount));

            // load asks the operating system to bring the mapped pages into memory up front.
            mapPosition.load();
            mapContent.load();

            // The position map must be set before createPositionHeader, which writes into it.
            this.setPositionIndex(mapPosition);
            this.setContentIndex(mapContent);

            // write default header
            createPositionHeader();
            this.setPositionChannel(positionChannel);
            this.setContentChannel(contentChannel);
            this.setRafContent(rafContent);
            this.setRafPosition(rafPosition);

        } catch (IOException e) {
            throw new PlainIndexException("Error initializing", e);
        }

        if (LOG.isDebugEnabled()) {
            long time2 = System.currentTimeMillis();
            LOG.debug("Initialization(clean) time {} ms", time2 - time1);
            LOG.debug("Initialized indexes size position/content {}/{}", getPositionIndex().capacity(),
                    getContentIndex().capacity());
        }

        // Reached only when both mappings succeeded; on IOException the instance stays
        // uninitialized.
        setInitialized(true);
    }

    /**
     * Replaces segments index and index+1 with one merged segment. Shifting the later entries down
     * by one drops the old entry at index+1, then update repoints index to the merged record. E.g.
     * with 5 segments and index 2, entries 3 and 4 move to slots 2 and 3, the count becomes 4, and
     * slot 2 gets the new record.
     */
    @Override
    public void merge(int index, SegmentContent mergedSegmentContent) throws PlainIndexException {
        checkInitialization();
        checkIndex(index);

        int segmentCount = getPositionHeader().getSegmentCount();

        // The last segment has no successor to merge with.
        int segmentCountAfterMerge = segmentCount - 1;
        if (index == segmentCountAfterMerge) {
            throw new PlainIndexException(CANNOT_MERGE_LAST_SEGMENT);
        }

        for (int i = index + 1; i < segmentCount; i++) {
            updatePosition(i - 1, readPosition(i));
        }
        getPositionHeader().setSegmentCount(segmentCountAfterMerge);
        // The position write offset moves back to just after the last remaining entry, e.g. (20 +
        // 4) * 4 = 96 for 4 segments.
        getPositionHeader().setNextWritablePosition(calculatePositionOffset(segmentCountAfterMerge));

        update(index, mergedSegmentContent);
    }

    public void setIndexFilePaths(String[] indexFilePaths) {
        _indexFilePaths = indexFilePaths;
    }

    /**
     * Turns segment index into two segments at index and index+1, moving every later segment up by
     * one. E.g. with 4 segments and index 1, a placeholder entry raises the count to 5, slots 3, 2
     * and 1 are copied to 4, 3 and 2, then slots 1 and 2 get the two new records.
     */
    @Override
    public void split(int index, SegmentContent segmentContent1, SegmentContent segmentContent2)
            throws PlainIndexException {
        checkInitialization();
        checkIndex(index);

        // The -1 offset is a placeholder; the shift loop starts at the new last slot and
        // overwrites it before anything reads it, and when index was the last segment,
        // update(index + 1) does.
        addPosition(-1);

        int segmentCount = getPositionHeader().getSegmentCount();

        for (int i = segmentCount - 1; i > index; i--) {
            updatePosition(i, readPosition(i - 1));
        }
        update(index, segmentContent1);
        update(index + 1, segmentContent2);
    }

    /**
     * Writes the new record at the end of the content file and repoints the entry, leaving the old
     * record behind unreferenced. Because allowCleanup is true, growth here compacts the file
     * first.
     */
    @Override
    public void update(int index, SegmentContent content) throws PlainIndexException {
        checkInitialization();
        checkContent(content);
        checkIndex(index);
        int writtenPosition = writeContent(content, true);
        updatePosition(index, writtenPosition);
    }

    /**
     * Appends one position entry after the current last segment and returns the new segment's
     * index. The mapping grows first when 4 or fewer bytes remain past the recorded position write
     * offset.
     */
    private int addPosition(int contentPosition) {
        int index = getPositionHeader().getSegmentCount();
        if (getPositionIndex().capacity() - getPositionHeader().getNextWritablePosition() <= 4) {

            increasePositionBufferSize();
        }
        // The slot comes from the index, not the write offset: index 0 is written at byte 80 and
        // leaves the buffer at 84, which becomes the new write offset.
        getPositionIndex().position(calculatePositionOffset(index));
        getPositionIndex().putInt(contentPosition);
        getPositionHeader().setSegmentCount(index + 1);
        getPositionHeader().setNextWritablePosition(getPositionIndex().position());
        return index;
    }

    /**
     * E.g. index 3 maps to byte (20 + 3) * 4 = 92.
     */
    private int calculatePositionOffset(int index) {
        // positions start after the header, which takes the first 80 bytes (20 ints)
        return (20 + index) * 4;
    }

    /**
     * Gives the record size in bytes as laid out by writeContent, adding 4 bytes plus the byte
     * length for each attribute. E.g. 2 source bytes, 3 target bytes and one 4-byte attribute give
     * 2 + 3 + 20 + 4 + 4 = 33.
     */
    private int calculateSegmentSize(int sourceBytesSize, int targetBytesSize, int[] userAttributes) {
        int result = sourceBytesSize + targetBytesSize;
        // first 3 ints for source/target/attributes + 2 extra ints = 20
        result += 20;

        if (null != userAttributes) {

            for (int i = 0; i < userAttributes.length; i++) {
                result += userAttributes[i] + 4;
            }
        }

        return result;
    }

    private void checkConfigItem(List<IndexFilter> filters, SegmentFiltersProjectConfigurationItem configItem) {
        if (configItem == null && filters != null) {
            for (IndexFilter filter : filters) {
                if (filter.isConfigItemNeeded()) {
                    throw new PlainIndexException(CONFIG_ITEM_IS_NEEDED_FOR_FILTER + filter.getClass().getName());
                }
            }
        }
    }

    /**
     * User attributes may be null; only the content object and its source and target are required.
     */
    private void checkContent(SegmentContent content) throws PlainIndexException {
        if (content == null || content.getSource() == null || content.getTarget() == null) {
            throw new PlainIndexException("Null parameter(s)");
        }
    }

    /**
     * Rejects indexes at or past the current segment count with the SEGMENT_NOT_ADDED message.
     */
    private void checkIndex(int index) throws PlainIndexException {
        if (index >= getPositionHeader().getSegmentCount()) {
            throw new PlainIndexException(String.format(SEGMENT_NOT_ADDED, index));
        }

    }

    private void checkInitialization() throws PlainIndexException {
        if (!this.isInitialized()) {
            throw new PlainIndexException("Index is not initialized, call initialize() first.");
        }
    }

    /**
     * Unboxes the first segmentCount entries into a new int array of exactly that length.
     */
    private int[] convertToInt(Integer[] segments, int segmentCount) {
        int[] intArray = new int[segmentCount];

        // copy to proper array
        for (int i = 0; i < segmentCount; i++) {
            intArray[i] = segments[i];
        }

        return intArray;
    }

    /**
     * Boxing is needed because Arrays.sort accepts a Comparator only for object arrays; entries
     * beyond segmentCount are left out.
     */
    private Integer[] convertToInteger(int[] segments, int segmentCount) {
        Integer[] integerArray = new Integer[segmentCount];

        // copy to proper array
        for (int i = 0; i < segmentCount; i++) {
            integerArray[i] = segments[i];
        }

        return integerArray;
    }

    /**
     * Because the copy is trimmed to segmentCount, in-place filtering and sorting never touch the
     * caller's array.
     */
    private IndexResult copy(IndexResult prefiltered) {

        IndexResult result = new IndexResult();
        // create proper array size of exact count
        result.segmentCount = prefiltered.segmentCount;
        result.segments = Arrays.copyOf(prefiltered.segments, prefiltered.segmentCount);
        return result;
    }

    /**
     * An identity list from 0 to count - 1 means every segment is still a candidate.
     */
    private IndexResult createEmptyResult() {
        IndexResult result = new IndexResult();
        int segmentCount = getPositionHeader().getSegmentCount();
        int[] segments = new int[segmentCount];
        // start as all
        for (int i = 0; i < segmentCount; i++) {
            segments[i] = i;
        }
        result.segments = segments;
        result.segmentCount = segmentCount;
        return result;
    }

    /**
     * Builds the union of the fields required by all filters as a bit mask, one bit per field
     * order ordinal. E.g. fields with ordinals 0 and 2 give 0b101 = 5; a field named by several
     * filters just sets the same bit again.
     */
    private int createFlaggedInt(List<IndexFilter> filters) {

        int flag = 0;
        for (IndexFilter f : filters) {
            SegmentField[] fields = f.getRequiredFields();
            for (int i = 0; i < fields.length; i++) {
                flag |= 1 << fields[i].getOrderOrdinal();
            }
        }

        return flag;

    }

    /**
     * Same mask for a single field list; an empty array gives 0, so no field is decoded.
     */
    private int createFlaggedInt(SegmentField[] fields) {

        int flag = 0;
        for (int i = 0; i < fields.length; i++) {
            flag |= 1 << fields[i].getOrderOrdinal();
        }

        return flag;

    }

    /**
     * Every count and offset starts at zero, and the header is immediately written into the
     * position map.
     */
    private void createPositionHeader() {
        PositionIndexHeader header = new PositionIndexHeader();
        header.setIndexVersion(INDEX_VERSION);
        header.setSegmentCount(0);
        header.setNextWritableContent(0);
        header.setNextWritablePosition(0);
        this.setPositionHeader(header);
        this.writePositionIndexHeader();
    }

    // optional filters = OR, mandatory filters = AND values
    private void doCascadedFiltering(List<IndexFilter> filters, SegmentFiltersProjectConfigurationItem configItem,
            IndexResult data, SegmentFiltersProjectConfig filterConfig) {

        int filterIndex = 0;
        List<IndexFilter> mandatoryFilters = null;
        List<IndexFilter> optionalFilters = null;

        // The two lists stay null when filters is null; they are only read inside the loop branch,
        // which also requires filters to be non-null.
        if (filters != null) {
            mandatoryFilters = new ArrayList<>(filters.size());
            optionalFilters = new ArrayList<>(filters.size());
            // split to 2 lists
            splitFilters(filters, mandatoryFilters, optionalFilters);
        }

        for (int i = 0; i < data.segmentCount; i++) {

            boolean pass = true;
            // Without filters every candidate passes and no record is read.
            if (filters != null && !filters.isEmpty()) {
                int filterRequiredFields = createFlaggedInt(filters);

                // Candidates are the ordinals held in data.segments, which may be a narrowed
                // prefiltered list.
                SegmentContent segmentContent = readSegmentContent(data.segments[i], filterRequiredFields);
                // empty list shall always pass as true
                if (!optionalFilters.isEmpty()) {
                    // Optional filters are ORed with short-circuiting, so once one passes the rest
                    // are not called; an empty optional list leaves pass true.
                    pass = false;
                    for (IndexFilter fo : optionalFilters) {
                        pass = pass || fo.filter(segmentContent, configItem, filterConfig);
                    }
                }

                // Mandatory filters are ANDed onto the optional outcome, also short-circuiting. A
                // segment must pass at least one optional filter, when there are any, and every
                // mandatory one.
                for (IndexFilter fm : mandatoryFilters) {
                    pass = pass && fm.filter(segmentContent, configItem, filterConfig);
                }
            }

            if (pass) {
                // store current ordinal in new array position
                // there is enough space to never exceeded initial array size;
                data.segments[filterIndex] = data.segments[i];
                filterIndex++;
            }
        }

        // Entries at and after filterIndex are stale leftovers; segmentCount marks the valid
        // prefix.
        data.segmentCount = filterIndex;
    }

    /**
     * Compacts the content file. Each referenced record is copied in segment order into a heap
     * buffer, the file is remapped to the used size (enlarged by CapacityCalculator when
     * requested), and the records are written back from offset 0 with each entry repointed.
     * Records no entry references are not copied and so disappear.
     */
    private void doCleanup(boolean increaseCapacity, int minimalIncrease) throws PlainIndexException {
        // Referenced records all lie below the content write offset, so a heap buffer as large as
        // the current capacity always holds them.
        ByteBuffer tempBuffer = ByteBuffer.allocate(getContentIndex().capacity());

        for (int i = 0; i < getPositionHeader().getSegmentCount(); i++) {
            MappedByteBuffer contentBuffer = this.positionateContentBuffer(i);
            tempBuffer.put(getSegmentByteContent(contentBuffer));
        }
        // The old mapping is flushed before it is replaced.
        this.getContentIndex().force();

        try {
            // The heap buffer's used bytes are the compacted size, e.g. 3 live records of 33 bytes
            // give 99.
            int capacity = tempBuffer.position();
            if (increaseCapacity) {
                capacity = CapacityCalculator.increaseContent(capacity, minimalIncrease);
            }
            MappedByteBuffer map = this.getContentChannel().map(FileChannel.MapMode.READ_WRITE, 0, capacity);
            map.load();
            this.setContentIndex(map);
            if (LOG.isDebugEnabled()) {
                LOG.debug("Content cleanup, pre-cleanup size:{} post-cleanup size{}", tempBuffer.capacity(), capacity);

            }
        } catch (IOException e) {
            // On a mapping failure the old mapping stays in use, and the records are still written
            // back into it from offset 0.
            LOG.error(e.getMessage(), e);
            // no propagation
        }
        // Both buffers are read and written from the start; each getSegmentByteContent call
        // advances tempBuffer by one record, so records come back in the order they were copied.
        this.getContentIndex().rewind();
        tempBuffer.rewind();

        for (int i = 0; i < getPositionHeader().getSegmentCount(); i++) {
            int position = getContentIndex().position();
            getContentIndex().put(this.getSegmentByteContent(tempBuffer));
            updatePosition(i, position);
        }
        // The new content write offset is the end of the compacted data, so later appends follow
        // the last live record.
        getPositionHeader().setNextWritableContent(this.getContentIndex().position());

    }

    // save only filtered - writing over original referenced array - no additional
    // memory allocation
    private void doFiltering(IndexFilter filter, IndexResult data) throws PlainIndexException {

        int filterIndex = 0;

        // reset on each start of filter list
        int filterRequiredFields = FLAG_ALL_FIELDS;
        // Only the fields the filter declares are decoded; without a filter no record is read.
        if (filter != null) {
            filterRequiredFields = createFlaggedInt(filter.getRequiredFields());
        }

        // The loop index itself is the segment ordinal, since this query always starts from all
        // segments.
        for (int i = 0; i < data.segmentCount; i++) {

            // The filter gets a null config item and an empty project config.
            if (filter == null
                    || filter.filter(readSegmentContent(i, filterRequiredFields), null, new SegmentFiltersProjectConfig())) {
                // store current ordinal in new array position
                // there is enough space to never exceeded initial array size;
                data.segments[filterIndex] = i;
                filterIndex++;
            }
        }

        data.segmentCount = filterIndex;
    }

    // sorting digital id's using correct desired comparator
    // temporary arrays are same as original result set = up to doubling total
    // amount of memory
    private void doSorting(IndexSorter sorter, IndexResult result) {

        // Two-slot cache: slot 0 holds the last first argument read from the file, slot 1 the last
        // second argument, so a segment that appears in consecutive comparisons is not decoded
        // again.
        final int[] intCache = new int[] { -1, -1 };
        final SegmentContent[] segmentCache = new SegmentContent[2];

        int sorterRequiredFields = createFlaggedInt(sorter.getRequiredFields());

        Integer[] integerSegments = this.convertToInteger(result.segments, result.segmentCount);

        final int integerArrayLength = integerSegments.length;

        // Sorts the boxed ordinals by comparing their decoded content with the sorter; reads use
        // only the fields the sorter declares.
        Arrays.sort(integerSegments, 0, integerArrayLength, (seg1, seg2) -> {

            final int i1 = seg1;
            final int i2 = seg2;

            SegmentContent segment1;
            SegmentContent segment2;
            boolean cacheFirst = false;
            // Either slot can serve either argument.
            if (intCache[0] == i1) {
                segment1 = segmentCache[0];
            } else if (intCache[1] == i1) {
                segment1 = segmentCache[1];
            } else {
                segment1 = readSegmentContent(i1, sorterRequiredFields);
                cacheFirst = true;
            }

            if (intCache[1] == i2) {
                segment2 = segmentCache[1];
            } else if (intCache[0] == i2) {
                segment2 = segmentCache[0];
            } else {
                segment2 = readSegmentContent(i2, sorterRequiredFields);
                intCache[1] = i2;
                segmentCache[1] = segment2;
            }

            // Slot 0 is refreshed only when the first argument had to be read from the file.
            if (cacheFirst) {
                intCache[0] = i1;
                segmentCache[0] = segment1;
            }
            return sorter.compare(segment1, segment2);
        });

        // result.segments is replaced by an array of length segmentCount, which drops any stale
        // tail entries.
        result.segments = this.convertToInt(integerSegments, integerArrayLength);

    }

    private FileChannel getContentChannel() {
        return _contentChannel;
    }

    private MappedByteBuffer getContentIndex() {
        return _contentIndex;
    }

    private FileChannel getPositionChannel() {
        return _positionChannel;
    }

    private PositionIndexHeader getPositionHeader() {
        return _positionHeader;
    }

    private MappedByteBuffer getPositionIndex() {
        return _positionIndex;
    }

    private RandomAccessFile getRafContent() {
        return _rafContent;
    }

    private RandomAccessFile getRafPosition() {
        return _rafPosition;
    }

    /**
     * Returns the raw bytes of the record at the buffer's current position and leaves the position
     * just past it. It first walks the record to learn its attribute lengths, then resets to the
     * mark and copies calculateSegmentSize bytes at once. It works on both the mapped buffer and
     * doCleanup's heap buffer; the gets into throwaway arrays only advance the position.
     */
    private byte[] getSegmentByteContent(ByteBuffer contentBuffer) throws PlainIndexException {

        contentBuffer.mark();

        int sourceLength = contentBuffer.getInt();
        int targetLength = contentBuffer.getInt();

        int userAttributesSize = contentBuffer.getInt();
        // convert to byte array
        // source
        contentBuffer.get(new byte[sourceLength]);
        // target
        contentBuffer.get(new byte[targetLength]);
        // user attributes
        int userAttr[] = new int[userAttributesSize];
        // Each attribute is a length int followed by that many bytes; only the length is kept, for
        // the size calculation.
        for (int i = 0; i < userAttributesSize; i++) {

            userAttr[i] = contentBuffer.getInt();
            contentBuffer.get(new byte[userAttr[i]]);
        }

        contentBuffer.reset();

        // E.g. for the 33-byte record in calculateSegmentSize's example, exactly 33 bytes are
        // copied, ending before the next record.
        byte[] content = new byte[calculateSegmentSize(sourceLength, targetLength, userAttr)];
        contentBuffer.get(content);

        return content;
    }

    /**
     * Remaps the content file at the capacity CapacityCalculator derives from the current capacity
     * and the needed size, flushing the old mapping first. The new buffer starts at position 0,
     * which is fine because writeContent sets the position right after.
     */
    private void increaseContentBufferSize(int minimalIncrease) {
        int capacity = CapacityCalculator.increaseContent(getContentIndex().capacity(), minimalIncrease);
        long time1 = 0;
        if (LOG.isDebugEnabled()) {
            time1 = System.currentTimeMillis();
        }
        try {
            this.getContentIndex().force();
            MappedByteBuffer map = this.getContentChannel().map(FileChannel.MapMode.READ_WRITE, 0, capacity);
            map.load();
            this.setContentIndex(map);

        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
            throw new PlainIndexException("Error increasing content buffer size");
        }
        if (LOG.isDebugEnabled()) {
            long time2 = System.currentTimeMillis();
            LOG.debug("Increasing time {}ms", time2 - time1);
            LOG.debug("Increased content buffer size: {}", capacity);
        }
    }

    /**
     * Same remapping for the position file; addPosition positions the new buffer itself, so its
     * starting position does not matter.
     */
    private void increasePositionBufferSize() {
        int capacity = CapacityCalculator.increasePosition(getPositionIndex().capacity());
        try {
            this.getPositionIndex().force();
            MappedByteBuffer map = this.getPositionChannel().map(FileChannel.MapMode.READ_WRITE, 0, capacity);
            map.load();
            this.setPositionIndex(map);
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
            throw new PlainIndexException("Error increasing position buffer size");
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("Increased position buffer size: {}", capacity);
        }

    }

    private boolean isEnableUserAttributeFilter() {
        return _enableUserAttributeFilter;
    }

    private boolean isInitialized() {
        return this._initialized;
    }

    /**
     * Moves the shared content buffer to the segment's stored offset, so the next relative read
     * starts at that record.
     */
    private MappedByteBuffer positionateContentBuffer(int index) {
        int position = this.readPosition(index);
        MappedByteBuffer contentBuffer = this.getContentIndex();
        contentBuffer.position(position);
        return contentBuffer;
    }

    /**
     * Builds a table indexed by segment ordinal that holds each segment's rank in the result, or
     * -1 where absent. E.g. segments [4, 1] out of 5 give [-1, 1, -1, -1, 0].
     */
    private void provideInvertedIds(IndexResult indexResult, int totalSegCount) {

        int[] inverted = new int[totalSegCount];
        Arrays.fill(inverted, -1);

        for (int i = 0; i < indexResult.segmentCount; i++) {
            int documentOrdinal = indexResult.segments[i];
            inverted[documentOrdinal] = i;
        }
        indexResult.inverted = inverted;
    }

    /**
     * Absolute read, so the position map's buffer position is left unchanged.
     */
    private int readPosition(int index) {
        return getPositionIndex().getInt(calculatePositionOffset(index));
    }

    // read all content fields based on requested fields / at the end read
    // combined ints
    private SegmentContent readSegmentContent(int index, int requiredFields) throws PlainIndexException {

        // Every part of the record is read in order even when not requested, because the two
        // combined ints come after the variable-length texts and attributes. A field whose bit is
        // clear in requiredFields is not set on the returned content.
        SegmentContent content = new SegmentContent();

        MappedByteBuffer contentBuffer = this.positionateContentBuffer(index);

        int sourceLength = contentBuffer.getInt();
        int targetLength = contentBuffer.getInt();
        int userAttributesSize = contentBuffer.getInt();

        // convert to byte array
        // source
        byte[] sourceBytes = new byte[sourceLength];
        contentBuffer.get(sourceBytes);

        // A field is decoded only when the bit at its order ordinal is set.
        if ((requiredFields & (1 << SegmentField.SOURCE.getOrderOrdinal())) != 0) {
            content.setSource(new String(sourceBytes, StandardCharsets.UTF_8));
        }

        // target
        byte[] targetBytes = new byte[targetLength];
        contentBuffer.get(targetBytes);

        if ((requiredFields & (1 << SegmentField.TARGET.getOrderOrdinal())) != 0) {
            content.setTarget(new String(targetBytes, StandardCharsets.UTF_8));
        }
        // user attributes
        String[] userAttributes = new String[userAttributesSize];
        for (int i = 0; i < userAttributesSize; i++) {
            int userAttributesLength = contentBuffer.getInt();
            byte[] userAttrBytes = new byte[userAttributesLength];
            contentBuffer.get(userAttrBytes);
            userAttributes[i] = (new String(userAttrBytes, StandardCharsets.UTF_8));
        }

        // Attribute strings are decoded whether or not they are requested, but attached only when
        // their bit is set.
        if ((requiredFields & (1 << SegmentField.CUSTOM_ATTRIBUTES.getOrderOrdinal())) != 0) {
            content.setUserAttributes(userAttributes);
        }

        // combined int1
        int combinedInt1 = contentBuffer.getInt();

        // Unpacks the status values that writeContent packed with CombinedInt1.codeInt.
        if ((requiredFields & (1 << SegmentField.COMBINED_INT_1.getOrderOrdinal())) != 0) {
            CombinedInt1 decodedInt1 = CombinedInt1.decodeInt(combinedInt1);
            content.setNotesCount(decodedInt1.getNotesCount());
            content.setScore(decodedInt1.getScore());
            content.setEditStatus(decodedInt1.getEditStatus());
            content.setTargetStateQualifier(decodedInt1.getTargetStateQualifier());
            content.setTranscheckError(decodedInt1.isTranscheckError());
            content.setUnconfirmed(decodedInt1.isUnconfirmed());
            content.setEditedSource(decodedInt1.isEditedSource());
            content.setSegmentWithRevisions(decodedInt1.isSegmentWithRevisions());
            content.setRepetition(decodedInt1.isRepetition());
            content.setCommited(decodedInt1.isCommited());
            content.setReviewCommented(decodedInt1.isReviewCommented());
            content.setReviewGraded(decodedInt1.isReviewGraded());
            content.setDuplicate(decodedInt1.isDuplicate());
            content.setRevisionInCurrentProcess(decodedInt1.isRevisionInCurrentProcess());
            content.setTargetModifiedInCurrentProcess(decodedInt1.isTargetInCurrentProcess());
            content.setMandatoryCommentsAndRatings(decodedInt1.isMandatoryCommentsAndRatings());
        }

        // combined int2

        int combinedInt2 = contentBuffer.getInt();
        // Unpacks the values that writeContent packed with CombinedInt2.codeInt.
        if ((requiredFields & (1 << SegmentField.COMBINED_INT_2.getOrderOrdinal())) != 0) {
            CombinedInt2 decodedInt2 = CombinedInt2.decodeInt(combinedInt2);

            content.setTargetTagsCount(decodedInt2.getTargetTagsCount());
            content.setTargetState(decodedInt2.getTargetState());
            content.setSegmentSplited(decodedInt2.isSegmentSplited());
            content.setSegmentMerged(decodedInt2.isSegmentMerged());
            content.setSegmentMergedAcrossParagraph(decodedInt2.isSegmentMergetAcrossParagraph());
            content.setLocked(decodedInt2.isLocked());
            content.setSourceTagsCount(decodedInt2.getSourceTagsCount());
            content.setReplacement(decodedInt2.isTargetReplacement());
            content.setFirstDuplicate(decodedInt2.isFirstDuplicate());
            content.setExtypeSheetname(decodedInt2.isExtypeSheetname());
            content.setFindReplaceHighlighted(decodedInt2.isFindReplaceHighlight());
        }

        return content;
    }

    private void setContentChannel(FileChannel contentChannel) {
        this._contentChannel = contentChannel;
    }

    private void setContentIndex(MappedByteBuffer contentBuffer) {
        this._contentIndex = contentBuffer;
    }

    private void setInitialized(boolean initialized) {
        this._initialized = initialized;
    }

    private void setPositionChannel(FileChannel positionChannel) {
        this._positionChannel = positionChannel;
    }

    private void setPositionHeader(PositionIndexHeader positionIndexHeader) {
        this._positionHeader = positionIndexHeader;
    }

    private void setPositionIndex(MappedByteBuffer intBuffer) {
        this._positionIndex = intBuffer;
    }

    private void setRafContent(RandomAccessFile rafContent) {
        this._rafContent = rafContent;
    }

    private void setRafPosition(RandomAccessFile rafPosition) {
        this._rafPosition = rafPosition;
    }

    /**
     * Partitions filters by isMandatory, keeping the input order within each list.
     */
    private void splitFilters(List<IndexFilter> filters, List<IndexFilter> mandatoryFilters,
            List<IndexFilter> optionalFilters) {

        for (IndexFilter f : filters) {
            if (f.isMandatory()) {
                mandatoryFilters.add(f);
            } else {
                optionalFilters.add(f);
            }
        }
    }

    /**
     * Absolute put, so the position map's buffer position is left unchanged.
     */
    private void updatePosition(int index, int writtenPosition) {
        getPositionIndex().putInt(calculatePositionOffset(index), writtenPosition);
    }

    /**
     * Serialises content as one record at the content write offset and returns that offset.
     * Layout: source length, target length and attribute count, then source bytes, target bytes,
     * each attribute's byte length and bytes, and the two combined ints. Texts are UTF-8, so all
     * lengths are byte counts, not character counts.
     */
    private int writeContent(SegmentContent content, boolean allowCleanup) throws PlainIndexException {

        MappedByteBuffer contentBuffer = this.getContentIndex();

        byte[] sourceBytes = content.getSource().getBytes(StandardCharsets.UTF_8);
        byte[] targetBytes = content.getTarget().getBytes(StandardCharsets.UTF_8);

        // Attributes are stored only when the user attribute filter is enabled; otherwise the
        // count is 0 and the attribute write loop runs zero times.
        int userAttributesSize = 0;
        if (isEnableUserAttributeFilter() && content.getUserAttributes() != null) {
            userAttributesSize = content.getUserAttributes().length;
        }
        // byte lengths of the user attributes
        int[] userAttributes = new int[userAttributesSize];

        for (int i = 0; i < userAttributesSize; i++) {
            String userAttr = content.getUserAttributes()[i];
            userAttributes[i] = userAttr.getBytes(StandardCharsets.UTF_8).length;
        }

        // Packs the status values into one int per object; readSegmentContent reverses this with
        // the matching decodeInt.
        CombinedInt1 combinedInt1 = new CombinedInt1();
        combinedInt1.setScore(content.getScore());
        combinedInt1.setEditStatus(content.getEditStatus());
        combinedInt1.setTargetStateQualifier(content.getTargetStateQualifier());
        combinedInt1.setNotesCount(content.getNotesCount());
        combinedInt1.setTranscheckError(content.isTranscheckError());
        combinedInt1.setUnconfirmed(content.isUnconfirmed());
        combinedInt1.setEditedSource(content.isEditedSource());
        combinedInt1.setSegmentWithRevisions(content.isSegmentWithRevisions());
        combinedInt1.setRepetition(content.isRepetition());
        combinedInt1.setCommited(content.isCommited());
        combinedInt1.setReviewCommented(content.isReviewCommented());
        combinedInt1.setMandatoryCommentsAndRatings(content.isMandatoryCommentsAndRatings());
        combinedInt1.setReviewGraded(content.isReviewGraded());
        combinedInt1.setDuplicate(content.isDuplicate());
        combinedInt1.setRevisionInCurrentProcess(content.isRevisionInCurrentProcess());
        combinedInt1.setTargetInCurrentProcess(content.isTargetModifiedInCurrentProcess());

        CombinedInt2 combinedInt2 = new CombinedInt2();
        combinedInt2.setTargetTagsCount(content.getTargetTagsCount());
        combinedInt2.setSegmentSplited(content.isSegmentSplited());
        combinedInt2.setSegmentMerged(content.isSegmentMerged());
        combinedInt2.setSegmentMergedAcrossParagraph(content.isSegmentMergedAcrossParagraph());
        combinedInt2.setTargetState(content.getTargetState());
        combinedInt2.setLocked(content.isLocked());
        combinedInt2.setSourceTagsCount(content.getSourceTagsCount());
        combinedInt2.setTargetReplacement(content.isReplacement());
        combinedInt2.setFirstDuplicate(content.isFirstDuplicate());
        combinedInt2.setFindReplaceHighlight(content.isFindReplaceHighlighted());
        combinedInt2.setExtypeSheetname(content.isExtypeSheetname());
        // check buffer free capacity
        int segmentSize = calculateSegmentSize(sourceBytes.length, targetBytes.length, userAttributes);
        int contentPosition = getPositionHeader().getNextWritableContent();

        // Grows when free space is at most the record size, so at least one byte stays free after
        // the write. Updates compact and enlarge in one step, which moves the write offset to the
        // end of the compacted data; adds only enlarge.
        if (contentBuffer.capacity() - contentPosition <= segmentSize) {
            if (allowCleanup) {
                this.doCleanup(true, segmentSize);
                contentPosition = getPositionHeader().getNextWritableContent();
            } else {
                increaseContentBufferSize(segmentSize);
            }
            // The old reference points at the replaced mapping and must be refreshed.
            contentBuffer = this.getContentIndex();
        }

        // Absolute start of the record; the puts below are relative and advance from here.
        contentBuffer.position(contentPosition);

        // first 3 record lengths
        contentBuffer.putInt(sourceBytes.length);
        contentBuffer.putInt(targetBytes.length);
        contentBuffer.putInt(userAttributes.length);
        // source bytes
        contentBuffer.put(sourceBytes);

        // target bytes
        contentBuffer.put(targetBytes);

        for (int i = 0; i < userAttributes.length; i++) {
            contentBuffer.putInt(userAttributes[i]);
            // attribute bytes
            contentBuffer.put(content.getUserAttributes()[i].getBytes(StandardCharsets.UTF_8));
        }

        int int1 = combinedInt1.codeInt();
        int int2 = combinedInt2.codeInt();

        contentBuffer.putInt(int1);
        contentBuffer.putInt(int2);

        // getContentIndex is the same buffer as contentBuffer here, so this stores the offset just
        // past the new record.
        getPositionHeader().setNextWritableContent(this.getContentIndex().position());

        return contentPosition;
    }

    /**
     * Writes the header values at fixed byte offsets 4, 16, 32 and 36; no other header bytes are
     * written here.
     */
    private void writePositionIndexHeader() {
        PositionIndexHeader header = getPositionHeader();
        getPositionIndex().putInt(4, header.getIndexVersion());
        getPositionIndex().putInt(16, header.getSegmentCount());
        getPositionIndex().putInt(32, header.getNextWritablePosition());
        getPositionIndex().putInt(36, header.getNextWritableContent());

    }

}
