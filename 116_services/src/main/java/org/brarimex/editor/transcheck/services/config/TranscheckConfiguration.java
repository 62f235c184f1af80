/*
 * Holds the scope of one Transcheck run: blacklist and glossary grid items, optional error types,
 * the selected TranscheckConfigurationItem, the MlProject and the test properties classes to
 * exclude from results. Lists passed in are stored as given, not copied. The copy constructor
 * therefore makes an instance that shares the blacklist, glossary and optional-error lists with
 * its source, while the disabled-test list is new and empty in every instance. Optional errors are
 * kept unique by addOptionalError, whereas disabled tests may repeat.
 */
package org.brarimex.editor.transcheck.services.config;

import java.util.ArrayList;
import java.util.List;

import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.model.GridItem;
import org.brarimex.editor.transcheck.services.TranscheckConfigurationErrorType;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;

/**
 * Wrapper class to carry Transcheck scope.
 */
public class TranscheckConfiguration {

	/**
	 * final fixes only the reference; the caller and any copies still see and change the same list
	 * contents.
	 */
	private final List<GridItem> _blacklists;

	private List<Class<? extends TranscheckTestProperties>> _disableTranscheckTests;

	private final List<GridItem> _glossaries;

	private MlProject _mlProject;

	private List<TranscheckConfigurationErrorType> _optionalErrors;

	private TranscheckConfigurationItem _transcheckItem;

	public TranscheckConfiguration(List<GridItem> blacklists, List<GridItem> glossaries,
			List<TranscheckConfigurationErrorType> optionalErrors) {
		_blacklists = blacklists;
		_glossaries = glossaries;
		_optionalErrors = optionalErrors;
		_disableTranscheckTests = new ArrayList<>();
	}

	public TranscheckConfiguration(TranscheckConfiguration configuration) {
		this(configuration.getBlacklists(), configuration.getGlossaries(), configuration.getOptionalErrors());

		_transcheckItem = configuration.getTranscheckItem();
		_mlProject = configuration.getMlProject();
		// The delegated constructor already set a new empty list, so the source's disabled tests
		// are never carried over into the copy.
		_disableTranscheckTests = new ArrayList<>();
	}

	/**
	 * Adds one record to a List of {@link TranscheckTestProperties} classes, which should be excluded from
	 * results.
	 *
	 * @param  transcheckTestClass {@link Class} of {@link TranscheckTestProperties} to be added to disable list.
	 * @param  <T>                  type of {@link TranscheckTestProperties} class. Aids IDE while finding correct
	 *                              concrete class.
	 */
	public <T extends TranscheckTestProperties> void addDisableTranscheckTest(Class<T> transcheckTestClass) {
		// No duplicate check here, so adding the same class twice leaves two equal entries in the
		// list.
		getDisableTranscheckTests().add(transcheckTestClass);
	}

	public void addOptionalError(TranscheckConfigurationErrorType optionalError) {
		// The contains guard keeps the list free of duplicates; the list given to the constructor
		// or setOptionalErrors must support add, or this call throws.
		if (!_optionalErrors.contains(optionalError)) {
			_optionalErrors.add(optionalError);
		}
	}

	public List<GridItem> getBlacklists() {
		return _blacklists;
	}

	public List<Class<? extends TranscheckTestProperties>> getDisableTranscheckTests() {
		return _disableTranscheckTests;
	}

	public List<GridItem> getGlossaries() {
		return _glossaries;
	}

	public MlProject getMlProject() {
		return _mlProject;
	}

	public List<TranscheckConfigurationErrorType> getOptionalErrors() {
		return _optionalErrors;
	}

	public TranscheckConfigurationItem getTranscheckItem() {
		return _transcheckItem;
	}

	public void removeOptionalError(TranscheckConfigurationErrorType optionalError) {
		// List.remove(Object) drops only the first equal element and does nothing if the type is
		// absent; duplicates can exist only if the list came in already holding them.
		_optionalErrors.remove(optionalError);
	}

	public void setMlProject(MlProject mlProject) {
		_mlProject = mlProject;
	}

	/**
	 * Replaces the reference, so an instance built by the copy constructor stops sharing optional
	 * errors with its source after this call, though it still shares the blacklists and
	 * glossaries.
	 */
	public void setOptionalErrors(List<TranscheckConfigurationErrorType> optionalErrors) {
		_optionalErrors = optionalErrors;
	}

	public void setTranscheckItem(TranscheckConfigurationItem transcheckItem) {
		_transcheckItem = transcheckItem;
	}
}
