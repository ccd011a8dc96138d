/*
 * Keeps one shared controller that stores robots in an inner pool map keyed by ID. It passes
 * start, stop, pause, resume and reset commands on to that pool, and sends robot events to every
 * registered ICrawlerListener. Robots report back through the package-private notify methods,
 * which log some events and call each listener in turn. A robot must be registered before it can
 * be started, because every command looks its ID up in the pool. A separate WebClient fetches
 * explicit page sets outside any robot.
 */
package cz.melderio.cvut.pro.crawler;

import com.gargoylesoftware.htmlunit.FailingHttpStatusCodeException;
import com.gargoylesoftware.htmlunit.Page;
import com.gargoylesoftware.htmlunit.WebClient;

import cz.melderio.cvut.pro.interfaces.webcrawler.ICrawlerListener;
import cz.melderio.cvut.pro.interfaces.webcrawler.IForm;
import cz.melderio.cvut.pro.interfaces.webcrawler.IWebCrawler;
import cz.melderio.cvut.pro.interfaces.webcrawler.IWebPagesFilter;
import cz.melderio.cvut.pro.logger.SystemLogger;
import cz.melderio.cvut.pro.utils.CommonFunctions;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Web Robot Crawler controller.
 */
public class Crawler implements IWebCrawler {
	/**
	 * Created lazily by the first getInstance call and never reset afterwards.
	 */
	private static Crawler crawler;

	private List<ICrawlerListener> listeners;
	private RobotPool robotPool;

	/**
	 * Highest ID handed out so far. The counter only grows, so an ID freed by unregisterRobot is
	 * never given out again.
	 */
	private int robotCounterInc = 0;
	/**
	 * Used only by crawlPageSet; the constructor turns JavaScript and CSS off for it.
	 */
	private WebClient universalClient;

	private Crawler() {
		listeners = new ArrayList<ICrawlerListener>();
		robotPool = new RobotPool();
		this.universalClient = new WebClient();
		this.universalClient.getOptions().setJavaScriptEnabled(false);
		this.universalClient.getOptions().setCssEnabled(false);
	}

	/**
	 * Get singleton Crawler controller instance. There can only be one
	 * instance.
	 * 
	 * @return the shared Crawler instance
	 */
	public static Crawler getInstance() {
		if (crawler == null) {
			crawler = new Crawler();
		}
		return crawler;
	}

	@Override
	public void start(Long robotID) {
		// False covers an unknown ID and any robot not in READY. A STOPPED robot is switched back
		// to RUNNING but still reports false, so this error is logged for it too.
		boolean robotStarted = robotPool.startRobot(robotID);

		if (!robotStarted) {
			SystemLogger.logError("Robot " + robotID + "has not been started. " + "An error occured during starting process.", this.getClass());
		}
	}

	@Override
	public void stop(Long robotID) {
		robotPool.stopRobot(robotID);
	}

	@Override
	public void pause(Long robotID) {
		robotPool.pauseRobot(robotID);
	}

	@Override
	public void resume(Long robotID) {
		robotPool.resumeRobot(robotID);
	}

	@Override
	public void startAll() {
		// The per-robot result is ignored here, so failures show up only through the pool's own
		// error log.
		for (Long robotID : robotPool.getAllIDs()) {
			robotPool.startRobot(robotID);
		}
	}

	@Override
	public void stopAll() {
		for (Long robotID : robotPool.getAllIDs()) {
			robotPool.stopRobot(robotID);
		}
	}

	@Override
	public void pauseAll() {
		for (Long robotID : robotPool.getAllIDs()) {
			robotPool.pauseRobot(robotID);
		}
	}

	@Override
	public void resumeAll() {
		for (Long robotID : robotPool.getAllIDs()) {
			robotPool.resumeRobot(robotID);
		}
	}

	@Override
	public Long registerAnonymousRobot(String startUrl) {
		// Example: after two registrations robotCounterInc is 2, so this robot gets ID 3. The
		// counter advances only if the pool accepts the robot.
		long robotID = robotCounterInc + 1;

		// create new anonymous robot and add it to robot pool
		AnonymousRobot robot = new AnonymousRobot(this, robotID);
		if (robotPool.addRobot(robotID, robot)) {
			robot.setStartURL(startUrl);
			robotCounterInc = (int) robotID;
			notifyListenersNewRobotCreated(robotID, "Anonymous", startUrl);
			return robotID;
		} else {
			return null;
		}
	}

	@Override
	public Long registerSignedRobot(String startUrl, String username, String password, IForm form) {
		long robotID = robotCounterInc + 1;

		// create new signed robot and add it to robot pool
		SignedRobot signedRobot = new SignedRobot(this, robotID, form);
		// Credentials and the logout link are set before the pool insert. SignedRobot's validator
		// uses the logout link to keep that URL out of its queue.
		signedRobot.setUserCredentials(username, password, form.getLogoutLink());
		if (robotPool.addRobot(robotID, signedRobot)) {
			signedRobot.setStartURL(startUrl);
			robotCounterInc = (int) robotID;
			notifyListenersNewRobotCreated(robotID, "Signed", startUrl);
			return robotID;
		} else {
			return null;
		}
	}

