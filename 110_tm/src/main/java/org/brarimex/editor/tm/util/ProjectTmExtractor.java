package org.brarimex.editor.tm.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.ProjectLocalesChecker;
import org.brarimex.editor.tm.services.GlTmConnectionDescriptor;
import org.brarimex.editor.tm.services.HttpTmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ProjectTmExtractor {

	private static ProjectTmExtractor instance = new ProjectTmExtractor();

	private static final Logger LOG = LoggerFactory.getLogger(ProjectTmExtractor.class);

	/**
	 * Never returns null; gives an empty list when the project list is null.
	 */
	public static List<TmConnectionDescriptor> extractTms(List<MlProject> mlProjectList, Locale source, Locale target) {
		return instance.extractTmsInternal(mlProjectList, source, target);
	}

	/**
	 * The list passed in is changed directly, so it must be modifiable.
	 */
	public static void removeObfuscatedConnections(List<TmConnectionDescriptor> tmList) {
		instance.removeObfuscatedConnectionsInternal(tmList);
	}

	private ProjectTmExtractor() {
		// hide constructor
	}

	private List<TmConnectionDescriptor> extractTmsInternal(List<MlProject> mlProjectList, Locale source, Locale target) {
		List<TmConnectionDescriptor> tmList = new ArrayList<>();

		if (mlProjectList == null) {
			LOG.error("Null mlProjectList");
			return tmList;
		}

		// One checker serves every locale comparison in the loop.
		ProjectLocalesChecker projectLocalesChecker = new ProjectLocalesChecker();

		for (MlProject mlProject : mlProjectList) {
			// filter for source language
			if (source != null) {
				// With source null this check is skipped, so every source locale passes.
				if (!projectLocalesChecker.singlePairLocalesMatchCheck(mlProject.getSourceLocale(), source)) {
					continue;
					// skip
				}
			}

			for (BlProject blProject : mlProject.getBlProjects()) {
				// filter for target language
				if (target != null) {
					if (!projectLocalesChecker.singlePairLocalesMatchCheck(
						blProject.getTargetLanguage(), target)) {
						continue;
						// skip
					}
				}

				// Assumes each matching BlProject has a TmProjectConfigurationItem, since the
				// result is used without a null check.
				TmProjectConfigurationItem tmItem = blProject
					.getProjectConfigurationItem(TmProjectConfigurationItem.class);

				// Descriptors shared by several BlProjects are added again, so the result may hold
				// duplicates.
				tmList.addAll(tmItem.getTmConnectionDescriptors());
			}
		}
		return tmList;
	}

	private void removeObfuscatedConnectionsInternal(List<TmConnectionDescriptor> tmList) {
		// Marks are collected first and removed after the loop, because removing from tmList
		// during the for-each would fail.
		Set<TmConnectionDescriptor> obfuscatedConnections = new HashSet<>();
		for (TmConnectionDescriptor tmDescriptor : tmList) {
			if (tmDescriptor instanceof HttpTmConnectionDescriptor httpDescriptor) {
				// cut out HTTP TM connections that use an obfuscated URL
				boolean useObfuscatedUrl = httpDescriptor.isUseObfuscatedUrl();
				if (useObfuscatedUrl) {
					obfuscatedConnections.add(tmDescriptor);
				}
			} else if (tmDescriptor instanceof GlTmConnectionDescriptor) {
				// cut out obfuscated Gl TM connections as well
				var gltmDescriptor = (GlTmConnectionDescriptor) tmDescriptor;
				boolean useObfuscatedUrl = gltmDescriptor.isUseObfuscatedUrl();
				if (useObfuscatedUrl) {
					obfuscatedConnections.add(tmDescriptor);
				}
			}
		}

		// removeAll uses equals, so every duplicate of a marked descriptor is removed too.
		tmList.removeAll(obfuscatedConnections);
	}
}
