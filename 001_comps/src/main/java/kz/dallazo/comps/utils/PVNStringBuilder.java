/*
 * Collects text in one private StringBuilder and offers chainable methods that append to it and
 * return the same instance, so calls can be strung together. The method families differ in what
 * they add around a value: a adds it as is, s puts one space in front, f clears the buffer first,
 * d adds the current delimiter after it, and j writes a quoted name, a colon, the value and the
 * delimiter as a JSON-like field. Because d and j leave a trailing delimiter, callers either cut
 * it from the buffer with dr or read the text through toStringWod or wod, which drop it only from
 * the returned string. The delimiter is per-instance state that can be changed in the middle of
 * building. dr, toStringWod and wod remove as many characters as the delimiter has at the moment
 * they run, so changing it earlier changes how much is cut.
 */
package kz.dallazo.comps.utils;

import java.math.BigDecimal;
import java.util.List;

/**
 * Этот класс будет использоваться для работы со строками.
 * Он будет создавать обертку для StringBuilder с дополнительными методами, которые будут облегчать работу со строками.
 * <p>
 * Пример использования:
 * PVNStringBuilder sb = PVNStringBuilder.sb();
 * sb.a("Hello, ").a("world!").ln();
 * System.out.println(sb.toString());
 */
public class PVNStringBuilder {
    /**
     * Key of the system property that both newLine overloads read, so they emit the platform
     * separator, while ln always emits NEWLINE.
     */
    private static final String LINE_SEPARATOR = "line.separator";
    /**
     * Used by the no-argument constructor and by setDefaultDelimiter; the concat overloads without
     * a delimiter pass their own literal comma instead of this constant.
     */
    private static final String DEFAULT_DELIMITER = ",";
    private static final String NEWLINE = "\n";
    /**
     * Paired by index with JSON_CHARS_STR: the char at position k is replaced by the string at
     * position k, so both arrays must keep the same length and order. Control characters other
     * than these are not in the table and pass through unescaped.
     */
    private static final char[] JSON_CHARS = { '"', '\\', '/', '\n', '\t', '\r', '\b', '\f' };
    private static final String[] JSON_CHARS_STR = { "\\\"", "\\\\", "\\/", "\\n", "\\t", "\\r", "\\b", "\\f" };

    /**
     * The only text state: every append method writes here, and the overloads that take another
     * PVNStringBuilder read that instance's buffer directly.
     */
    private StringBuilder sb = new StringBuilder();
    /**
     * Appended by the d and j families and used by dr, toStringWod and wod to decide how many
     * trailing characters to strip; it may be longer than one character, so with ", " dr drops two
     * characters.
     */
    private String delimiter;

    /**
     * <br>Разделитель по-умолчанию - запятая ','.
     */
    public PVNStringBuilder() {
        delimiter = DEFAULT_DELIMITER;
    }

    /**
     * <p>Свой разделитель.
     */
    public PVNStringBuilder(String delimiter) {
        // Stored as given with no check; its length later decides how much dr and toStringWod cut.
        this.delimiter = delimiter;
    }

    /**
     * Статический метод для упрощения создания новых экземпляров.
     * <p>Разделитель по-умолчанию - запятая ','.
     */
    public static PVNStringBuilder sb() {
        return new PVNStringBuilder();
    }

    /**
     * Статический метод для упрощения создания новых экземпляров c выполнением метода a(String str).
     * <p>Разделитель по-умолчанию - запятая ','.
     */
    public static PVNStringBuilder sb(String str) {
        return new PVNStringBuilder().a(str);
    }

    /**
     * Статический метод для упрощения создания новых экземпляров c выполнением метода a(String format, Object... args).
     * <p>Разделитель по-умолчанию - запятая ','.
     */
    public static PVNStringBuilder sb(String format, Object... args) {
        // String.format runs before anything is appended, so a bad pattern throws and no builder
        // is returned.
        return new PVNStringBuilder().a(format, args);
    }

