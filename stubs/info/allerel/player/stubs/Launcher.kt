// STAND-IN launcher for the player API: starts the API stand-in (ApiStub) on a free loopback port,
// then the real program (info.allerel.player.MainKt) in its own JVM, pointed at it with
// -Dplayer.api. The stand-in prints the sign-in codes here and stops when the program ends.
package info.allerel.player.stubs

import java.io.File
import kotlin.system.exitProcess

fun main(args: Array<String>) {
    val stub = ApiStub().start()
    println("[API stand-in] listening at ${stub.baseUrl}")
    val java = File(System.getProperty("java.home"), "bin/java").path
    val program = ProcessBuilder(
        java, "-Dplayer.api=${stub.baseUrl}", "-cp", System.getProperty("java.class.path"), "info.allerel.player.MainKt", *args,
    ).inheritIO().start()
    val code = program.waitFor()
    stub.stop()
    exitProcess(code)
}
