/*
 * Formats numbers as strings and parses strings back to BigDecimal through one DecimalFormat.
 * setNumberType rebuilds that formatter from the chosen pattern and the stored decimal and
 * grouping separators. The separator setters and setScale change the same formatter, so every
 * later conversion on the instance sees the change. Constructors cascade down to the
 * three-argument one, defaulting to CURRENCY, a '.' decimal separator and a space as grouping
 * separator. Formatting rounds HALF_UP to the pattern's digits.
 */
package kz.dallazo.comps.utils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.Locale;

public class BigDecimalConverter {

  public static final String   FORMAT_DECIMAL_1                = "0.0";
  public static final String   FORMAT_DECIMAL_2                = "0.00";
  public static final String   FORMAT_DECIMAL_3                = "0.000";
  public static final String   FORMAT_DECIMAL_4                = "0.0000";
  public static final String   FORMAT_DECIMAL_5                = "0.00000";
  public static final String   FORMAT_DECIMAL_6                = "0.000000";
  public static final String   FORMAT_DECIMAL_7                = "0.0000000";
  public static final String   FORMAT_DECIMAL_8                = "0.00000000";
  public static final String   FORMAT_DECIMAL_9                = "0.000000000";

  public static final String   FORMAT_DECIMAL_1_S              = "#,##0.0";
  public static final String   FORMAT_DECIMAL_2_S              = "#,##0.00";
  public static final String   FORMAT_DECIMAL_3_S              = "#,##0.000";
  public static final String   FORMAT_DECIMAL_4_S              = "#,##0.0000";
  public static final String   FORMAT_DECIMAL_5_S              = "#,##0.00000";
  public static final String   FORMAT_DECIMAL_6_S              = "#,##0.000000";
  public static final String   FORMAT_DECIMAL_7_S              = "#,##0.0000000";
  public static final String   FORMAT_DECIMAL_8_S              = "#,##0.00000000";
  public static final String   FORMAT_DECIMAL_9_S              = "#,##0.000000000";

  public static final String   FORMAT_QUANTITY                 = "#,##0.000";
  public static final String   FORMAT_CURRENCY                 = "#,##0.00";
  public static final String   FORMAT_CURRENCY_WO_SEPARATOR    = "0.00";
  public static final String   FORMAT_INTEGER                  = "#,##0";
  public static final String   FORMAT_INTEGER_WO_SEPARATOR     = "0";

  public static final BigDecimal BD100 = new BigDecimal(100);

  public enum NumberType {
    QUANTITY(FORMAT_QUANTITY),
    CURRENCY(FORMAT_CURRENCY),
    CURRENCY_WO_SEPARATOR(FORMAT_CURRENCY_WO_SEPARATOR),
    INTEGER(FORMAT_INTEGER),
    DECIMAL_1_S(FORMAT_DECIMAL_1_S),
    DECIMAL_2_S(FORMAT_DECIMAL_2_S),
    DECIMAL_3_S(FORMAT_DECIMAL_3_S),
    DECIMAL_4_S(FORMAT_DECIMAL_4_S),
    DECIMAL_5_S(FORMAT_DECIMAL_5_S),
    DECIMAL_6_S(FORMAT_DECIMAL_6_S),
    DECIMAL_7_S(FORMAT_DECIMAL_7_S),
    DECIMAL_8_S(FORMAT_DECIMAL_8_S),
    DECIMAL_9_S(FORMAT_DECIMAL_9_S),
    /**
     * Has no pattern of its own; setNumberType builds "#,##0" followed by scale zero digits, so
     * scale 3 gives "#,##0.000".
     */
    DECIMAL_N_S(""),
    DECIMAL_1(FORMAT_DECIMAL_1),
    DECIMAL_2(FORMAT_DECIMAL_2),
    DECIMAL_3(FORMAT_DECIMAL_3),
    DECIMAL_4(FORMAT_DECIMAL_4),
    DECIMAL_5(FORMAT_DECIMAL_5),
    DECIMAL_6(FORMAT_DECIMAL_6),
    DECIMAL_7(FORMAT_DECIMAL_7),
    DECIMAL_8(FORMAT_DECIMAL_8),
    DECIMAL_9(FORMAT_DECIMAL_9),
    INTEGER_WO_SEPARATOR(FORMAT_INTEGER_WO_SEPARATOR);