    /**
     * The append overloads and the a overloads below are the same pass-throughs to
     * StringBuilder.append, so either name can be used in a chain.
     */
    public PVNStringBuilder append(boolean b) {
        sb.append(b);
        return this;
    }

    public PVNStringBuilder append(char c) {
        sb.append(c);
        return this;
    }

    public PVNStringBuilder append(char[] str) {
        sb.append(str);
        return this;
    }

    public PVNStringBuilder append(char[] str, int offset, int len) {
        sb.append(str, offset, len);
        return this;
    }

    public PVNStringBuilder append(CharSequence s) {
        sb.append(s);
        return this;
    }

    public PVNStringBuilder append(double d) {
        sb.append(d);
        return this;
    }

    public PVNStringBuilder append(float f) {
        sb.append(f);
        return this;
    }

    public PVNStringBuilder append(int i) {
        sb.append(i);
        return this;
    }

    public PVNStringBuilder append(long lng) {
        sb.append(lng);
        return this;
    }

    public PVNStringBuilder append(Object obj) {
        sb.append(obj);
        return this;
    }

    public PVNStringBuilder append(String str) {
        sb.append(str);
        return this;
    }

    public PVNStringBuilder a(boolean b) {
        sb.append(b);
        return this;
    }

    public PVNStringBuilder a(char c) {
        sb.append(c);
        return this;
    }

    public PVNStringBuilder a(char[] str) {
        sb.append(str);
        return this;
    }

    public PVNStringBuilder a(char[] str, int offset, int len) {
        sb.append(str, offset, len);
        return this;
    }

    public PVNStringBuilder a(CharSequence s) {
        sb.append(s);
        return this;
    }

    public PVNStringBuilder a(double d) {
        sb.append(d);
        return this;
    }

    public PVNStringBuilder a(float f) {
        sb.append(f);
        return this;
    }

    public PVNStringBuilder a(int i) {
        sb.append(i);
        return this;
    }

    public PVNStringBuilder a(long lng) {
        sb.append(lng);
        return this;
    }

    public PVNStringBuilder a(Object obj) {
        sb.append(obj);
        return this;
    }

    public PVNStringBuilder a(String str) {
        sb.append(str);
        return this;
    }

    public PVNStringBuilder a(PVNStringBuilder psb) {
        sb.append(psb.sb);
        return this;
    }

    /**
     * Этот метод позволяет добавлять в строку строку, полученную методом {@link String#format(String, Object...)}.
     */
    public PVNStringBuilder a(String format, Object... args) {
        // String.format uses the default format locale, so decimal separators produced by %f
        // follow that locale.
        return a(String.format(format, args));
    }

    /**
     * Each s overload adds one space before the value even when the buffer is empty, so s("a") on
     * a new builder gives " a".
     */
    public PVNStringBuilder s(boolean b) {
        sb.append(" ");
        sb.append(b);
        return this;
    }

    public PVNStringBuilder s(char c) {
        sb.append(" ");
        sb.append(c);
        return this;
    }

    public PVNStringBuilder s(char[] str) {
        sb.append(" ");
        sb.append(str);
        return this;
    }

    public PVNStringBuilder s(CharSequence s) {
        sb.append(" ");
        sb.append(s);
        return this;
    }

    public PVNStringBuilder s(double d) {
        sb.append(" ");
        sb.append(d);
        return this;
    }

    public PVNStringBuilder s(float f) {
        sb.append(" ");
        sb.append(f);
        return this;
    }

    public PVNStringBuilder s(int i) {
        sb.append(" ");
        sb.append(i);
        return this;
    }

    public PVNStringBuilder s(long lng) {
        sb.append(" ");
        sb.append(lng);
        return this;
    }

    public PVNStringBuilder s(Object obj) {
        sb.append(" ");
        sb.append(obj);
        return this;
    }

