/*
 * Builds the catalogue of segment-table filters, search scopes and sort orders, and registers it
 * in a TableFilterConfiguration. initializaConfiguration is the single entry point. It asks three
 * private factory methods for fresh lists and hands each entry to the configuration's matching add
 * method: filters first, then scopes, then sorters. The static getDefaultOptions supplies the
 * starting selection, natural order with the source-or-target scope, and its identifiers must
 * match entries the factories register. No state is kept between calls, and every call creates new
 * holders and new filter and sorter objects.
 */
package org.brarimex.editor.xliff.actions;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.wui.elements.TableFilterData;
import org.brarimex.editor.xliff.commons.filter.IndexFilterHolder;
import org.brarimex.editor.xliff.commons.filter.IndexSearchScopeHolder;
import org.brarimex.editor.xliff.commons.filter.IndexSorterHolder;
import org.brarimex.editor.xliff.commons.filter.TableFilterConfiguration;
import org.brarimex.editor.xliff.commons.filter.TableFilterSearchScope;
import org.brarimex.editor.xliff.filter.AlignedSegmentsFilter;
import org.brarimex.editor.xliff.filter.AllExcept100AndContextMatchFilter;
import org.brarimex.editor.xliff.filter.AllExcept100ContextMatchAndAutopropagatedFilter;
import org.brarimex.editor.xliff.filter.AllExcept100ContextMatchAndTranslatedFilter;
import org.brarimex.editor.xliff.filter.AllExcept100ContextMatchAutopropagatedAndTranslatedSegmentsFilter;
import org.brarimex.editor.xliff.filter.AllExceptAutopropagatedFilter;
import org.brarimex.editor.xliff.filter.AllExceptDuplicateFilter;
import org.brarimex.editor.xliff.filter.AllExceptLockedSegmentsFilter;
import org.brarimex.editor.xliff.filter.AscendingScoreSorter;
import org.brarimex.editor.xliff.filter.AscendingSourceSorter;
import org.brarimex.editor.xliff.filter.AscendingTargetSorter;
import org.brarimex.editor.xliff.filter.AutopropagatedSegmentsFilter;
import org.brarimex.editor.xliff.filter.ClientProvidedSegmentsFilter;
import org.brarimex.editor.xliff.filter.CommitedSegmentsFilter;
import org.brarimex.editor.xliff.filter.DescendingScoreSorter;
import org.brarimex.editor.xliff.filter.DescendingSourceSorter;
import org.brarimex.editor.xliff.filter.DescendingTargetSorter;
import org.brarimex.editor.xliff.filter.DontWriteToTMSegmentsFilter;
import org.brarimex.editor.xliff.filter.DuplicateFilter;
import org.brarimex.editor.xliff.filter.EditedExactMatchFilter;
import org.brarimex.editor.xliff.filter.EditedFuzzyMatchFilter;
import org.brarimex.editor.xliff.filter.EditedInContextMatchFilter;
import org.brarimex.editor.xliff.filter.EditedMachineTranslationFilter;
import org.brarimex.editor.xliff.filter.EditedNoMatchFilter;
import org.brarimex.editor.xliff.filter.EditedSourceFilter;
import org.brarimex.editor.xliff.filter.ExtypeSheetnameFilter;
import org.brarimex.editor.xliff.filter.FindReplaceHighlightAllFilter;
import org.brarimex.editor.xliff.filter.FirstDuplicatesFilter;
import org.brarimex.editor.xliff.filter.FuzzyMatchFilter;
import org.brarimex.editor.xliff.filter.InContextMatchFilter;
import org.brarimex.editor.xliff.filter.LockedSegmentsFilter;
import org.brarimex.editor.xliff.filter.Match100Filter;
import org.brarimex.editor.xliff.filter.MergedSegmentsFilter;
import org.brarimex.editor.xliff.filter.ModifiedSegmentsFilter;
import org.brarimex.editor.xliff.filter.NoMatchFilter;
import org.brarimex.editor.xliff.filter.RepetitionFilter;
import org.brarimex.editor.xliff.filter.SegmentsMergedAcrossParagraphFilter;
import org.brarimex.editor.xliff.filter.SegmentsWithNotesFilter;
import org.brarimex.editor.xliff.filter.SegmentsWithTagsFilter;
import org.brarimex.editor.xliff.filter.SegmentsWithoutTargetFilter;
import org.brarimex.editor.xliff.filter.ShortSegmentFilter;
import org.brarimex.editor.xliff.filter.SplitedSegmentsFilter;
import org.brarimex.editor.xliff.filter.TUAutocorrectedFilter;
import org.brarimex.editor.xliff.filter.TranscheckErrorsFilter;
import org.brarimex.editor.xliff.filter.UneditedMTSegmentsFilter;
import org.brarimex.foundation.locale.Locale;

