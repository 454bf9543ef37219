/*
 * Declares an empty public class that holds no state or behaviour.
 */
package player.stats

public class CdnStats
