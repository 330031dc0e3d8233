/*
 * Gathers the Material icons the screens use behind one object, so screens ask for an action's
 * icon rather than a Material name. Each is a getter that reads the icon on access. Login uses the
 * auto-mirrored variant so it flips in right-to-left layouts.
 */
package dev.dorravo.launcher.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.Login
import androidx.compose.material.icons.filled.CloudDownload
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Refresh
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material.icons.filled.Upgrade
import androidx.compose.ui.graphics.vector.ImageVector

/** The icons the screens use, by the action they stand for. */
object HfIcons {
    val PlayArrow: ImageVector get() = Icons.Filled.PlayArrow
    val CloudDownload: ImageVector get() = Icons.Filled.CloudDownload
    val login: ImageVector get() = Icons.AutoMirrored.Filled.Login
    val refresh: ImageVector get() = Icons.Filled.Refresh
    val stop: ImageVector get() = Icons.Filled.Stop
    val upgrade: ImageVector get() = Icons.Filled.Upgrade
}
