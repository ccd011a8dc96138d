/*
 * Callbacks a crawler uses to report robot state changes, downloaded pages, links found, robots
 * created and destroyed, each keyed by robot ID. A download from a fixed page set instead carries
 * its target folder and a flag.
 */
package cz.melderio.cvut.pro.interfaces.webcrawler;

import java.io.File;

/**
 * Receives the events of the crawler and its robots.
 */
public interface ICrawlerListener {

	void notifyRobotStateUpdate(Long robotID, IWebCrawler.RobotState state);

	/**
	 * The URL and the page content go together, so a listener can save or analyse the page.
	 */
	void notifyNewPageDownloaded(Long robotID, String URL, String pageContent);

	void notifyLinkObtained(Long robotID, String sourceURL, String targetURL);

	void notifyNewRobotCreated(Long robotID, String type, String startURL);

	void notifyRobotDestroyed(Long robotID);

	void notifySinglePageDownloaded(File folder, String url, boolean downloadFlag, String pageContent);
}