	@Override
	public boolean unregisterRobot(Long robotID) {
		// destroyRobot stops the robot before removing it. Listeners hear about it only when an
		// entry was actually removed.
		boolean robotDestroyed = robotPool.destroyRobot(robotID);
		if (robotDestroyed) {
			notifyListenersRobotDestroyed(robotID);
		}
		return robotDestroyed;
	}

	@Override
	public void registerListener(ICrawlerListener listener) {
		this.listeners.add(listener);
	}

	@Override
	public void resetRobot(Long robotID) {
		robotPool.resetRobot(robotID);
	}

	@Override
	public void resetRobots() {
		// resetRobot changes only robots in STOPPED, FAILED or FINISHED; robots in any other state
		// keep theirs.
		for (Long robotID : robotPool.getAllIDs()) {
			resetRobot(robotID);
		}
	}

	@Override
	public RobotState getRobotState(Long robotID) {
		AbstractRobot robot = robotPool.getRobot(robotID);
		if (robot != null) {
			return robot.getRobotState();
		} else {
			return null;
		}
	}

	@Override
	public void changeStartURL(String startURL, Long robotID) {
		AbstractRobot robot = robotPool.getRobot(robotID);
		if (robot != null) {
			robot.setStartURL(startURL);
		}
	}

	/**
	 * Listeners are called in registration order. An exception from one stops the rest and goes
	 * back to the calling robot.
	 */
	void notifyListenersChangeRobotState(RobotState state, Long robotID) {
		for (ICrawlerListener listener : listeners) {
			listener.notifyRobotStateUpdate(robotID, state);
		}
	}

	void notifyListenersPageDownloaded(String url, String content, Long robotID) {
		SystemLogger.logInfo("Robot " + robotID + ": New page downloaded" + url, this.getClass());
		for (ICrawlerListener listener : listeners) {
			listener.notifyNewPageDownloaded(robotID, url, content);
		}
	}

	void notifyListenersLinkObtained(Long robotID, String sourceURL, String targetURL) {
		for (ICrawlerListener listener : listeners) {
			listener.notifyLinkObtained(robotID, sourceURL, targetURL);
		}
	}

	void notifyListenersNewRobotCreated(Long robotID, String type, String startURL) {
		SystemLogger.logInfo("New " + type + " robot created for start URL: " + startURL, this.getClass());

		for (ICrawlerListener listener : listeners) {
			listener.notifyNewRobotCreated(robotID, type, startURL);
		}
	}

	void notifyListenersRobotDestroyed(Long robotID) {
		for (ICrawlerListener listener : listeners) {
			listener.notifyRobotDestroyed(robotID);
		}
	}

	void notifyListenersSinglePageDownloaded(File folder, String url, boolean downloaded, String content) {
		for (ICrawlerListener listener : listeners) {
			listener.notifySinglePageDownloaded(folder, url, downloaded, content);
		}
	}

	@Override
	public void crawlPageSet(File folder, String[] pageSet) {
		// Download a set of explicitly defined pages
		// by the crawlPageSet request
		for (int i = 0; i < pageSet.length; i++) {
			try {
				Page page = universalClient.getPage(pageSet[i]);

				int statusCode = page.getWebResponse().getStatusCode();
				boolean pageReceivedSuccessfully = ((statusCode >= 200) && (statusCode < 300));

				if (pageReceivedSuccessfully) {
					// replace strips the schemes anywhere in the string, not just as a prefix. The
					// result is then given an .html ending and passed as the url argument.
					String fileName = CommonFunctions.getFileNameWithoutSlashes(pageSet[i].replace("http://", "").replace("https://", "")) + ".html";
					notifyListenersSinglePageDownloaded(folder, fileName, pageReceivedSuccessfully, page.getWebResponse().getContentAsString());
				}
			} catch (FailingHttpStatusCodeException e) {
			} catch (IOException e) {
			}

		}
	}

	@Override
	public StringBuilder getRobotHistory(Long robotID) {
		// robotID must be registered, since getRobot returns null for an unknown ID.
		return robotPool.getRobot(robotID).getHistory();
	}

	/**
	 * Robot Pool.
	 */
	private class RobotPool {
		/**
		 * HashMap, so getAllIDs returns IDs in no fixed order.
		 */
		private Map<Long, AbstractRobot> robots;

		RobotPool() {
			robots = new HashMap<Long, AbstractRobot>();
		}

		/**
		 * Add robot to the pool.
		 * 
		 * @param robotID
		 *            Identifier
		 * @param robot
		 *            Robot subclass instance
		 * @return True if the robot was successfully added.
		 */
		boolean addRobot(Long robotID, AbstractRobot robot) {
			if (!robots.containsKey(robotID)) {
				robots.put(robotID, robot);
				return true;
			}

			return false;
		}

