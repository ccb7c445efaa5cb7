/*
 * Units for an Age; declaration order makes MONTH compare before YEAR.
 */
package evdara.tentation.data;

public enum AgeUnit {
  MONTH, YEAR
}
