package app.resource;

/**
 * States of a fetched resource, each carrying an integer code; error uses -1.
 */
public enum ResourceStatus {
  unset(0),
  set_from_cache(1),
  fetching(2),
  updating(3),
  up_to_date(4),
  error(-1);

  public final int pvalue;

  ResourceStatus(final int value) {
    pvalue = value;
  }
}
