package info.allerel.player.cache

import app.cash.sqldelight.db.QueryResult
import app.cash.sqldelight.db.SqlDriver
import app.cash.sqldelight.db.SqlSchema
import app.cash.sqldelight.driver.jdbc.sqlite.JdbcSqliteDriver
import info.allerel.player.utils.AppStorage
import java.util.Properties

class DriverFactory {
    // A database file in the storage folder; the driver creates the schema when the file is new.
    fun createDriver(schema: SqlSchema<QueryResult.Value<Unit>>, name: String): SqlDriver =
        JdbcSqliteDriver("jdbc:sqlite:${AppStorage.directoryPath()}$name", Properties(), schema)
}
