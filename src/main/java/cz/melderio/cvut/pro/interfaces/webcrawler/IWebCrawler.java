/*
 * Contract of a crawler that manages robots by Long IDs returned at registration; every per-robot
 * call takes that ID. Robots are registered either anonymous or signed with credentials and a
 * form, are then started, paused, resumed and stopped one by one or all together, and report their
 * events to registered listeners. crawlPageSet downloads a fixed list of URLs into a folder.
 */
package cz.melderio.cvut.pro.interfaces.webcrawler;

import java.io.File;

/**
 * Controls the robots of a web crawler: registration, run control, filters and page sets.
 */
public interface IWebCrawler {

	/**
	 * States a robot goes through during its life.
	 */
	enum RobotState {
		/**
		 * READY to FINISHED cover a normal run; FAILED and LOGIN_FAILED end it early.
		 */
		READY, RUNNING, PAUSED, STOPPED, FAILED, FINISHED, LOGIN_FAILED
	}

	void start(Long robotID);

	void stop(Long robotID);

	void pause(Long robotID);

	void resume(Long robotID);

	void startAll();

	void stopAll();

	void pauseAll();

	void resumeAll();

	Long registerAnonymousRobot(String startUrl);

	/**
	 * The form is normally one obtained from getEmptyForm and filled by the caller.
	 */
	Long registerSignedRobot(String startUrl, String userName, String userPwd, IForm signInForm);

	boolean unregisterRobot(Long robotID);

	void registerListener(ICrawlerListener listener);

	void resetRobot(Long robotID);

	void resetRobots();

	RobotState getRobotState(Long robotID);

	void changeStartURL(String startURL, Long robotID);

	IForm getEmptyForm();

	void crawlPageSet(File folder, String[] URLs);

	StringBuilder getRobotHistory(Long robotID);

	void addFilter(IWebPagesFilter filter, Long robotID);

	void removeFilter(IWebPagesFilter filter, Long robotID);
}