public class TableFilterInitializator {

  /**
   * Sorter identifiers: getSorters binds each constant as the key of one sorter holder, and
   * getDefaultOptions selects a sort order by this string. Changing a value therefore changes the
   * key that any selection must match.
   */
  public static final String SORTER_ASCENDING_SCORE = "ASCENDING_SCORE";  //$NON-NLS-1$

  public static final String SORTER_ASCENDING_SOURCE = "ASCENDING_SOURCE"; //$NON-NLS-1$

  public static final String SORTER_ASCENDING_TARGET = "ASCENDING_TARGET";  //$NON-NLS-1$

  public static final String SORTER_DESCENDING_SCORE = "DESCENDING_SCORE"; //$NON-NLS-1$

  public static final String SORTER_DESCENDING_SOURCE = "DESCENDING_SOURCE"; //$NON-NLS-1$

  public static final String SORTER_DESCENDING_TARGET = "DESCENDING_TARGET"; //$NON-NLS-1$

  /**
   * Natural order is the only sorter with no sorter object behind it, because getSorters passes
   * null for it, and it is the default active sort.
   */
  public static final String SORTER_NATURAL = "NATURAL"; //$NON-NLS-1$

  /**
   * Returns a fresh TableFilterData preset to natural order and the SOURCE_OR_TARGET scope. The
   * scope is stored by its enum name(), and getScopes registers that constant whatever
   * enableUserAttrFilter is, so this default always names a registered scope and a registered
   * sorter.
   */
  public static TableFilterData getDefaultOptions() {
    TableFilterData tableFilterData = new TableFilterData();
    tableFilterData.setActiveSortTypeIdentifier(SORTER_NATURAL);
    tableFilterData.setActiveScopeIdentifier(TableFilterSearchScope.SOURCE_OR_TARGET.name());
    return tableFilterData;
  }

  /**
   * Fills the given configuration in three passes: filters built with the locale, scopes (custom
   * attributes only when enableUserAttrFilter is true) and sorters. Nothing is cleared first, so
   * what happens to entries from an earlier call is up to the configuration's add methods.
   */
  public void initializaConfiguration(TableFilterConfiguration configuration, boolean enableUserAttrFilter,
      Locale locale) {
    initializeTableFilters(configuration, locale);
    initializeTableSearchScope(configuration, enableUserAttrFilter);
    initializeTableSorters(configuration);
  }

  /**
   * Builds the search-scope list in a fixed order with float arguments rising by one per entry.
   * With enableUserAttrFilter false the list has four entries, 1.0 to 4.0; with true, a fifth
   * entry, CUSTOM_ATTRIBUTES at 5.0, is appended last.
   */
  private List<IndexSearchScopeHolder> getScopes(boolean enableUserAttrFilter) {
    List<IndexSearchScopeHolder> scopes = new ArrayList<IndexSearchScopeHolder>();
    scopes.add(new IndexSearchScopeHolder(TableFilterSearchScope.SOURCE, 1.0f));
    scopes.add(new IndexSearchScopeHolder(TableFilterSearchScope.TARGET, 2.0f));
    scopes.add(new IndexSearchScopeHolder(TableFilterSearchScope.SOURCE_AND_TARGET, 3.0f));
    // getDefaultOptions selects SOURCE_OR_TARGET, so dropping this entry would leave the default
    // pointing at a scope that was never registered.
    scopes.add(new IndexSearchScopeHolder(TableFilterSearchScope.SOURCE_OR_TARGET, 4.0f));
    if (enableUserAttrFilter) {
      scopes.add(new IndexSearchScopeHolder(TableFilterSearchScope.CUSTOM_ATTRIBUTES, 5.0f));
    }
    return scopes;

  }

