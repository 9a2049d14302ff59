/*
 * Sorts QueryHelperField objects in ascending order of their group value, by subtracting one group
 * number from the other.
 */
package kz.dallazo.comps.jdbc;

import java.util.Comparator;

/**
 * Comparator for group by
 */
public class QueryHelperGroupByComparator implements Comparator<QueryHelperField> {
    @Override
    public int compare(QueryHelperField o1, QueryHelperField o2) {
        return (o1.getGroup() - o2.getGroup());
    }
}
