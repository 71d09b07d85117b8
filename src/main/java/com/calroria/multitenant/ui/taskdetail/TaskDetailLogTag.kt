/*
 * Holds a file-private log tag, the presenter's simple class name.
 */
package com.calroria.multitenant.ui.taskdetail

private val TAG =TaskDetailPresenter::class.java.simpleName
