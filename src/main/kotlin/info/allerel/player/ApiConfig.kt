package info.allerel.player

/**
 * The app's version and the platform it runs on, as the device info the API stores.
 */
class ApiConfig(val appVersion: String) {
    /** One line: `app=<version>;os=<name> <version>;arch=<arch>;java=<version>`. */
    fun toPlatformInfo(): String =
        "app=$appVersion;os=${System.getProperty("os.name")} ${System.getProperty("os.version")};" +
            "arch=${System.getProperty("os.arch")};java=${System.getProperty("java.version")}"
}
