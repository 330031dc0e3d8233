/*
 * Declares the navigation destinations; reordering the constants reorders the sidebar.
 */
package dev.dorravo.launcher.ui

/** The main window's tabs, in sidebar order. */
enum class NavTab {
    Home,
    Packs,
    Account,
    Settings,
    Logs,
}
