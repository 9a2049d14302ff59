/*
 * Null-safe comparison of field values, as QueryRowSet uses them for change detection and sorting.
 */
package kz.dallazo.comps.utils;

public class ObjectUtil {

    /**
     * Values of one class that compare equal count as equal, so BigDecimal 1.5 and 1.50 are equal
     * here although equals says no; two nulls are equal.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static boolean isWickedEqual(Object o1, Object o2) {
        if (o1 == null || o2 == null) {
            return o1 == o2;
        }
        if (o1 instanceof Comparable && o1.getClass() == o2.getClass()) {
            return ((Comparable) o1).compareTo(o2) == 0;
        }
        return o1.equals(o2);
    }

    /**
     * Nulls go first when ascending; desc reverses the whole order.
     */
    @SuppressWarnings({ "rawtypes", "unchecked" })
    public static int compareObjects(Comparable o1, Object o2, boolean desc) {
        int result;
        if (o1 == null) {
            result = o2 == null ? 0 : -1;
        } else if (o2 == null) {
            result = 1;
        } else {
            result = o1.compareTo(o2);
        }
        return desc ? -result : result;
    }
}