    public PVNStringBuilder s(String str) {
        sb.append(" ");
        sb.append(str);
        return this;
    }

    public PVNStringBuilder s(PVNStringBuilder psb) {
        sb.append(" ");
        sb.append(psb.sb);
        return this;
    }

    /**
     * Этот метод добавит к строке новое значение, удалив лишние пробелы.
     */
    public PVNStringBuilder r(String str) {
        sb.append(StringUtil.trim(str, ' ', TrimType.FIRST, 0));
        return this;
    }

    /**
     * Этот метод позволяет добавлять в строку строку, полученную методом {@link String#format(String, Object...)}.
     */
    public PVNStringBuilder s(String format, Object... args) {
        return s(String.format(format, args));
    }

    /**
     * Этот метод позволяет очистить строку.
     */
    public PVNStringBuilder f() {
        // Resets the length to zero but keeps the delimiter and the backing capacity; the f
        // overloads below do the same and then append one value, so f("x") on "abc" leaves "x".
        sb.setLength(0);
        return this;
    }

    public PVNStringBuilder f(boolean b) {
        sb.setLength(0);
        sb.append(b);
        return this;
    }

    public PVNStringBuilder f(char c) {
        sb.setLength(0);
        sb.append(c);
        return this;
    }

    public PVNStringBuilder f(char[] str) {
        sb.setLength(0);
        sb.append(str);
        return this;
    }

    public PVNStringBuilder f(CharSequence s) {
        sb.setLength(0);
        sb.append(s);
        return this;
    }

    public PVNStringBuilder f(double d) {
        sb.setLength(0);
        sb.append(d);
        return this;
    }

    public PVNStringBuilder f(float f) {
        sb.setLength(0);
        sb.append(f);
        return this;
    }

    public PVNStringBuilder f(int i) {
        sb.setLength(0);
        sb.append(i);
        return this;
    }

    public PVNStringBuilder f(long lng) {
        sb.setLength(0);
        sb.append(lng);
        return this;
    }

    public PVNStringBuilder f(Object obj) {
        sb.setLength(0);
        sb.append(obj);
        return this;
    }

    public PVNStringBuilder f(String str) {
        sb.setLength(0);
        sb.append(str);
        return this;
    }

    public PVNStringBuilder f(PVNStringBuilder psb) {
        sb.setLength(0);
        sb.append(psb.sb);
        return this;
    }

    public PVNStringBuilder f(String format, Object... args) {
        return f(String.format(format, args));
    }

    public PVNStringBuilder j(String name, String value) {
        // Decides whether the value is written raw: a trimmed value that starts with '{' and ends
        // with '}', such as " {"a":1} ", is treated as an already built object and copied without
        // quotes or escaping, and its inner text is not checked.
        boolean objectValue = false;
        if (value == null) {
            objectValue = true;
        } else {
            // Trimming also changes the text that gets written, so a plain value "  x  " is stored
            // as "x" without its outer spaces.
            value = value.trim();
            objectValue = value.startsWith("{") && value.endsWith("}");
        }
        sb.append('"').append(name).append("\":");
        if (value == null) {
            sb.append("null");
        } else if (objectValue) {
            sb.append(value);
        } else {
            sb.append('"');
            // Escaping uses the JSON_CHARS table, so the value a"b is written as "a\"b" inside the
            // quotes.
            sb.append(StringUtil.replaceCharsByStrings(value, JSON_CHARS, JSON_CHARS_STR));
            sb.append('"');
        }
        // Every field ends with the delimiter, including the last one, which the caller removes
        // with dr or wod before closing the object.
        sb.append(delimiter);
        return this;
    }

    public PVNStringBuilder j(String name, boolean value) {
        // Primitive values are written without quotes, so booleans and numbers come out as JSON
        // literals such as "n":5 followed by the delimiter.
        sb.append("\"").append(name).append("\":").append(value).append(delimiter);
        return this;
    }

