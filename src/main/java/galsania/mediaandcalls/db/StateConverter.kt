/*
 * Room type converters that store State as its ordinal Int, so reordering State's constants
 * changes what saved rows decode to.
 */
package galsania.mediaandcalls.db

import androidx.room.TypeConverter
import galsania.mediaandcalls.db.dao.State

class StateConverter {

    @TypeConverter
    fun toState(value: Int): State = State.values()[value]

    @TypeConverter
    fun fromState(value: State) = value.ordinal

}
