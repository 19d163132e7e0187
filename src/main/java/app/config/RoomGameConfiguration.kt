/*
 * Room entity holding one configuration per package. The package name is the primary key, so a
 * replacing insert overwrites that package's earlier row.
 */
package app.config

import androidx.room.ColumnInfo
import androidx.room.Entity
import java.util.Date
import org.json.JSONObject

@Entity(tableName = "game_configuration_table",
        primaryKeys = ["package_table"])
data class RoomGameConfiguration(
        @ColumnInfo(name = "package_table")
        internal var packageName: String,
        @ColumnInfo(name = "create_date", index = true)
        internal val createDate: Date,
        @ColumnInfo(name = "last_launch_date", index = true)
        internal val lastLaunchDate: Date?,
        @ColumnInfo(name = "last_update_date", index = true)
        internal val lastUpdateDate: Date,
        @ColumnInfo(name = "config_field")
        internal val config: JSONObject
) {
    internal companion object {
        /**
         * This default ConfigScheme has custom_enable set to true and is used to build
         * configurations for packages that have none stored.
         */
        internal val DEFAULT_SCHEME = ConfigScheme()
    }
}
