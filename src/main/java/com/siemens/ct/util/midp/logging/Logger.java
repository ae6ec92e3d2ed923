/*
 * Keeps named loggers in a shared registry and writes formatted messages to the console and to a
 * log file on the phone. A message first passes isEnabledFor, which climbs the parent chain, found
 * from dotted name prefixes, until a logger with a level decides. log then adds the level, free
 * memory and an optional thread name and elapsed time. Parent links are recomputed lazily when the
 * registry has grown. The file and its stream are opened on the first file write and kept open for
 * later messages.
 */
package com.siemens.ct.util.midp.logging;

import com.siemens.mp.io.file.FileConnection;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;

public class Logger {
   private static Hashtable registry = new Hashtable();
   private static boolean fileEnabled;
   private static boolean consoleEnabled;
   private static boolean threadNameEnabled;
   private static boolean timestampEnabled;
   private String logPath = "file:///0:/java/jam/Games/MagicPhoto/LogFile/";
   private FileConnection logFile = null;
   private OutputStream logStream = null;
   private StringBuffer buffer = null;
   private long startTime;
   private LogLevel level;
   private String name;
   private Logger parent;
   private int registeredCount;
   private int indent = 0;

   /**
    * Declared after the registry so that the static block below can register it; the root has no
    * parent.
    */
   private static Logger root = new Logger("");
   
   static {
      registry.put("", root);
      root.setParent(null);
      root.setLevel(LogLevel.ALL);
   }

   private Logger(String name) {
      this.name = name;
      startTime = System.currentTimeMillis();
   }

   /**
    * Strips one dotted segment at a time: for "a.b.c" it tries "a.b", then "a", then returns root;
    * the empty name gives null.
    */
   private Logger findParent(String name) {
      if (name == null || name.length() == 0) {
         return null;
      }
      synchronized (registry) {
         while (true) {
            int delim = name.lastIndexOf('.');
            if (delim < 0) {
               return root;
            }
            name = name.substring(0, delim);
            Logger parent = (Logger) registry.get(name);
            if (parent != null) {
               return parent;
            }
        }
      }
   }

   public LogLevel getLevel() {
      return level;
   }

   public static synchronized Logger getLogger(String name) {
      Logger logger = (Logger) registry.get(name);
      if (logger == null) {
         logger = new Logger(name);
         registry.put(name, logger);
      }
      return logger;
   }

   public Logger getParent() {
      // A changed registry size means loggers were added since the parent was set, so a closer
      // ancestor may now exist.
      if (registry.size() != registeredCount) {
         setParent(findParent(name));
      }
      return parent;
   }

   public void info(String message) {
      log(LogLevel.INFO, message);
   }

   public boolean isEnabledFor(LogLevel level) {
      if (level == null) {
         return false;
      }
      // The nearest logger with a non-null level decides; loggers made by getLogger start with
      // none and inherit.
      Logger logger = this;
      while (logger != null) {
         LogLevel loggerLevel = logger.getLevel();
         if (loggerLevel != null) {
            if (loggerLevel == LogLevel.OFF) {
               return false;
            }
            return level.value() >= loggerLevel.value();
         }
         logger = logger.getParent();
      }
      return false;
   }

   public void log(LogLevel level, String message) {
      log(level, message, null);
   }

   public void log(LogLevel level, String message, Throwable thrown) {
      if (level == null) {
         level = LogLevel.DEBUG;
      }
      if (!isEnabledFor(level)) {
         return;
      }
      String line = message;
      if (buffer == null) {
         buffer = new StringBuffer(5000);
      } else {
    	  buffer.delete(0, buffer.length());
      }
      if (thrown != null) {
         line = message + " " + thrown;
      }
      if (threadNameEnabled) {
         line = Thread.currentThread().getName() + " " + line;
      }
      // Each prefix goes in front of the earlier ones, so elapsed time ends up first: elapsed 1200
      // and 50000 free bytes give "1200  [ 50000 ] " followed by the level and the message.
      line = level + " " + line;
      line = " [ " + Runtime.getRuntime().freeMemory() + " ] " + line;
      if (timestampEnabled) {
         long elapsed = System.currentTimeMillis() - startTime;
         line = elapsed + " " + line;
      }
      
      if (consoleEnabled) {
         System.out.println(line);
      }

      String fileLine = line;
      if (fileEnabled) {
         // Tabs for indent and a CRLF ending are added only to the file copy; the console line
         // stays unchanged.
         for (int i = 0; i < indent; i++) {
            fileLine = "\t" + fileLine;
         }
         fileLine += "\r\n";
         try {
        	if (logStream == null) {
        		// The file name carries the current time in milliseconds, so each newly opened
        		// stream gets its own file; a file of that name is deleted and made again.
        		logFile = (FileConnection)Connector.open(logPath + "Log" + System.currentTimeMillis() + ".txt");
	           	if (logFile.exists()){
	           		logFile.delete();
	        	}
	           	logFile.create();
	           	logStream = logFile.openOutputStream();
        	}
        	logStream.write(fileLine.getBytes());
         } catch (IOException writeError){
        	 System.out.println("Error writing log to file: " + writeError);
        	 // A file that could not be made is closed; the next message tries again.
        	 if (logStream == null && logFile != null) {
        		 try { logFile.close(); } catch (IOException e) {}
        	 }
         }
      }
   }

   public void setLevel(LogLevel level) {
      this.level = level;
   }

   public void setParent(Logger parent) {
      // Recording the registry size here lets getParent skip the search until another logger is
      // registered.
      this.parent = parent;
      registeredCount = registry.size();
   }
}
