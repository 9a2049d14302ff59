/*
 * Mutable holder pairing an int value with an int position, both as public fields.
 */
package kz.dallazo.comps.threads;

class ValueSet {

  public int value;
  public int pos;
  
}
