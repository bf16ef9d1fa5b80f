/*
 * Stand-in for CDT managed build (org.eclipse.cdt.managedbuilder.core), which no registry serves:
 * the language settings provider that CDT core names as a default of the configurations of managed projects.
 */
package org.eclipse.cdt.managedbuilder.internal.language.settings.providers;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.language.settings.providers.LanguageSettingsBaseProvider;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICFolderDescription;
import org.eclipse.cdt.core.settings.model.ICLanguageSetting;
import org.eclipse.cdt.core.settings.model.ICLanguageSettingEntry;
import org.eclipse.cdt.core.settings.model.ICResourceDescription;
import org.eclipse.cdt.core.settings.model.ICSettingEntry;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;

/**
 * Gives the parser and indexer the include paths and symbols of the configuration's language settings
 * (set from the build options): for a file, those of the language setting of its content type, whatever
 * language the file is mapped to; for a folder, those of the language.
 */
public class MBSLanguageSettingsProvider extends LanguageSettingsBaseProvider {

	private static final int[] KINDS = { ICSettingEntry.INCLUDE_PATH, ICSettingEntry.INCLUDE_FILE, ICSettingEntry.MACRO,
			ICSettingEntry.MACRO_FILE, ICSettingEntry.LIBRARY_PATH, ICSettingEntry.LIBRARY_FILE };

	@Override
	public List<ICLanguageSettingEntry> getSettingEntries(ICConfigurationDescription cfgDescription, IResource rc,
			String languageId) {
		if (cfgDescription == null || rc == null) {
			return null;
		}
		ICLanguageSetting setting = null;
		if (rc instanceof IFile) {
			setting = cfgDescription.getLanguageSettingForFile(rc.getProjectRelativePath(), true);
		} else {
			ICResourceDescription rcDescription = cfgDescription.getResourceDescription(rc.getProjectRelativePath(), false);
			if (rcDescription instanceof ICFolderDescription) {
				for (ICLanguageSetting item : ((ICFolderDescription) rcDescription).getLanguageSettings()) {
					if (item.getLanguageId() != null && item.getLanguageId().equals(languageId)) {
						setting = item;
					}
				}
			}
		}
		if (setting == null) {
			return null;
		}
		List<ICLanguageSettingEntry> result = new ArrayList<>();
		for (int kind : KINDS) {
			result.addAll(setting.getSettingEntriesList(kind));
		}
		return result;
	}
}
