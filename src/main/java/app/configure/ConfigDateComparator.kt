/*
 * Orders models by configuration update date, newest first, with undated entries last.
 */
package app.configure

class ConfigDateComparator<T> :
        Comparator<T> {
    override fun compare(t: T, t1: T): Int = compareValues((t1 as ConfigureGameViewModel).config?.lastUpdateDate, (t as ConfigureGameViewModel).config?.lastUpdateDate)
}
