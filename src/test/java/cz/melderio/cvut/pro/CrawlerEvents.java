/*
 * Test listener that keeps static, thread-safe records of every robot the crawler creates and
 * every page it downloads, so tests can count downloads per robot and URL. Loading the class
 * registers one instance with the crawler singleton, which is why TestWindow.newProject touches
 * created before any robot exists; events from before that load are not recorded. The lists grow
 * for the whole run and are never cleared, so tests compare counts taken before and after an
 * action.
 */
package cz.melderio.cvut.pro;

import cz.melderio.cvut.pro.crawler.Crawler;
import cz.melderio.cvut.pro.interfaces.webcrawler.ICrawlerListener;
import cz.melderio.cvut.pro.interfaces.webcrawler.IWebCrawler.RobotState;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Test helper: keeps the robots the crawler creates and the pages they download.
 */
public class CrawlerEvents implements ICrawlerListener {
	/** ID of every robot created since the tests started. */
	public static final List<Long> created = new CopyOnWriteArrayList<Long>();
	/** "id url" of every page downloaded since the tests started. */
	public static final List<String> downloads = new CopyOnWriteArrayList<String>();
	/** Thread of the last page each robot downloaded. */
	public static final Map<Long, Thread> downloadThreads = new ConcurrentHashMap<Long, Thread>();

	static {
		// A static block runs once per class load, so only one listener is registered however
		// often the class is used.
		Crawler.getInstance().registerListener(new CrawlerEvents());
	}

	/**
	 * @return ID of the robot created last.
	 */
	public static Long lastRobot() {
		// Throws IndexOutOfBoundsException when no robot has been created yet.
		return created.get(created.size() - 1);
	}

	/**
	 * @return How many times the robot downloaded the URL.
	 */
	public static long count(Long robotID, String url) {
		return downloads.stream().filter((robotID + " " + url)::equals).count();
	}

	/**
	 * @return How many pages the robot downloaded.
	 */
	public static long count(Long robotID) {
		// The trailing space keeps robot 1 from also counting the pages of robot 12.
		return downloads.stream().filter(line -> line.startsWith(robotID + " ")).count();
	}

	@Override
	public void notifyNewRobotCreated(Long robotID, String type, String startURL) {
		created.add(robotID);
	}

	@Override
	public void notifyNewPageDownloaded(Long robotID, String URL, String pageContent) {
		downloads.add(robotID + " " + URL);
		// The entry is overwritten on every download, so it holds only the thread of that robot's
		// latest page.
		downloadThreads.put(robotID, Thread.currentThread());
	}

	@Override
	public void notifyRobotStateUpdate(Long robotID, RobotState state) {
	}

	@Override
	public void notifyLinkObtained(Long robotID, String sourceURL, String targetURL) {
	}

	@Override
	public void notifyRobotDestroyed(Long robotID) {
	}

	@Override
	public void notifySinglePageDownloaded(File folder, String url, boolean downloadFlag, String pageContent) {
	}
}
