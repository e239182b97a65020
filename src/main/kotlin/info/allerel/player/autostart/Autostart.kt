package io.a.a.a

interface Autostart {
    suspend fun enable()
    suspend fun disable()
}
