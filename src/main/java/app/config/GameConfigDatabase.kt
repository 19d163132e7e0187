package app.config

import androidx.room.Database
import androidx.room.RoomDatabase
import androidx.room.TypeConverter
import androidx.room.TypeConverters
import java.util.Date
import org.json.JSONObject

@Database(entities = [RoomGameConfiguration::class], version = 2, exportSchema = false)
@TypeConverters(RoomConverters::class)
abstract class GameConfigDatabase : RoomDatabase() {
    abstract fun gameConfigDao(): GameConfigDao
}

class RoomConverters {
    @TypeConverter
    fun fromDate(date: Date?): String? = date.formatDate()

    @TypeConverter
    fun toDate(value: String?): Date? = value.parseDate()

    @TypeConverter
    fun fromJson(json: JSONObject?): String? = json?.toString()

    @TypeConverter
    fun toJson(value: String?): JSONObject? = value.parseJson()
}
