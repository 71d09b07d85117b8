/*
 * Supplies the two pages of the task detail pager, a photo fragment and a web fragment, each
 * paired with a title.
 */
package com.calroria.multitenant.ui.taskdetail.adapter

import android.support.v4.app.FragmentActivity
import android.support.v4.app.FragmentManager
import com.calroria.library.base.BaseFragmentPagerAdapter
import com.calroria.library.base.BaseLazyFragment
import com.calroria.multitenant.ui.taskdetail.TaskPhotoFragment
import com.calroria.multitenant.ui.taskdetail.TaskWebFragment

class TaskDetailViewPagerAdapter(activity: FragmentActivity) : BaseFragmentPagerAdapter<BaseLazyFragment>(activity) {

    /**
     * Fragments and titles are added in the same order, so the title at an index belongs to the
     * fragment at that index.
     */
    override fun init(fm: FragmentManager, list: MutableList<BaseLazyFragment>, mTitlePages: MutableList<String>) {
        list.run {
            add(TaskPhotoFragment.newInstance())
            add(TaskWebFragment.newInstance())
        }
        mTitlePages.run {
            add("照片")
            add("流转记录")
        }
    }
}