    public PVNStringBuilder j(String name, int value) {
        sb.append("\"").append(name).append("\":").append(value).append(delimiter);
        return this;
    }

    public PVNStringBuilder j(String name, long value) {
        sb.append("\"").append(name).append("\":").append(value).append(delimiter);
        return this;
    }

    public PVNStringBuilder j(String name, BigDecimal value) {
        // toPlainString avoids exponent notation, so a BigDecimal of 1E+3 is written as 1000; a
        // null value is written as the literal null.
        sb.append("\"").append(name).append("\":").append(value == null ? "null" : value.toPlainString()).append(delimiter);
        return this;
    }

    public PVNStringBuilder j(String name, double value) {
        // BigDecimal.valueOf goes through Double.toString, so 1.0E-5 is written as 0.000010 and
        // 0.1 as 0.1; NaN and infinite values make it throw NumberFormatException.
        sb.append("\"").append(name).append("\":").append(BigDecimal.valueOf(value).toPlainString()).append(delimiter);
        return this;
    }

    public PVNStringBuilder j(String name, List<?> list) {
        // A null list and an empty list both produce "name":[] followed by the delimiter.
        sb.append("\"").append(name).append("\":[");
        if (list != null && !list.isEmpty()) {
            for (Object obj : list) {
                // Only Integer, String and BigDecimal are rendered. Long, Double, nested values
                // and null elements all become the literal "Unknown type". String items are quoted
                // and escaped as in j(String, String).
                if (obj instanceof Integer) {
                    sb.append(String.valueOf(obj));
                } else if (obj instanceof String) {
                    sb.append("\"").append(StringUtil.replaceCharsByStrings((String) obj, JSON_CHARS, JSON_CHARS_STR)).append("\"");
                } else if (obj instanceof BigDecimal) {
                    sb.append(obj == null ? "null" : ((BigDecimal) obj).toPlainString());
                } else {
                    sb.append("\"Unknown type\"");
                }
                sb.append(delimiter);
            }
            // Each element was followed by the delimiter, and this removes the last one so the
            // array has no trailing separator; it runs only when at least one element was written,
            // so the opening bracket of an empty array is never cut.
            dr();
        }
        // The closing bracket is followed by the delimiter like any other field, so the array can
        // be followed by more fields.
        sb.append("]").append(delimiter);
        return this;
    }

    public PVNStringBuilder d(boolean b) {
        sb.append(b).append(delimiter);
        return this;
    }

    public PVNStringBuilder d(char c) {
        sb.append(c).append(delimiter);
        return this;
    }

    public PVNStringBuilder d(char[] str) {
        sb.append(str).append(delimiter);
        return this;
    }

    public PVNStringBuilder d(CharSequence s) {
        sb.append(s).append(delimiter);
        return this;
    }

    public PVNStringBuilder d(double d) {
        sb.append(d).append(delimiter);
        return this;
    }

    public PVNStringBuilder d(float f) {
        sb.append(f).append(delimiter);
        return this;
    }

    public PVNStringBuilder d(int i) {
        sb.append(i).append(delimiter);
        return this;
    }

    public PVNStringBuilder d(long lng) {
        sb.append(lng).append(delimiter);
        return this;
    }

    public PVNStringBuilder d(Object obj) {
        sb.append(obj).append(delimiter);
        return this;
    }

    public PVNStringBuilder d(String str) {
        sb.append(str).append(delimiter);
        return this;
    }

    /**
     * Этот метод позволяет добавлять в строку строку, полученную методом {@link String#format(String, Object...)}.
     */
    public PVNStringBuilder d(String format, Object... args) {
        // Same as a with the formatted text followed by the delimiter, so d("%d", 5) with "," adds
        // "5,".
        return a(String.format(format, args)).append(delimiter);
    }