		/**
		 * Start the robot.
		 * 
		 * @param robotID
		 * @return True if a ready robot was started.
		 */
		boolean startRobot(Long robotID) {
			if (robots.containsKey(robotID)) {
				AbstractRobot robot = robots.get(robotID);
				// When start throws IllegalThreadStateException, crawl is run directly on the
				// caller's thread instead.
				if (robot.getRobotState() == RobotState.READY) {
					try {
						robot.start();
					} catch (IllegalThreadStateException ex) {
						robot.crawl();
					}
					return true;
				} else {
					// A STOPPED robot gets its visited URLs cleared and is set RUNNING. It then
					// falls through to the error log and returns false.
					if (robot.getRobotState().equals(RobotState.STOPPED)) {
						robot.clearVisitedURLs();
						robot.changeState(RobotState.RUNNING);
					}
				}
			}
			// The message reads "Robot is not set" for an unknown ID and "Thread is not set" for
			// any robot that was not READY.
			SystemLogger.logError("Cannot start robot. " + (!robots.containsKey(robotID) ? "Robot is not set." : "Thread is not set."), this.getClass());
			return false;
		}

		/**
		 * Stop the robot. <br/>
		 * Only a running or paused robot is stopped.
		 * 
		 * @param robotID
		 */
		void stopRobot(Long robotID) {
			if (robots.containsKey(robotID)) {
				AbstractRobot robot = robots.get(robotID);
				if (robot.getRobotState().equals(RobotState.PAUSED) || robot.getRobotState().equals(RobotState.RUNNING)) {
					robot.changeState(RobotState.STOPPED);
				}
			}

		}

		/**
		 * Pause the robot. <br/>
		 * Only a running robot is paused.
		 * 
		 * @param robotID
		 */
		void pauseRobot(Long robotID) {
			// Unlike stopRobot there is no containsKey check here, so robotID must already be
			// registered.
			AbstractRobot robot = robots.get(robotID);

			// Pausing goes through setPause rather than changeState.
			if (robot.getRobotState() == RobotState.RUNNING) {
				robots.get(robotID).setPause(true);
			}
		}

		/**
		 * Resume the robot. <br/>
		 * Only a paused robot is resumed.
		 * 
		 * @param robotID
		 */
		void resumeRobot(Long robotID) {
			// Same precondition as pauseRobot: the robot must exist.
			AbstractRobot robot = robots.get(robotID);

			if (robot.getRobotState() == RobotState.PAUSED) {
				robots.get(robotID).setPause(false);
			}
		}

		/**
		 * Get robot instance by associated identifier.
		 * 
		 * @param robotID
		 * @return Robot instance.
		 */
		AbstractRobot getRobot(Long robotID) {
			return robots.get(robotID);
		}

		/**
		 * Reset the robot. It clears visited URLs and set state to ready.
		 * 
		 * @param robotID
		 */
		void resetRobot(Long robotID) {
			AbstractRobot robot = robots.get(robotID);
			// Only terminal states can be reset. Clearing visited URLs first lets the next run
			// revisit every page.
			if (robot.getRobotState() == RobotState.STOPPED || robot.getRobotState() == RobotState.FAILED || robot.getRobotState() == RobotState.FINISHED) {
				robot.clearVisitedURLs();
				robot.changeState(RobotState.READY);
			}
		}

		/**
		 * Get all Robot IDs.
		 * 
		 * @return Robot IDs
		 */
		Long[] getAllIDs() {
			// Returns a new array, so the All loops and resetRobots walk a snapshot of the IDs.
			return robots.keySet().toArray(new Long[0]);
		}

		/**
		 * Destroy the robot. Action cannot be undone.
		 * 
		 * @param robotID
		 * @return True if robot was destroyed.
		 */
		boolean destroyRobot(Long robotID) {
			Set<Long> keys = robots.keySet();
			Iterator<Long> iterator = keys.iterator();

			// try to find if robot with this id exists
			while (iterator.hasNext()) {
				// The key set is scanned linearly. stop goes through the outer controller and
				// changes only PAUSED or RUNNING robots before the entry is removed.
				Long key = (Long) iterator.next();

				// if it exists, remove robot and return from function
				if (key.equals(robotID)) {
					stop(robotID);
					robots.remove(key);
					return true;
				}
			}

			return false;
		}
	}

	@Override
	public void addFilter(IWebPagesFilter filter, Long robotID) {
		
	}

	@Override
	public void removeFilter(IWebPagesFilter filter, Long robotID) {
		
	}

	@Override
	public IForm getEmptyForm() {
		// Each call returns a fresh form. Callers fill it in for registerSignedRobot, which reads
		// its XPaths and logout link.
		return new SimpleForm();
	}
}
