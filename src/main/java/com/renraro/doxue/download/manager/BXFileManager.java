package com.renraro.doxue.download.manager;

/**
 * The local file manager. The tab host only takes the one instance.
 */
public class BXFileManager {
	private static BXFileManager instance;

	public static synchronized BXFileManager getInstance() {
		if (instance == null) {
			instance = new BXFileManager();
		}
		return instance;
	}
}