    public PVNStringBuilder d(PVNStringBuilder psb) {
        sb.append(psb.sb).append(delimiter);
        return this;
    }

    /**
     * Adds only the delimiter, for example to leave an empty slot between values.
     */
    public PVNStringBuilder d() {
        sb.append(delimiter);
        return this;
    }

    /**
     * A null array adds nothing; each element, null ones included, goes through
     * StringBuilder.append(Object), so a null element appears as the text null followed by the
     * delimiter.
     */
    public PVNStringBuilder d(Object[] objs) {
        if (objs != null) {
            for (Object obj: objs) {
                sb.append(obj).append(delimiter);
            }
        }
        return this;
    }

    public PVNStringBuilder d(List<Object> objs) {
        if (objs != null) {
            for (Object obj: objs) {
                sb.append(obj).append(delimiter);
            }
        }
        return this;
    }

    /**
     * Accepts a list of any element type, unlike d(List<Object>), which only takes lists declared
     * with Object as their element type.
     */
    public PVNStringBuilder ld(List<?> objs) {
        if (objs != null) {
            for (Object obj: objs) {
                sb.append(obj).append(delimiter);
            }
        }
        return this;
    }

    public PVNStringBuilder d(int[] ints) {
        if (ints != null) {
            for (int i: ints) {
                sb.append(i).append(delimiter);
            }
        }
        return this;
    }

    public PVNStringBuilder d(long[] ints) {
        if (ints != null) {
            for (long i: ints) {
                sb.append(i).append(delimiter);
            }
        }
        return this;
    }

    /**
     * Writes the elements and then drops the final delimiter, so ddr(new Object[]{1, 2}) with ","
     * gives "1,2"; with a null or empty array, dr removes the last delimiter-length characters of
     * text that was already in the buffer.
     */
    public PVNStringBuilder ddr(Object[] objs) {
        return d(objs).dr();
    }

    public PVNStringBuilder ddr(List<Object> objs) {
        return d(objs).dr();
    }

    public PVNStringBuilder lddr(List<?> objs) {
        return ld(objs).dr();
    }

    public PVNStringBuilder ddr(int[] ints) {
        return d(ints).dr();
    }

    public PVNStringBuilder ddr(long[] ints) {
        return d(ints).dr();
    }

    /**
     * Builds a fresh instance with the given delimiter and reads it through toStringWod, so
     * concat(";", a list of "a" and "b") returns "a;b", and an empty list returns an empty string.
     */
    public static String concat(String concatDelimiter, List<String> values) {
        PVNStringBuilder tmpSb = new PVNStringBuilder(concatDelimiter);
        for (String val: values) {
            tmpSb.d(val);
        }
        return tmpSb.toStringWod();
    }

    public static String concat(String concatDelimiter, String[] values) {
        PVNStringBuilder tmpSb = new PVNStringBuilder(concatDelimiter);
        for (String val: values) {
            tmpSb.d(val);
        }
        return tmpSb.toStringWod();
    }

    public static String concat(String concatDelimiter, int[] values) {
        PVNStringBuilder tmpSb = new PVNStringBuilder(concatDelimiter);
        for (int val: values) {
            tmpSb.d(val);
        }
        return tmpSb.toStringWod();
    }

    public static String concat(String concatDelimiter, long[] values) {
        PVNStringBuilder tmpSb = new PVNStringBuilder(concatDelimiter);
        for (long val: values) {
            tmpSb.d(val);
        }
        return tmpSb.toStringWod();
    }

    /**
     * Uses a literal comma, the same text as DEFAULT_DELIMITER.
     */
    public static String concat(List<String> values) {
        return concat(",", values);
    }

    public static String concat(String[] values) {
        return concat(",", values);
    }

    public static String concat(int[] values) {
        return concat(",", values);
    }

    public static String concat(long[] values) {
        return concat(",", values);
    }

