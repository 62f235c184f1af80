// Stand-in for the maker's foundation library (project packages): everything a project package
// holds, project-wide items and one ExchangedBlProject per target language.
package org.brarimex.foundation3.exchangeproject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.exchangeproject.impl.ExternalExchangeableItemContainerImpl;
import org.brarimex.foundation3.exchangeproject.items.BlacklistDescription;
import org.brarimex.foundation3.exchangeproject.items.CustomExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.EditorOptionsExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.MiscItem;
import org.brarimex.foundation3.exchangeproject.items.ReferenceFileDescription;
import org.brarimex.foundation3.exchangeproject.items.ReferenceFilesExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.SourceFileDescription;
import org.brarimex.foundation3.exchangeproject.items.SourceFilesExchangeableItem;
import org.brarimex.foundation3.exchangeproject.items.StorableFile;
import org.brarimex.foundation3.exchangeproject.items.TerminologyDescription;
import org.brarimex.foundation3.exchangeproject.items.TmDescription;
import org.brarimex.foundation3.exchangeproject.items.XliffFileDescription;

public class ExchangedProject {

	private String _projectName;

	private Locale _sourceLanguage;

	private List<ExchangedBlProject> _blProjects = new ArrayList<>();

	private SourceFilesExchangeableItem _sourceFiles;

	private ReferenceFilesExchangeableItem _referenceFiles;

	private EditorOptionsExchangeableItem _editorOptions;

	private MiscItem _miscItem;

	private Map<String, CustomExchangeableItem> _customItems = new LinkedHashMap<>();

	/** Written and read apart from the rest, since their classes come from other libraries. */
	private transient ExternalExchangeableItemContainerImpl _externalItems = new ExternalExchangeableItemContainerImpl();

	/** For the package reader, so that the fields keep their initial values. */
	private ExchangedProject() {
	}

	public ExchangedProject(String projectName, Locale sourceLanguage) {
		_projectName = projectName;
		_sourceLanguage = sourceLanguage;
	}

	public String getProjectName() {
		return _projectName;
	}

	public Locale getSourceLanguage() {
		return _sourceLanguage;
	}

	public List<ExchangedBlProject> getBlProjects() {
		return _blProjects;
	}

	public void addBlProject(ExchangedBlProject blProject) {
		_blProjects.add(blProject);
	}

	/** The target languages, in the order of the bilingual projects. */
	public List<Locale> getTargetLanguages() {
		List<Locale> targets = new ArrayList<>();
		for (ExchangedBlProject blProject : _blProjects) {
			targets.add(blProject.getTargetLanguage());
		}
		return targets;
	}

	/** Null when the package holds none. */
	public SourceFilesExchangeableItem getSourceFiles() {
		return _sourceFiles;
	}

	public void setSourceFiles(SourceFilesExchangeableItem sourceFiles) {
		_sourceFiles = sourceFiles;
	}

	/** Null when the package holds none. */
	public ReferenceFilesExchangeableItem getReferenceFiles() {
		return _referenceFiles;
	}

	public void setReferenceFiles(ReferenceFilesExchangeableItem referenceFiles) {
		_referenceFiles = referenceFiles;
	}

	/** Null when the package holds none. */
	public EditorOptionsExchangeableItem getEditorOptions() {
		return _editorOptions;
	}

	public void setEditorOptions(EditorOptionsExchangeableItem editorOptions) {
		_editorOptions = editorOptions;
	}

	public MiscItem getMiscItem() {
		return _miscItem;
	}

	public void setMiscItem(MiscItem miscItem) {
		_miscItem = miscItem;
	}

	/** The named text item, or null. */
	public CustomExchangeableItem getCustomItem(String name) {
		return _customItems.get(name);
	}

	/** Adds an item of another library, replacing the one of the same class. */
	public void setExternalItem(Object item) {
		_externalItems.setExternalItem(item);
	}

	/** The item of that class, or null. */
	public Object getExternalItem(Class<?> itemClass) {
		return _externalItems.getExternalItem(itemClass);
	}

	ExternalExchangeableItemContainerImpl getExternalItemContainer() {
		return _externalItems;
	}

	void setExternalItemContainer(ExternalExchangeableItemContainerImpl externalItems) {
		_externalItems = externalItems;
	}

	/** Every file and folder the package stores. */
	List<StorableFile> collectStorableFiles() {
		List<StorableFile> storables = new ArrayList<>();
		if (_sourceFiles != null && _sourceFiles.getFileList() != null) {
			for (SourceFileDescription description : _sourceFiles.getFileList()) {
				storables.add(description.getStorable());
			}
		}
		if (_referenceFiles != null && _referenceFiles.getFileList() != null) {
			for (ReferenceFileDescription description : _referenceFiles.getFileList()) {
				storables.add(description.getStorable());
			}
		}
		for (ExchangedBlProject bl : _blProjects) {
			if (bl.getXliffFiles() != null && bl.getXliffFiles().getXliffFileList() != null) {
				for (XliffFileDescription description : bl.getXliffFiles().getXliffFileList()) {
					storables.add(description.getXliffFile());
				}
			}
			if (bl.getTm() != null && bl.getTm().getTmList() != null) {
				for (TmDescription description : bl.getTm().getTmList()) {
					storables.add(description.getTmDirectory());
				}
			}
			if (bl.getTerminology() != null && bl.getTerminology().getTerminologyList() != null) {
				for (TerminologyDescription description : bl.getTerminology().getTerminologyList()) {
					storables.add(description.getDirectory());
				}
			}
			if (bl.getBlacklist() != null && bl.getBlacklist().getBlacklistList() != null) {
				for (BlacklistDescription description : bl.getBlacklist().getBlacklistList()) {
					storables.add(description.getDirectory());
				}
			}
		}
		storables.removeIf(storable -> storable == null || storable.getFile() == null);
		return storables;
	}
}
