package com.velrerix.magicphoto;

public class GameConstants {

  ///////////////////////////////////////////////////////////////////////////////////
  // GameConstants
  ///////////////////////////////////////////////////////////////////////////////////
  // Global constants
  ///////////////////////////////////////////////////////////////////////////////////
  //
  // Provides a central location for using global game constants
  //
  ///////////////////////////////////////////////////////////////////////////////////

  // Set the value for the score factor
  public static byte scoreFactor = 100;

  // Set the row count
  public static byte rowCount = 5;

  // Set the column count
  public static byte columnCount = 4;

  /**
   * Three rows of three values each. A row index outside 0 to 2 throws.
   */
  public final static byte[][] presets = { {4,1,2},
                                           {6,2,4},
                                           {8,3,6}};

  // Columns of presets
  public static byte previewsColumn = 0;
  public static byte normalScoreColumn = 1;
  public static byte expertScoreColumn = 2;

  // Vibration length in milliseconds
  public static short vibrationMs = 500;

  /**
   * These are not final, so any class can change them at runtime and every reader sees the new
   * value.
   */
  public static int finishMargin = 20;

  public static int finishMarginFactor = 2;

  /**
   * This is relative and ends in a slash. ScreenshotFiles writes its full paths out literally
   * rather than reading this.
   */
  public static String picturesPath = "Pictures/"; // System path to pictures folder

  /**
   * Methods in ScreenshotFiles and HighScoreStore return 0 and -1 or -4 directly rather than these
   * values.
   */
  public static byte resultOk = 0; // Return code for success
  public static byte resultFail = 1; // Return code for failure

}
