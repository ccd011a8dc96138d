/*
 * Holds the background colour that a robot's row takes in the robots list for each robot state,
 * filled once when the class loads.
 */
package cz.melderio.cvut.pro.utils;

import cz.melderio.cvut.pro.interfaces.webcrawler.IWebCrawler.RobotState;

import java.awt.Color;
import java.util.EnumMap;
import java.util.Map;

/**
 * Values shared by the whole application.
 */
public class CommonValues {

	/**
	 * Background colour of a robot in the robots list for each of its states.
	 */
	public static final Map<RobotState, Color> stateColors = new EnumMap<RobotState, Color>(RobotState.class);

	static {
		// An EnumMap keeps its keys in enum order; a state that is never put here gives null from
		// get, so each new state needs its own entry.
		stateColors.put(RobotState.READY, new Color(255, 255, 255));
		stateColors.put(RobotState.RUNNING, new Color(170, 230, 170));
		stateColors.put(RobotState.PAUSED, new Color(250, 230, 140));
		stateColors.put(RobotState.STOPPED, new Color(200, 200, 200));
		stateColors.put(RobotState.FAILED, new Color(240, 150, 150));
		stateColors.put(RobotState.FINISHED, new Color(160, 200, 250));
		stateColors.put(RobotState.LOGIN_FAILED, new Color(240, 170, 110));
	}
}
