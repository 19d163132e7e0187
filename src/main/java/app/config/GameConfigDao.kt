package app.config

import androidx.room.Dao
import androidx.room.Query
import app.json.AppObjectMapper
import io.reactivex.Single
import java.util.Date
import org.json.JSONObject

@Dao
internal abstract class GameConfigDao {

    /**
     * An absent package gives an empty list, not an error.
     */
    @Query("SELECT * FROM game_configuration_table WHERE package_table = :packageId LIMIT 1")
    internal abstract fun getByPackageIdImpl(packageId: String): Single<List<RoomGameConfiguration>>

    // Falls back to a default configuration when none is stored for the package.
    internal fun getByPackageId(packageId: String): Single<RoomGameConfiguration> {
       return getByPackageIdImpl(packageId)
            .map {
                // The default is never inserted, so every miss builds a new one with fresh dates.
                it.firstOrNull() ?: createDefaultConfig(packageId)
            }
    }

    @Query("SELECT * FROM game_configuration_table")
    internal abstract fun getAll(): Single<List<RoomGameConfiguration>>

    @Query("SELECT * FROM game_configuration_table")
    internal abstract fun observeAll(): i.b.h_2<List<RoomGameConfiguration>>

    companion object {

        // Create and update dates are now, last launch is null, and config holds the default
        // scheme as JSON.
        private fun createDefaultConfig(packageId: String): RoomGameConfiguration =
            RoomGameConfiguration(
                    packageId,
                    Date(),
                    null,
                    Date(),
                    JSONObject(
                            AppObjectMapper
                                    .DEFAULT
                                    .writeValueAsString(RoomGameConfiguration.DEFAULT_SCHEME)
                    )
            )
    }
}
