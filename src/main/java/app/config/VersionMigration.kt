/*
 * Room migration between the two given versions that leaves schema and data unchanged.
 */
package app.config

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

internal class VersionMigration(startVersion: Int, endVersion: Int)
    : Migration(startVersion, endVersion) {

    override fun migrate(database: SupportSQLiteDatabase) {
        // Nothing to migrate.
    }
}
