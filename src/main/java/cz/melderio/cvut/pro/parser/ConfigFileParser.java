/*
 * Writes a signed robot's start URL, credentials and form values to an XML properties file, and
 * reads such a file back. Loading replaces the kept configuration, and the getters then read
 * single keys from it. Read and write failures are only logged, so callers never see an exception
 * and get null values for anything missing.
 */
package cz.melderio.cvut.pro.parser;

import cz.melderio.cvut.pro.interfaces.webcrawler.IForm;
import cz.melderio.cvut.pro.logger.SystemLogger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Properties;

/**
 * Writes and reads the XML configuration file of a signed robot.
 */
public class ConfigFileParser {
	/**
	 * Values of the last loaded file; empty before any load, so every getter then returns null.
	 */
	private Properties config = new Properties();

	public void generateConfigFile(IForm form, String path, String startURL, String username, String password) {
		// A separate Properties object, so writing a file never changes the loaded configuration.
		Properties values = new Properties();
		values.setProperty("startURL", startURL);
		values.setProperty("username", username);
		values.setProperty("password", password);
		// Properties rejects null values with a NullPointerException, so every argument and every
		// form value must be set.
		values.setProperty("formXPath", form.getFormXPath());
		values.setProperty("usernameInputXPath", form.getUsernameInputXPath());
		values.setProperty("passwordInputXPath", form.getPasswordInputXPath());
		values.setProperty("submitXPath", form.getSubmitXPath());
		values.setProperty("logoutLink", form.getLogoutLink());
		// An existing file at the path is overwritten.
		try (OutputStream out = new FileOutputStream(path)) {
			// storeToXML writes the XML properties format in UTF-8, which loadFromXML reads back.
			values.storeToXML(out, "Robot configuration");
		} catch (IOException e) {
			SystemLogger.logError("Config file " + path + " cannot be written.", this.getClass());
		}
	}

	public void loadConfigurationFile(File file) {
		// A fresh object on each load, so keys from a previously loaded file never remain; a file
		// that cannot be opened leaves it empty.
		config = new Properties();
		try (InputStream in = new FileInputStream(file)) {
			config.loadFromXML(in);
		} catch (IOException e) {
			SystemLogger.logError("Config file " + file + " cannot be read.", this.getClass());
		}
	}

	public String getStartURL() {
		return config.getProperty("startURL");
	}

	public String getUserName() {
		return config.getProperty("username");
	}

	public String getPassword() {
		return config.getProperty("password");
	}

	public String getFormXPath() {
		return config.getProperty("formXPath");
	}

	public String getUsernameInputXPath() {
		return config.getProperty("usernameInputXPath");
	}

	public String getPasswordInputXPath() {
		return config.getProperty("passwordInputXPath");
	}

	public String getSubmitXPath() {
		return config.getProperty("submitXPath");
	}

	public String getLogoutLink() {
		return config.getProperty("logoutLink");
	}
}
