/*
 * Declares a package-wide log tag holding VideoActivity's simple class name.
 */
package com.calroria.multitenant.ui.videoevidence

val tag = VideoActivity::class.java.simpleName
