package dev.dorravo.launcher.instance

/** Work running on one instance (a pack install, a content update), shown in the download panel. */
data class InstanceOperation(
    val instanceId: String,
    val title: String,
    val detail: String,
    /** 0..1, or null while the size is not known. */
    val progress: Float? = null,
)
