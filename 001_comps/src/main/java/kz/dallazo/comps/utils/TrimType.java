/*
 * Selects which ends StringUtil.trim strips: leading, trailing, or both.
 */
package kz.dallazo.comps.utils;

public enum TrimType {
    FIRST, LAST, BOTH;
}
