package com.velrerix.magicphoto;

/**
 * Rows are indexed by difficulty 0, 1 or 2, as set through setDifficulty.
 */
public final class DifficultyTable {
	
	// One row per difficulty level; the first column limits the preview hints.
	public static final byte[][] levels = {{4,1,2},{6,2,4},{8,3,6}};

}
