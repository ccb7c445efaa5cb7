/*
 * An age as a number plus a unit, ordered by unit first (months before years), then by number.
 */
package evdara.tentation.data;

public class Age implements Comparable<Age> {
  public int value;
  public AgeUnit unit;

  @Override
  public int compareTo(Age o) {
    int res = unit.compareTo(o.unit);
    if(res == 0)
      res = Integer.valueOf(value).compareTo(o.value);
    return res;
  }
}
