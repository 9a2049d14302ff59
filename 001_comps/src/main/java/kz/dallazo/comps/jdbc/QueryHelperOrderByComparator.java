/*
 * Sorts QueryHelperField objects in ascending order of the absolute value of their order number.
 */
package kz.dallazo.comps.jdbc;

import java.util.Comparator;

/**
 * Comparator for order by
 */
public class QueryHelperOrderByComparator implements Comparator<QueryHelperField> {
    @Override
    public int compare(QueryHelperField o1, QueryHelperField o2) {
        // The sign is dropped, so order -3 compares as 3; for example, -3 against 2 gives 1.
        return ((o1.getOrder() < 0 ? -o1.getOrder() : o1.getOrder()) - (o2.getOrder() < 0 ? -o2.getOrder() : o2.getOrder()));
    }
}