    /**
     * Shortens the buffer by the current delimiter's length without checking that the tail is
     * actually the delimiter; a buffer shorter than the delimiter is left unchanged. With ", ",
     * the text "a, b, " becomes "a, b".
     */
    public PVNStringBuilder dr() {
        if (sb.length() >= delimiter.length()) {
            sb.setLength(sb.length() - delimiter.length());
        }
        return this;
    }

    /**
     * Appends only when the condition is true; a null str with a true condition appends the text
     * null.
     */
    public PVNStringBuilder i(boolean condition, String str) {
        if (condition) {
            sb.append(str);
        }
        return this;
    }

    /**
     * Этот метод позволяет добавлять в строку строку, полученную методом {@link String#format(String, Object...)}.
     */
    public PVNStringBuilder i(boolean condition, String format, Object... args) {
        // The format call runs even when the condition is false, so its arguments are still
        // evaluated and a bad pattern still throws.
        return i(condition, String.format(format, args));
    }

    public PVNStringBuilder ln() {
        sb.append(NEWLINE);
        return this;
    }

    /**
     * Unlike ln, writes whatever line.separator holds, which is "\r\n" on Windows, so the output
     * depends on the platform.
     */
    public PVNStringBuilder newLine() {
        sb.append(System.getProperty(LINE_SEPARATOR));
        return this;
    }

    /**
     * A zero or negative count appends nothing.
     */
    public PVNStringBuilder ln(int count) {
        for (int i = 0; i < count; i++) {
            ln();
        }
        return this;
    }

    public PVNStringBuilder newLine(int count) {
        String nr = System.getProperty(LINE_SEPARATOR);
        for (int i = 0; i < count; i++) {
            sb.append(nr);
        }
        return this;
    }

    public PVNStringBuilder br() {
        sb.append("<br>");
        return this;
    }

    public int length() {
        return sb.length();
    }

    /**
     * Passes straight to StringBuilder.setLength: a shorter length truncates, a longer one pads
     * with null characters, and a negative one throws.
     */
    public void setLength(int newLength) {
        sb.setLength(newLength);
    }

    public void clear() {
        sb.setLength(0);
    }

    @Override
    public String toString() {
        return sb.toString();
    }

    public String str() {
        return sb.toString();
    }

    /**
     * Trims only the returned string; the buffer keeps its leading and trailing whitespace.
     */
    public String toStringTrim() {
        return sb.toString().trim();
    }

    public String trim() {
        return sb.toString().trim();
    }

    /**
     * Returns the text without its last minus characters and leaves the buffer as it is; when
     * minus is larger than the length the full text comes back, so toString(3) on "ab" gives "ab".
     */
    public String toString(int minus) {
        if (sb.length() >= minus) {
            return sb.substring(0, sb.length() - minus);
        } else {
            return sb.toString();
        }
    }

    /**
     * The non-destructive counterpart of dr: "a,b," with "," is returned as "a,b", while later
     * appends still follow the trailing comma in the buffer.
     */
    public String toStringWod() {
        return toString(delimiter.length());
    }

    public String wod() {
        return toString(delimiter.length());
    }

    public String getDelimiter() {
        return delimiter;
    }

    /**
     * Устанавливает временный разделитель; прежний можно вернуть позже.
     * @param tempDelimiter временный разделитель
     * @return предыдущий разделитель
     */
    public String switchDelimiter(String tempDelimiter) {
        // Returning the old delimiter lets a caller write a nested section with another separator
        // and then restore it with setDelimiter.
        String oldDelimiter = delimiter;
        delimiter = tempDelimiter;
        return oldDelimiter;
    }

    public void setDelimiter(String delimiter) {
        this.delimiter = delimiter;
    }

    public void setDefaultDelimiter() {
        delimiter = DEFAULT_DELIMITER;
    }

    /**
     * True only when the buffer has no characters; whitespace counts as content.
     */
    public boolean isEmpty() {
        return sb.length() < 1;
    }
}
