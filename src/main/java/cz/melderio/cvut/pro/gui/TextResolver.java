/*
 * Loads one properties file of texts at construction and serves every lookup from it. Changing the
 * language checks that the chosen file can be read and remembers its name, but the texts already
 * loaded stay the same, so the new language shows only from the next start.
 */
package cz.melderio.cvut.pro.gui;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

/**
 * Gives the texts of the application in the chosen language. The language files are
 * lang/*.properties in the working folder; the choice is kept in the user's preferences and
 * used from the next start on. The first start uses English.
 */
public class TextResolver {

	/**
	 * Relative, so it is resolved against the working folder of the process.
	 */
	private static final File LANG_FOLDER = new File("lang");
	private static final String LANGUAGE_KEY = "language";

	private Preferences preferences = Preferences.userNodeForPackage(TextResolver.class);
	private Properties texts;

	public TextResolver() throws IOException {
		// The preference holds only a file name, resolved in the lang folder; a missing or
		// unreadable file makes the constructor throw.
		texts = load(new File(LANG_FOLDER, preferences.get(LANGUAGE_KEY, "en.properties")));
	}

	public String getProperty(String key) {
		// A key missing from the file gives null.
		return texts.getProperty(key);
	}

	public File[] getLangFiles() {
		// listFiles gives null when the lang folder is missing, so sorting happens only when files
		// were found.
		File[] files = LANG_FOLDER.listFiles((dir, name) -> name.endsWith(".properties"));
		if (files != null) {
			Arrays.sort(files);
		}
		return files;
	}

	/**
	 * Makes the language file the language of the next start.
	 * 
	 * @throws IOException When no file is given or it cannot be read.
	 */
	public void changeLanguage(File langFile) throws IOException {
		if (langFile == null) {
			throw new FileNotFoundException("No language file chosen.");
		}
		// The loaded texts are not kept; loading only proves the file is readable before its name
		// is stored.
		load(langFile);
		// Only the name is stored, so the file is found at the next start only if it lies in the
		// lang folder.
		preferences.put(LANGUAGE_KEY, langFile.getName());
		try {
			// Flushing writes the choice now instead of leaving it to the preferences system.
			preferences.flush();
		} catch (BackingStoreException e) {
			throw new IOException(e);
		}
	}

	private Properties load(File langFile) throws IOException {
		Properties properties = new Properties();
		// A UTF-8 reader is used because Properties.load on a byte stream reads ISO-8859-1; the
		// stream is closed even when loading fails.
		try (Reader reader = new InputStreamReader(new FileInputStream(langFile), StandardCharsets.UTF_8)) {
			properties.load(reader);
		}
		return properties;
	}
}