    private String format;

    NumberType(String format) {
      this.format = format;
    }

    public String getFormat() {
      return format;
    }
  }

  /**
   * Holds the separators; setNumberType and the separator setters write into it and hand it to df,
   * which works from its own copy, so every change has to be reapplied.
   */
  private DecimalFormatSymbols dfs = new DecimalFormatSymbols();
  private DecimalFormat        df;
  private NumberType           numberType;
  private char                 decimalSeparator;
  private char                 groupingSeparator;
  private String               format;
  /**
   * Fraction digits used only by DECIMAL_N_S; stays 1 until setScale changes it.
   */
  private int                  scale = 1;

  // ------------------------------------------------------
  // CONSTRUCTORS
  // ------------------------------------------------------

  public BigDecimalConverter(NumberType numberType, char decimalSeparator, char groupingSeparator) {
    this.decimalSeparator    = decimalSeparator;
    this.groupingSeparator   = groupingSeparator;
    setNumberType(numberType); // до этого момента нельзя set!
  }

  public BigDecimalConverter() {
    this(NumberType.CURRENCY);
  }

  public BigDecimalConverter(NumberType numberType) {
    this(numberType, '.');
  }

  public BigDecimalConverter(NumberType numberType, final char decimalSeparator) {
    this(numberType, decimalSeparator, ' ');
  }

  // ------------------------------------------------------
  // METHODS
  // ------------------------------------------------------

  public String convertToStirng(final Number value) {
    // A null value yields an empty string.
    if (value == null) {
      return "";
    }
    return formatNumber(df, value);
  }

  /**
   * Этот метод нужно использовать исключительно изредка, когда к разным локалям нужно применять разное форматирование
   */
  public String convertToStirng(final Number value, final StringManager.Lang lang) {
    // The current symbols are saved and restored in finally, so the locale's separators apply to
    // this one call only, even if formatting throws.
    DecimalFormatSymbols oldDfs = df.getDecimalFormatSymbols();
    try {
      DecimalFormatSymbols locDfs = DecimalFormatSymbols.getInstance(new Locale(lang.getCode()));
      df.setDecimalFormatSymbols(locDfs);

      return formatNumber(df, value);
    } finally {
      df.setDecimalFormatSymbols(oldDfs);
    }
  }

  private String formatNumber(final DecimalFormat decimalFormat, final Number value) {
    // Double форматируем через строковое представление, чтобы не выводить двоичную погрешность
    if (value instanceof Double) {
      // For example, with pattern "0.00" the double 2.675 becomes the BigDecimal 2.675 and rounds
      // HALF_UP to "2.68", whereas the double's exact binary value lies just below 2.675.
      return decimalFormat.format(new BigDecimal(value.toString()));
    } else {
      return decimalFormat.format(value);
    }
  }

  public String convertToStirng(long value) {
    // Goes straight to df without the Double handling, since a long has no fraction.
    return df.format(value);
  }

  public BigDecimal convertToBigDecimal(String value) throws ParseException {
    // parse reads from the start of the string and may stop before its end; text with no leading
    // number throws ParseException. For non-integer types the result is already a BigDecimal,
    // because parseBigDecimal is on; for INTEGER types it is another Number. Going through
    // toString turns either kind into a BigDecimal.
    Number nmb = df.parse(value);
    return new BigDecimal(nmb.toString());
  }

  // ------------------------------------------------------
  // GETTERS & SETTERS
  // ------------------------------------------------------

