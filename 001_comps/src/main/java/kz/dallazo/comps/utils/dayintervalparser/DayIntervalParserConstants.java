/*
 * Token kind numbers and the lexical state for the day-interval grammar; each kind's value is its
 * index into tokenImage, which holds the printable form used when reporting tokens.
 */
package kz.dallazo.comps.utils.dayintervalparser;

public interface DayIntervalParserConstants {

  int EOF = 0;
  int DIGIT = 5;
  int SEPARATOR = 6;
  int INTERVAL_SEPARATOR = 7;
  int TIME_SEPARATOR = 8;
  int OPEN = 9;
  int CLOSE = 10;
  int MO = 11;
  int TU = 12;
  int WE = 13;
  int TH = 14;
  int FR = 15;
  int SA = 16;
  int SU = 17;
  int HOLIDAY = 18;
  int WORKING = 19;
  int LAST = 20;

  int DEFAULT = 0;

  /**
   * Entries 1 to 4 are the space, tab, newline and carriage-return tokens, which have no named
   * kind constant.
   */
  String[] tokenImage = {
    "<EOF>",
    "\" \"",
    "\"\\t\"",
    "\"\\n\"",
    "\"\\r\"",
    "<DIGIT>",
    "<SEPARATOR>",
    "\"-\"",
    "\":\"",
    "\"(\"",
    "\")\"",
    "<MO>",
    "<TU>",
    "<WE>",
    "<TH>",
    "<FR>",
    "<SA>",
    "<SU>",
    "<HOLIDAY>",
    "<WORKING>",
    "<LAST>",
  };

}
