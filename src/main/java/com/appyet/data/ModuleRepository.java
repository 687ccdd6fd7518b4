package com.appyet.data;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The modules in the app's settings, in their order there.
 */
public class ModuleRepository {
	private final List<Module> modules = new ArrayList<>();

	public ModuleRepository(JSONArray settings) {
		for (int i = 0; i < settings.length(); i++) {
			modules.add(new Module(settings.optJSONObject(i)));
		}
	}

	public List<Module> getModules() {
		return modules;
	}

	/**
	 * Returns null when no module has that id.
	 */
	public Module getModule(long id) {
		for (Module module : modules) {
			if (module.Id == id) {
				return module;
			}
		}
		return null;
	}
}
