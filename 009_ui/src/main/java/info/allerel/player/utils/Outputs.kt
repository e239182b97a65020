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

/** What kind of device the program runs on. */
class DeviceSettings(private val tv: Boolean) {
    fun isAndroidTv() = tv
}

/** The device's settings: the desktop is no TV. */
object SettingsProvider {
    private val desktop = DeviceSettings(tv = false)

    fun current() = desktop
}
