package io.a.a.a

enum class OperatingSystem {
    Windows,
    MacOS,
    Linux,
}
