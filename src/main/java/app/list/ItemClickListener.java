/*
 * Declares no methods; PopularRankAdapter stores one and casts it on clicks.
 */
package app.list;

public interface ItemClickListener {
}
