package com.welrolin.tv.data

import android.content.Context
import androidx.room.Room
import androidx.test.core.app.ApplicationProvider
import com.welrolin.tv.data.db.AppDatabase
import com.welrolin.tv.data.db.ProfileEntity
import com.welrolin.tv.data.db.ProfileType
import com.welrolin.tv.di.AppModule
import java.io.Closeable
import java.nio.file.Paths
import stubs.server.ProviderStandIn

/** An in-memory database and the provider stand-in, with the app's own HTTP and Xtream clients. */
class DataFixture : Closeable {
    val context: Context = ApplicationProvider.getApplicationContext()
    val db: AppDatabase = Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
    val server = ProviderStandIn(0, Paths.get("../stubs/server/data")).apply { start() }
    val http = AppModule.provideOkHttp()
    val xtream = AppModule.provideXtreamClient(http)

    /** Adds a profile and reads it back as the app does. */
    suspend fun profile(
        type: ProfileType = ProfileType.XTREAM,
        source: String = server.baseUrl(),
        password: String = "secret123",
    ): ProfileEntity {
        val id = db.profileDao().insert(ProfileEntity(name = "Test", type = type, source = source, username = "tester", password = password))
        return db.profileDao().getById(id)!!
    }

    override fun close() {
        db.close()
        server.stop()
    }
}
