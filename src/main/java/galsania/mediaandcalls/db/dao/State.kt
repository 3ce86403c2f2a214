package galsania.mediaandcalls.db.dao

/**
 * A stream's rule. value is the index of its radio button, and equals the ordinal that
 * StateConverter stores.
 */
enum class State(val value: Int) {
    NONE(0),
    LOCKED(1),
    RANGE(2)
}
