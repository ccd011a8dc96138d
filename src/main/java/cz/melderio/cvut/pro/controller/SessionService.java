/*
 * Keeps the open project folder and manages the folders inside it: the config and results folders
 * and one folder of saved pages per host. Creating a session makes the config folder and opens it;
 * opening checks for that folder, creates the results folder, stores the root and rebuilds the
 * window. Every other method resolves paths against the stored root, so they need a project to be
 * open first.
 */
package cz.melderio.cvut.pro.controller;

import cz.melderio.cvut.pro.gui.ApplicationFrame;
import cz.melderio.cvut.pro.logger.SystemLogger;
import cz.melderio.cvut.pro.utils.CommonFunctions;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Session service keeps the project folder: its config and results folders and one folder of
 * saved pages per crawled host. Singleton (use getInstance())
 */
public class SessionService {
	/**
	 * Created on the first getInstance call and kept for the whole run.
	 */
	private static SessionService sessionService;
	/**
	 * Null until openSession accepts a folder.
	 */
	private File sessionRootFolder;

	public static SessionService getInstance() {
		if (sessionService == null) {
			sessionService = new SessionService();
		}
		return sessionService;
	}

	private SessionService() {
	}

	/**
	 * Makes the folder a new project with the config and results folders and opens it.
	 */
	public void createNewSession(File folder) {
		// mkdirs also creates the project folder itself, so openSession's config check then
		// passes.
		new File(folder, "config").mkdirs();
		openSession(folder);
	}

	/**
	 * Opens an existing project. A folder without the config folder is not a project: an error
	 * is shown and nothing is opened.
	 */
	public void openSession(File folder) {
		if (!new File(folder, "config").isDirectory()) {
			UIService.getInstance().showErrorMessageDialog(ApplicationFrame.getInstance().getTextResolver().getProperty("session.notProject"));
			return;
		}
		// Created on every open, so a project that lacks the results folder gets it.
		new File(folder, "results").mkdirs();
		sessionRootFolder = folder;
		// The root is stored before the window is rebuilt, so anything built during initUI sees
		// the new project.
		ApplicationFrame.getInstance().initUI();
	}

	public File getSessionRootFolder() {
		return sessionRootFolder;
	}

	public String getConfigFolderPath() {
		return new File(sessionRootFolder, "config").getAbsolutePath();
	}

	public File[] getAllConfigFiles() {
		return new File(getConfigFolderPath()).listFiles();
	}

	/**
	 * Saves a downloaded page into the folder of its host.
	 */
	public void savePage(String url, String content) {
		try {
			URL pageURL = new URL(url);
			// An empty path becomes "/". URL.getPath leaves out the query, so pages differing only
			// in their query string go to the same file and the later one overwrites the earlier.
			String path = pageURL.getPath().isEmpty() ? "/" : pageURL.getPath();
			File folder = new File(sessionRootFolder, pageURL.getHost());
			folder.mkdirs();
			CommonFunctions.writeContentIntoFile(new File(folder, CommonFunctions.getFileNameWithoutSlashes(path) + ".html"), content);
		} catch (IOException e) {
			SystemLogger.logError("Page " + url + " cannot be saved.", this.getClass());
		}
	}

	public void createDomainRootFolder(String domain) {
		new File(sessionRootFolder, domain).mkdirs();
	}

	/**
	 * Deletes the folder of the domain with all its pages.
	 */
	public void deleteDomainRootFolder(String domain) {
		clearDomainRootFolder(domain);
		// File.delete removes only empty folders, which is why the files are cleared first.
		new File(sessionRootFolder, domain).delete();
	}

	/**
	 * Deletes the pages in the folder of the domain; nothing happens when there is no such folder.
	 */
	public void clearDomainRootFolder(String domain) {
		// Only the files directly in the folder are deleted; listFiles returns null for a missing
		// folder.
		File[] files = new File(sessionRootFolder, domain).listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	public boolean domainRootFolderExists(String domain) {
		return new File(sessionRootFolder, domain).isDirectory();
	}

	public boolean verifyDomainAlreadyExistsInStorage(String domain) {
		return domainRootFolderExists(domain);
	}
}
