package info.allerel.player.utils

import java.awt.GraphicsEnvironment
import java.awt.Rectangle

/** A screen of the desktop, with its bounds on the desktop. */
data class Output(val name: String, val bounds: Rectangle)

/** The screens the desktop has; none without a display. */
object OutputsProvider {
    fun outputs(): List<Output> =
        if (GraphicsEnvironment.isHeadless()) emptyList()
        else GraphicsEnvironment.getLocalGraphicsEnvironment().screenDevices
            .map { Output(it.iDstring, it.defaultConfiguration.bounds) }
}