  /**
   * Builds the seven sorter holders, each pairing an identifier constant, a localized label from
   * Messages, a sorter object and a float argument. The floats run 1.0 to 7.0 in list order, and
   * each call creates new sorter instances.
   */
  private List<IndexSorterHolder> getSorters() {
    List<IndexSorterHolder> sorters = new ArrayList<IndexSorterHolder>();
    // The natural entry passes null instead of a sorter, so code reading this holder's sorter gets
    // null. getDefaultOptions selects this entry through SORTER_NATURAL.
    sorters.add(
        new IndexSorterHolder(SORTER_NATURAL, Messages.getString("TableFilterInitializator.0"), null, 1.0f));  //$NON-NLS-1$
    sorters.add(new IndexSorterHolder(SORTER_ASCENDING_SOURCE, Messages.getString("TableFilterInitializator.1"), //$NON-NLS-1$
        new AscendingSourceSorter(), 2.0f));
    sorters.add(new IndexSorterHolder(SORTER_DESCENDING_SOURCE, Messages.getString("TableFilterInitializator.2"), //$NON-NLS-1$
        new DescendingSourceSorter(), 3.0f));
    sorters.add(new IndexSorterHolder(SORTER_ASCENDING_TARGET, Messages.getString("TableFilterInitializator.4"), //$NON-NLS-1$
        new AscendingTargetSorter(), 4.0f));
    sorters.add(new IndexSorterHolder(SORTER_DESCENDING_TARGET, Messages.getString("TableFilterInitializator.5"), //$NON-NLS-1$
        new DescendingTargetSorter(), 5.0f));
    sorters.add(
        new IndexSorterHolder(SORTER_ASCENDING_SCORE, Messages.getString("TableFilterInitializator.6"), //$NON-NLS-1$
            new AscendingScoreSorter(), 6.0f));
    sorters.add(new IndexSorterHolder(SORTER_DESCENDING_SCORE, Messages.getString("TableFilterInitializator.7"), //$NON-NLS-1$
        new DescendingScoreSorter(), 7.0f));

    return sorters;
  }

