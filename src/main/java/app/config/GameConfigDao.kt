/*
 * Gives Room access to game_configuration_table, where each row is keyed by package name. Reads
 * come either as a one-shot Single or as a live Flowable stream. Inserts replace any existing row,
 * and deletes remove rows by package. getByPackageId wraps the generated query so callers always
 * get a row: when nothing is stored, it returns a fresh default that is not saved.
 */
package app.config

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import app.json.AppObjectMapper
import io.reactivex.Flowable
import io.reactivex.Single
import java.util.Date
import org.json.JSONObject

@Dao
abstract class GameConfigDao {

    /**
     * The query returns a List, so a missing package gives an empty list rather than an error;
     * getByPackageId turns that empty list into a default.
     */
    @Query("SELECT * FROM game_configuration_table WHERE package_table = :packageId LIMIT 1")
    internal abstract fun getByPackageIdImpl(packageId: String): Single<List<RoomGameConfiguration>>

    // Falls back to a default configuration when none is stored for the package.
    internal fun getByPackageId(packageId: String): Single<RoomGameConfiguration> {
       return getByPackageIdImpl(packageId)
            .map {
                it.firstOrNull() ?: createDefaultConfig(packageId)
            }
    }

    @Query("SELECT * FROM game_configuration_table")
    internal abstract fun getAll(): Single<List<RoomGameConfiguration>>

    @Query("SELECT * FROM game_configuration_table")
    internal abstract fun observeAll(): Flowable<List<RoomGameConfiguration>>

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    abstract fun insert(config: RoomGameConfiguration)

    @Query("DELETE FROM game_configuration_table WHERE package_table = :packageId")
    abstract fun deleteByPackageId(packageId: String)

    companion object {

        // Both dates are set to now and the last launch date is null. The config JSON is the
        // default ConfigScheme serialized by Jackson, for example {"custom_enable":true}.
        fun createDefaultConfig(packageId: String): RoomGameConfiguration =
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
