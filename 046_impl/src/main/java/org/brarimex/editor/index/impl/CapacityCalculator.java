package org.brarimex.editor.index.impl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers that size the content and position index files, both when they are created and
 * when they grow. All sizes are in bytes.
 */
public class CapacityCalculator {

  private static final int BIG_INDEX_FILL_RATIO = 20;
  /**
   * 1 MiB threshold: below it a file doubles when grown, at or above it a file grows by a fifth.
   * The same threshold also picks the fill ratio in shouldIncreaseOnOpen.
   */
  private static final int CONTENT_INDEX_DOUBLING_SIZE_LIMIT = 1024 * 1024;
  /**
   * Integers reserved per segment in a new content file. 30 * 4 bytes gives 120 bytes per segment.
   */
  private static final int CONTENT_POSITION_RATIO = 30;
  private static final int INITIAL_CONTENT_INDEX_SIZE = 64 * 1024;
  private static final int INITIAL_POSITION_INDEX_SIZE = 1024;
  private static final Logger LOG = LoggerFactory.getLogger(CapacityCalculator.class);
  private static final int SMALL_INDEX_FILL_RATIO = 10;

  protected static final int INTEGER_SIZE = 4;

  /*
   * private method to avoid instantiation
   */
  private CapacityCalculator() {
    // Throwing here also stops instantiation through reflection.
    throw new IllegalStateException("Utility class");
  }

  /**
   * Calculate the increased capacity of the index content file. A file of 1M or
   * more grows by 20%, a smaller file doubles; the increase is never less than
   * minimalIncrease.
   */
  public static int increaseContent(int currentCapacity, int minimalIncrease) {
    int delta = 0;
    if (currentCapacity >= CONTENT_INDEX_DOUBLING_SIZE_LIMIT) {
      // for files larger than 1M, increase their capasity with
      // 20%
      delta = currentCapacity / 5;
    } else {
      // for smaller files, double their capacity
      delta = currentCapacity;
    }
    // A single large insert can need more than the proportional step, so the caller's requirement
    // takes priority.
    if (delta < minimalIncrease) {
      LOG.debug("Calculated delta {} is less than minimal increase {}",
                delta,
                minimalIncrease);
      // should be enough for the insert operation in progress
      delta = minimalIncrease;
    }
    currentCapacity += delta;
    return currentCapacity;
  }

  /**
   * Calculate the increased capacity of the index positions file. A file of 1M
   * or more grows by 20%, a smaller file doubles.
   */
  public static int increasePosition(int currentCapacity) {
    // increase to the same size as the increase of content file
    int delta = 0;
    if (currentCapacity >= CONTENT_INDEX_DOUBLING_SIZE_LIMIT) {
      // Uses the same growth rule as increaseContent, but with no minimum, so a capacity of 0
      // stays 0.
      delta = currentCapacity / 5;
    } else {
      delta = currentCapacity;
    }
    currentCapacity += delta;
    return currentCapacity;
  }

  /**
   * Setting the initial size of the content file the ratio of the allocated
   * space is 120 bytes per segment
   */
  public static int initialContentSize(int segmentCount) {
    // Example: 1,000 segments * 30 * 4 = 120,000 bytes. Below 547 segments the 64 KiB floor
    // applies instead.
    int size = segmentCount * CONTENT_POSITION_RATIO * INTEGER_SIZE;
    if (size < INITIAL_CONTENT_INDEX_SIZE) {
      size = INITIAL_CONTENT_INDEX_SIZE;
    }
    return size;
  }

  /**
   * Setting the initial size of the index file: one integer per segment plus
   * the reserved header words
   */
  public static int initialPositionSize(int segmentCount) {
    // first 20 words are our reserve for future development, see
    // PositionIndexHeader
    // please revise the INITIAL_POSITION_INDEX_SIZE each time when the reserve
    // is increased
    int size = (PositionIndexHeader.POSITION_SECTION_START + segmentCount
                + PositionIndexHeader.POSITION_SECTION_START)
               * INTEGER_SIZE;
    // Example: 100 segments gives (20 + 100 + 20) * 4 = 560 bytes, which is raised to the
    // 1,024-byte floor.
    if (size < INITIAL_POSITION_INDEX_SIZE) {
      size = INITIAL_POSITION_INDEX_SIZE;
    }
    return size;
  }

  /**
   * Calculating the need of increase segment part size (content or position)
   * from the current size and the remaining free space
   */
  public static boolean shouldIncreaseOnOpen(int contentSize, int freeSpace) {
    // should we perform the allocation for a bigger capacity of content file
    boolean result = false;
    // Returns true when free space has fallen to a fifth (large file) or a tenth (small file) of
    // the content size or less. At exactly that boundary it also returns true.
    if (contentSize >= CONTENT_INDEX_DOUBLING_SIZE_LIMIT) {
      // big file - free space at most 5% of the content size
      if (freeSpace <= contentSize / BIG_INDEX_FILL_RATIO) {
        result = true;
      }
    } else {
      // small file - free space at most 10% of the content size
      if (freeSpace <= contentSize / SMALL_INDEX_FILL_RATIO) {
        result = true;
      }
    }
    return result;
  }

}
