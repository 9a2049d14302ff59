/*
 * Holds an int range from x to y, ordered by its start x alone; the one-argument constructor
 * leaves y at its default 0.
 */
package kz.dallazo.comps.utils.intrangeparser;

/**
 * Диапазон (от x до y).
 */
class Range implements Comparable<Range>{
    
    public int x;
    public int y;
    
    /**
     * Диапазон с единственным элементом
     */
    public Range(int x) {
        this.x = x;
    }
    
    /**
     * Диапазон с двумя элементами
     */
    public Range(int x, int y) {
        this.x = x;
        this.y = y;
    }            

    @Override
    public int compareTo(Range other) {
        return this.x - other.x;
    }            
}
