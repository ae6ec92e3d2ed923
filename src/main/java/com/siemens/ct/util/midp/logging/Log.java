/*
 * Forwards messages to the root logger, set to INFO, only while the enabled flag is set.
 */
package com.siemens.ct.util.midp.logging;

public class Log {

	private static Logger logger;
	static boolean enabled ;

	static {
      logger = Logger.getLogger("");
      logger.setLevel(LogLevel.INFO);
   }

   public static final void log(String message) {
	   if (enabled)
		   logger.info(message);
   }
}
