/*
 * Token kind numbers and lexical state for the language-guessing grammar; each kind indexes its
 * printable form in tokenImage.
 */
package kz.dallazo.comps.utils.guesslangparser;

public interface GuessLangParserConstants {

  int EOF = 0;
  int IDBEG = 1;
  int IDEND = 2;
  int ID = 3;
  int B = 4;
  int I = 5;
  int U = 6;
  int STYLE = 7;
  int TAG = 8;
  int UNKNOWN = 9;
  int TEXT = 10;

  int DEFAULT = 0;

  String[] tokenImage = {
    "<EOF>",
    "\"&\"",
    "\";\"",
    "<ID>",
    "<B>",
    "<I>",
    "<U>",
    "<STYLE>",
    "<TAG>",
    "<UNKNOWN>",
    "<TEXT>",
  };

}
