package app.ext.common.util.extensions

import android.content.Context
import androidx.room.Room
import app.config.GameConfigDao
import app.config.GameConfigDatabase
import app.config.VersionMigration
import io.reactivex.Completable
import io.reactivex.Flowable
import io.reactivex.Single
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

private var database: Pair<Context, GameConfigDatabase>? = null

/**
 * One database per process, opened on first use.
 */
@Synchronized
fun Context.getGameConfigurationDao(): GameConfigDao {
    val app = applicationContext
    val db = database?.takeIf { it.first === app }?.second
            ?: Room.databaseBuilder(app, GameConfigDatabase::class.java, "game_configuration")
                    .addMigrations(VersionMigration(1, 2))
                    .build()
                    .also { database = app to it }
    return db.gameConfigDao()
}

fun <T> Single<T>.ioAndMain(): Single<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun Completable.ioAndMain(): Completable = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

fun <T> Flowable<T>.ioAndMain(): Flowable<T> = subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
