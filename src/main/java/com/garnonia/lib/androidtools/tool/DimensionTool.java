package com.garnonia.lib.androidtools.tool;

/**
 * Dimension tool, these functions most about the dimension calculating.
 */
public class DimensionTool {

	private static DimensionTool instance = new DimensionTool();

	public static DimensionTool getInstance() {
		return instance;
	}

	/**
	 * Check the region between the two points is or not the in the specified
	 * region.
	 * 
	 * @param p1X
	 *            First point x.
	 * @param p1Y
	 *            First point y.
	 * @param p2X
	 *            Second point x.
	 * @param p2Y
	 *            Second point y.
	 * @param targetX1
	 *            Specified region x1.
	 * @param targetY1
	 *            Specified region y1.
	 * @param targetX2
	 *            Specified region x2.
	 * @param targetY2
	 *            Specified region y2.
	 * @return Whether the region between the two points is in the specified
	 *         region.
	 */
	public boolean isIn(float p1X, float p1Y, float p2X, float p2Y,
			float targetX1, float targetY1, float targetX2, float targetY2) {
		// The result stays true unless both points lie beyond the same edge. A segment crossing
		// the region counts as in: with region x 0..10, points at x = -5 and x = 15 give true.
		// Points past different edges also give true.
		boolean result = true;
		/* Out of the region on the left */
		if ((p1X < targetX1 && p2X < targetX1)
				/* Out of the region on the right */
				|| (p1X > targetX2 && p2X > targetX2)
				/* Out of the region on the top */
				|| (p1Y < targetY1 && p2Y < targetY1)
				/* Out of the region on the bottom */
				|| (p1Y > targetY2 && p2Y > targetY2)) {
			result = false;
		}
		return result;
	}

}
