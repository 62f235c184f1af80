/*
 * Mutable bean that carries per-project settings for Transcheck: project name, source and target
 * locales, a MistranslationConfig, the TranscheckRepositoriesHolder and a list of terminology URL
 * strings. Callers fill it through the setters and read it back through the getters. No setter
 * checks or copies its argument, so each getter returns the caller's own object, or null if that
 * setter was never called.
 */
package org.brarimex.editor.transcheck.services.config;

import java.util.Collections;
import java.util.List;

import org.brarimex.foundation.locale.Locale;
import org.brarimex.tm3.transcheck.MistranslationConfig;

/**
 * Wrapper class to carry project data for Transcheck.
 */
public class ProjectTranscheckData {

	private MistranslationConfig _mistranslationConfig;
	private String _projectName;
	private Locale _sourceLocale;
	private TranscheckRepositoriesHolder _repositoriesHolder;
	private Locale _targetLocale;
	/**
	 * Starts as the immutable Collections.emptyList(), so the getter never returns null before a
	 * set, but adding to this default throws UnsupportedOperationException; replace the whole list
	 * through setTerminologyUrls instead.
	 */
	private List<String> _terminologyUrls = Collections.emptyList();

	public MistranslationConfig getMistranslationConfig() {
		return _mistranslationConfig;
	}

	public String getProjectName() {
		return _projectName;
	}

	public TranscheckRepositoriesHolder getRepositoriesHolder() {
		return _repositoriesHolder;
	}

	public Locale getSourceLocale() {
		return _sourceLocale;
	}

	public Locale getTargetLocale() {
		return _targetLocale;
	}

	public void setMistranslationConfig(MistranslationConfig mistranslationConfig) {
		_mistranslationConfig = mistranslationConfig;
	}

	public void setProjectName(String projectName) {
		_projectName = projectName;
	}

	public void setRepositoriesHolder(TranscheckRepositoriesHolder repositoriesHolder) {
		_repositoriesHolder = repositoriesHolder;
	}

	public void setSourceLocale(Locale sourceLocale) {
		_sourceLocale = sourceLocale;
	}

	public void setTargetLocale(Locale targetLocale) {
		_targetLocale = targetLocale;
	}

	public List<String> getTerminologyUrls() {
		return _terminologyUrls;
	}

	public void setTerminologyUrls(List<String> terminologyUrls) {
		_terminologyUrls = terminologyUrls;
	}
}
