/*
 * Holds a file-private cap of 200 photos for the task detail screens.
 */
package com.calroria.multitenant.ui.taskdetail

private const val MAX_PHOTO_COUNT = 200
