package app.api

/** What the app holds of the backend's answers for the whole run. */
object AppConfig {
    /** The push pass key that the device registration hands out. */
    @JvmField
    var umengPassKey: String? = null
}
