/*
 * Checks BigDecimalConverter's formatting for each NumberType, its rebuilding of the format after
 * separator, scale or type changes, its lenient parsing, and the per-language overload, which must
 * leave the converter's own symbols in place afterwards.
 */
package kz.dallazo.comps.utils;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.text.ParseException;

import org.junit.jupiter.api.Test;

import kz.dallazo.comps.utils.BigDecimalConverter.NumberType;

class BigDecimalConverterTest {

    /**
     * Formats with ',' as the decimal and ' ' as the grouping separator for the named type.
     */
    private static String format(String type, Number value) {
        return new BigDecimalConverter(NumberType.valueOf(type), ',', ' ').convertToStirng(value);
    }

    @Test
    void formatsEachFamilyRoundingHalfUp() {
        // DECIMAL_k shows exactly k fraction digits and the _S form adds grouping: for k = 3,
        // 1234.5 gives "1 234,500" and "1234,500".
        for (int k = 1; k <= 9; k++) {
            String frac = "5" + "0".repeat(k - 1);
            assertEquals("1 234," + frac, format("DECIMAL_" + k + "_S", 1234.5));
            assertEquals("1234," + frac, format("DECIMAL_" + k, 1234.5));
        }
        String[][] cases = {{"QUANTITY", "1 234,500"}, {"CURRENCY", "1 234,50"},
            {"CURRENCY_WO_SEPARATOR", "1234,50"}, {"DECIMAL_N_S", "1 234,5"},
            {"INTEGER", "1 235"}, {"INTEGER_WO_SEPARATOR", "1235"}};
        for (String[] c : cases) {
            assertEquals(c[1], format(c[0], 1234.5), c[0]);
        }
        // Half-up rounds away from zero, so -0.5 becomes -1.
        assertEquals("-1", format("INTEGER", -0.5));
        // 1.005 is 1.00499... in binary; a Double is rounded from its decimal text
        assertEquals("1,01", format("CURRENCY", 1.005));
        assertEquals("", format("CURRENCY", null));
        assertEquals("7,00", new BigDecimalConverter(NumberType.CURRENCY, ',').convertToStirng(7L));
    }

    @Test
    void separatorsAndScaleRebuildTheFormat() {
        // The no-argument converter uses '.' for decimals, ' ' for grouping and two fraction
        // digits.
        BigDecimalConverter c = new BigDecimalConverter();
        assertEquals("1 234.50", c.convertToStirng(1234.5));
        c.setDecimalSeparator(',');
        c.setGroupingSeparator('.');
        assertEquals("1.234,50", c.convertToStirng(1234.5));
        // Setting a scale switches the type to DECIMAL_N_S with that many fraction digits.
        c.setScale(3);
        assertEquals(NumberType.DECIMAL_N_S, c.getNumberType());
        assertEquals("1.234,500", c.convertToStirng(1234.5));
        c.setScale(0); // same type again, still rebuilt
        assertEquals("#,##0", c.getFormat());
        assertEquals("1.235", c.convertToStirng(1234.5));
        c.setNumberType(NumberType.DECIMAL_1);
        assertEquals("1234,5", c.convertToStirng(1234.5));
    }

    @Test
    void parsesWithTheConfiguredSeparators() throws ParseException {
        BigDecimalConverter c = new BigDecimalConverter();
        assertEquals(new BigDecimal("1234.50"), c.convertToBigDecimal("1 234.50"));
        assertEquals(new BigDecimal("-0.10"), c.convertToBigDecimal("-0.10"));
        // Parsing stops at the first character that cannot continue a number, so "12abc" gives 12,
        // while "abc" with no leading number throws.
        assertEquals(new BigDecimal("12"), c.convertToBigDecimal("12abc"));
        assertThrows(ParseException.class, () -> c.convertToBigDecimal("abc"));
        BigDecimalConverter i = new BigDecimalConverter(NumberType.INTEGER);
        assertEquals(new BigDecimal("1234"), i.convertToBigDecimal("1 234"));
        // The INTEGER type limits only the output; parsing still keeps the fraction.
        assertEquals(new BigDecimal("12.7"), i.convertToBigDecimal("12.7"));
        BigDecimalConverter d = new BigDecimalConverter(NumberType.DECIMAL_2_S, ',', '.');
        assertEquals(new BigDecimal("-1234567.89"), d.convertToBigDecimal("-1.234.567,89"));
    }

    @Test
    void formatsForALangAndRestoresItsOwnSymbols() {
        BigDecimalConverter c = new BigDecimalConverter();
        assertEquals("1,234.50", c.convertToStirng(1234.5, StringManager.LANG_EN));
        // The Russian symbols group with a no-break space, unlike the converter's plain space.
        assertEquals("1\u00a0234,50", c.convertToStirng(1234.5, StringManager.LANG_RU));
        assertEquals("1.01", c.convertToStirng(1.005, StringManager.LANG_EN));
        // only the one-argument overload maps null to ""; the symbols are restored anyway
        assertThrows(IllegalArgumentException.class, () -> c.convertToStirng(null, StringManager.LANG_RU));
        assertEquals("1 234.50", c.convertToStirng(1234.5));
    }
}
