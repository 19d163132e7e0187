package app.config

import java.util.concurrent.Callable

class InsertConfigCallable(private val dao: GameConfigDao, private val config: RoomGameConfiguration) : Callable<Unit> {
    override fun call() = dao.insert(config)
}

class DeleteConfigCallable(private val dao: GameConfigDao, private val packageName: String) : Callable<Unit> {
    override fun call() = dao.deleteByPackageId(packageName)
}
