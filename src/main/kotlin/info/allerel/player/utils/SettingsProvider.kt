package info.allerel.player.utils

/** What kind of device the program runs on. */
class DeviceSettings(private val tv: Boolean) {
    fun isAndroidTv() = tv
}

/** The device's settings: the desktop is no TV. */
object SettingsProvider {
    private val desktop = DeviceSettings(tv = false)

    fun current() = desktop
}