  public NumberType getNumberType() {
    return numberType;
  }

  public void setNumberType(final NumberType numberType) {
    // Rebuilds only when no type is set yet or the type changes. DECIMAL_N_S always rebuilds, so
    // setScale takes effect even while that type is already selected.
    if (this.numberType == null || this.numberType != numberType || this.numberType==NumberType.DECIMAL_N_S) {
      this.numberType = numberType;
      switch (numberType) {
        case QUANTITY:
        case CURRENCY:
        case CURRENCY_WO_SEPARATOR:
        case DECIMAL_1_S:
        case DECIMAL_2_S:
        case DECIMAL_3_S:
        case DECIMAL_4_S:
        case DECIMAL_5_S:
        case DECIMAL_6_S:
        case DECIMAL_7_S:
        case DECIMAL_8_S:
        case DECIMAL_9_S:
        case DECIMAL_1:
        case DECIMAL_2:
        case DECIMAL_3:
        case DECIMAL_4:
        case DECIMAL_5:
        case DECIMAL_6:
        case DECIMAL_7:
        case DECIMAL_8:
        case DECIMAL_9:
          // Both separators come from the fields, so the constructor has to assign them before the
          // first call.
          dfs.setDecimalSeparator(decimalSeparator);
          dfs.setGroupingSeparator(groupingSeparator);
          format = numberType.getFormat();
          df = new DecimalFormat(format, dfs);
          // Parsing returns a BigDecimal, keeping the exact digits of the input.
          df.setParseBigDecimal(true);
          df.setRoundingMode(RoundingMode.HALF_UP);
          break;
        case DECIMAL_N_S:
          dfs.setDecimalSeparator(decimalSeparator);
          dfs.setGroupingSeparator(groupingSeparator);
          format = "#,##0";
          // A scale of 0 or less leaves out the decimal point, giving the whole-number pattern
          // "#,##0".
          if (scale>0) {
            format += ".";
            for (int i=0; i<scale; i++) {
              format += "0";
            }
          }
          df = new DecimalFormat(format, dfs);
          df.setParseBigDecimal(true);
          df.setRoundingMode(RoundingMode.HALF_UP);
          break;
        // Integer patterns leave parseBigDecimal off; HALF_UP still rounds any fraction when
        // formatting, so 2.5 gives "3".
        case INTEGER:
        case INTEGER_WO_SEPARATOR:
          dfs.setDecimalSeparator(decimalSeparator);
          dfs.setGroupingSeparator(groupingSeparator);
          format = numberType.getFormat();
          df = new DecimalFormat(format, dfs);
          df.setRoundingMode(RoundingMode.HALF_UP);
          break;
        default:
          break;
      }
    }
  }

  public char getDecimalSeparator() {
    return decimalSeparator;
  }

  public void setDecimalSeparator(char decimalSeparator) {
    this.decimalSeparator = decimalSeparator;
    // Before the first setNumberType, df is null and only the field is stored; afterwards dfs is
    // updated and reapplied, because df keeps its own copy.
    if (df != null) {
      dfs.setDecimalSeparator(decimalSeparator);
      df.setDecimalFormatSymbols(dfs);
    }
  }

  public char getGroupingSeparator() {
    return groupingSeparator;
  }

  public void setGroupingSeparator(char groupingSeparator) {
    this.groupingSeparator = groupingSeparator;
    // Same handling as setDecimalSeparator, for the grouping character.
    if (df != null) {
      dfs.setGroupingSeparator(groupingSeparator);
      df.setDecimalFormatSymbols(dfs);
    }
  }

  public String getFormat() {
    return format;
  }

  public void setScale(int scale) {
    // Switches the instance to DECIMAL_N_S whatever type it had, rebuilding the pattern with this
    // many fraction digits.
    this.scale = scale;
    setNumberType(NumberType.DECIMAL_N_S);
  }
}