  /**
   * Builds the full filter list, each holder pairing a string id, a localized label and a new
   * filter instance. Unlike the sorters, the filter ids are inline literals rather than constants,
   * so a lookup by id needs the exact spelling, e.g. "allExcept100". The locale is used only by
   * the shortSegment entry.
   */
  private List<IndexFilterHolder> getTableFilters(Locale locale) {
    List<IndexFilterHolder> filters = new ArrayList<IndexFilterHolder>();
    // Message keys are not in list order (this first entry uses key 38), so a new entry's key
    // cannot be inferred from its position in the list.
    filters.add(
        new IndexFilterHolder("aligned", Messages.getString("TableFilterInitializator.38"), new AlignedSegmentsFilter())); //$NON-NLS-1$ //$NON-NLS-2$
    filters.add(
        new IndexFilterHolder("fuzzy", Messages.getString("TableFilterInitializator.8"), new FuzzyMatchFilter())); //$NON-NLS-1$ //$NON-NLS-2$
    filters.add(
        new IndexFilterHolder("match100", Messages.getString("TableFilterInitializator.9"), new Match100Filter())); //$NON-NLS-1$ //$NON-NLS-2$
    filters.add(new IndexFilterHolder("modified", Messages.getString("TableFilterInitializator.10"), //$NON-NLS-1$ //$NON-NLS-2$
        new ModifiedSegmentsFilter()));
    filters.add(new IndexFilterHolder("clientProvided", Messages.getString("TableFilterInitializator.39"), //$NON-NLS-1$ //$NON-NLS-2$
        new ClientProvidedSegmentsFilter()));
    filters.add(new IndexFilterHolder("commited", Messages.getString("TableFilterInitializator.11"), //$NON-NLS-1$ //$NON-NLS-2$
        new CommitedSegmentsFilter()));
    filters.add(
        new IndexFilterHolder("noMatch", Messages.getString("TableFilterInitializator.12"), new NoMatchFilter())); //$NON-NLS-1$ //$NON-NLS-2$
    filters.add(new IndexFilterHolder("notes", Messages.getString("TableFilterInitializator.13"), //$NON-NLS-1$ //$NON-NLS-2$
        new SegmentsWithNotesFilter()));
    filters.add(new IndexFilterHolder("dontWriteToTM", Messages.getString("TableFilterInitializator.14"), //$NON-NLS-1$ //$NON-NLS-2$
        new DontWriteToTMSegmentsFilter()));
    filters.add(new IndexFilterHolder("transcheck", Messages.getString("TableFilterInitializator.15"), //$NON-NLS-1$ //$NON-NLS-2$
        new TranscheckErrorsFilter()));
    filters.add(new IndexFilterHolder("autopropagated", Messages.getString("TableFilterInitializator.16"), //$NON-NLS-1$ //$NON-NLS-2$
        new AutopropagatedSegmentsFilter()));
    filters.add(new IndexFilterHolder("editedMachineTranslation", Messages.getString("TableFilterInitializator.17"), //$NON-NLS-1$ //$NON-NLS-2$
        new EditedMachineTranslationFilter()));
    filters.add(new IndexFilterHolder("editedSource", Messages.getString("TableFilterInitializator.18"), //$NON-NLS-1$ //$NON-NLS-2$
        new EditedSourceFilter()));
    filters.add(new IndexFilterHolder("editedFuzzy", Messages.getString("TableFilterInitializator.40"), //$NON-NLS-1$ //$NON-NLS-2$
        new EditedFuzzyMatchFilter()));
    filters.add(new IndexFilterHolder("editedExact", Messages.getString("TableFilterInitializator.41"), //$NON-NLS-1$ //$NON-NLS-2$
        new EditedExactMatchFilter()));
    filters.add(new IndexFilterHolder("editedInContext", Messages.getString("TableFilterInitializator.42"), //$NON-NLS-1$ //$NON-NLS-2$
        new EditedInContextMatchFilter()));
    filters.add(new IndexFilterHolder("editedNoMatch", Messages.getString("TableFilterInitializator.50"), //$NON-NLS-1$ //$NON-NLS-2$
        new EditedNoMatchFilter()));
    filters.add(new IndexFilterHolder("extypeSheetname", Messages.getString("TableFilterInitializator.48"), //$NON-NLS-1$ //$NON-NLS-2$
        new ExtypeSheetnameFilter()));
    filters.add(new IndexFilterHolder("duplicate", Messages.getString("TableFilterInitializator.19"), //$NON-NLS-1$ //$NON-NLS-2$
        new DuplicateFilter()));
    filters.add(new IndexFilterHolder("firstDuplicates", Messages.getString("TableFilterInitializator.47"), //$NON-NLS-1$ //$NON-NLS-2$
        new FirstDuplicatesFilter()));
    filters.add(new IndexFilterHolder("findReplaceHighlightAll", Messages.getString("TableFilterInitializator.51"), //$NON-NLS-1$ //$NON-NLS-2$
        new FindReplaceHighlightAllFilter()));
    filters.add(new IndexFilterHolder("allExceptDuplicate", Messages.getString("TableFilterInitializator.20"), //$NON-NLS-1$ //$NON-NLS-2$
        new AllExceptDuplicateFilter()));
    filters.add(new IndexFilterHolder("emptyTarget", Messages.getString("TableFilterInitializator.21"), //$NON-NLS-1$ //$NON-NLS-2$
        new SegmentsWithoutTargetFilter()));
    // This is the only filter built with a dependency: ShortSegmentFilter receives a
    // ContentWordCounterDefault created for the given locale, so the locale passed to
    // initializaConfiguration reaches this filter and no other.
    filters.add(new IndexFilterHolder("shortSegment", Messages.getString("TableFilterInitializator.22"), //$NON-NLS-1$ //$NON-NLS-2$
        new ShortSegmentFilter(new ContentWordCounterDefault(locale))));
    filters.add(new IndexFilterHolder("allExcept100", Messages.getString("TableFilterInitializator.23"), //$NON-NLS-1$ //$NON-NLS-2$
        new AllExcept100AndContextMatchFilter()));
    filters.add(new IndexFilterHolder("allExcept100AndAutopropagated", Messages.getString("TableFilterInitializator.44"), //$NON-NLS-1$ //$NON-NLS-2$
        new AllExcept100ContextMatchAndAutopropagatedFilter()));
    filters.add(new IndexFilterHolder("allExcept100AndTranslated", Messages.getString("TableFilterInitializator.45"), //$NON-NLS-1$ //$NON-NLS-2$
        new AllExcept100ContextMatchAndTranslatedFilter()));
    filters.add(new IndexFilterHolder("allExcept100AutopropagatedAndTranslated", //$NON-NLS-1$
        Messages.getString("TableFilterInitializator.46"), //$NON-NLS-1$
        new AllExcept100ContextMatchAutopropagatedAndTranslatedSegmentsFilter()));
    filters.add(new IndexFilterHolder("inContext", Messages.getString("TableFilterInitializator.24"), //$NON-NLS-1$ //$NON-NLS-2$
        new InContextMatchFilter()));
    filters.add(new IndexFilterHolder("allExceptAutopropagated", Messages.getString("TableFilterInitializator.25"), //$NON-NLS-1$ //$NON-NLS-2$
        new AllExceptAutopropagatedFilter()));
    filters.add(new IndexFilterHolder("repetition", Messages.getString("TableFilterInitializator.26"), //$NON-NLS-1$ //$NON-NLS-2$
        new RepetitionFilter()));
    filters.add(new IndexFilterHolder("uneditedMT", Messages.getString("TableFilterInitializator.27"), //$NON-NLS-1$ //$NON-NLS-2$
        new UneditedMTSegmentsFilter()));
    filters.add(new IndexFilterHolder("splitedSegments", Messages.getString("TableFilterInitializator.28"), //$NON-NLS-1$ //$NON-NLS-2$
        new SplitedSegmentsFilter()));
    filters.add(new IndexFilterHolder("locked", Messages.getString("TableFilterInitializator.36"), //$NON-NLS-1$ //$NON-NLS-2$
        new LockedSegmentsFilter()));
    filters.add(new IndexFilterHolder("allExceptLocked", Messages.getString("TableFilterInitializator.49"), //$NON-NLS-1$ //$NON-NLS-2$
        new AllExceptLockedSegmentsFilter()));
    filters.add(new IndexFilterHolder("mergedSegments", Messages.getString("TableFilterInitializator.29"), //$NON-NLS-1$ //$NON-NLS-2$
        new MergedSegmentsFilter()));
    filters.add(new IndexFilterHolder("segmentsMergedAcrossParagraph", Messages.getString("TableFilterInitializator.30"), //$NON-NLS-1$ //$NON-NLS-2$
        new SegmentsMergedAcrossParagraphFilter()));
    // UniqueSegmentsFilter, NeedsTranslationFilter, TranslatedFilter, TSRReviewedFilter,
    // SignedOffFilter and ContentWordCounterDefault are not imported, so they resolve from this
    // same package.
    filters.add(new IndexFilterHolder("unique", Messages.getString("TableFilterInitializator.31"), //$NON-NLS-1$ //$NON-NLS-2$
        new UniqueSegmentsFilter()));
    filters.add(new IndexFilterHolder("needTranslation", Messages.getString("TableFilterInitializator.32"), //$NON-NLS-1$ //$NON-NLS-2$
        new NeedsTranslationFilter()));
    filters.add(new IndexFilterHolder("translated", Messages.getString("TableFilterInitializator.33"), //$NON-NLS-1$ //$NON-NLS-2$
        new TranslatedFilter()));
    filters.add(new IndexFilterHolder("tsrReviewed", Messages.getString("TableFilterInitializator.34"), //$NON-NLS-1$ //$NON-NLS-2$
        new TSRReviewedFilter()));
    filters.add(new IndexFilterHolder("signedOff", Messages.getString("TableFilterInitializator.35"), //$NON-NLS-1$ //$NON-NLS-2$
        new SignedOffFilter()));
    filters.add(new IndexFilterHolder("segmentWithTags", Messages.getString("TableFilterInitializator.37"), //$NON-NLS-1$ //$NON-NLS-2$
        new SegmentsWithTagsFilter()));
    filters.add(new IndexFilterHolder("tuAutocorrected", Messages.getString("TableFilterInitializator.43"), //$NON-NLS-1$ //$NON-NLS-2$
        new TUAutocorrectedFilter()));

    return filters;
  }

  /**
   * Registers every holder from getTableFilters in list order through addFilterHolder.
   */
  private void initializeTableFilters(TableFilterConfiguration tableFilterConfiguration, Locale locale) {
    // getTableFilters runs on each call, so each configuration gets its own new filter objects and
    // shares none with an earlier call.
    for (IndexFilterHolder filter : getTableFilters(locale)) {
      tableFilterConfiguration.addFilterHolder(filter);
    }
  }

  /**
   * Same pattern for scopes: enableUserAttrFilter passes straight through to getScopes and decides
   * whether the custom-attribute scope is registered.
   */
  private void initializeTableSearchScope(TableFilterConfiguration tableFilterConfiguration,
      boolean enableUserAttrFilter) {
    for (IndexSearchScopeHolder scope : getScopes(enableUserAttrFilter)) {
      tableFilterConfiguration.addFilterSearchScope(scope);
    }
  }

  /**
   * Same pattern for sorters; no argument is needed because the sorter list never varies.
   */
  private void initializeTableSorters(TableFilterConfiguration tableFilterConfiguration) {
    for (IndexSorterHolder sorter : getSorters()) {
      tableFilterConfiguration.addSorterHolder(sorter);
    }
  }
}
