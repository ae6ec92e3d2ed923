package com.siemens.ct.util.midp.logging;

/**
 * A log level. A logger passes a message whose level value is at least its own level's value;
 * OFF passes nothing. toString gives the name printed in the log line.
 */
public class LogLevel {
   public static final LogLevel ALL = new LogLevel("ALL", 0);
   public static final LogLevel DEBUG = new LogLevel("DEBUG", 1);
   public static final LogLevel INFO = new LogLevel("INFO", 2);
   public static final LogLevel OFF = new LogLevel("OFF", 3);

   private String name;
   private int value;

   private LogLevel(String name, int value) {
      this.name = name;
      this.value = value;
   }

   public int value() {
      return value;
   }

   public String toString() {
      return name;
   }
}
