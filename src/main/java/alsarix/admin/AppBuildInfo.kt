/*
 * Holds the app's version string as a compile-time constant.
 */
package alsarix.admin

object AppBuildInfo {
    const val VERSION = "0.1.117"
}
