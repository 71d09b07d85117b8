/*
 * Robolectric tests of AppDatabase's asynchronous helpers. Each helper is given a Recorder, which
 * implements both callback types and stores a tag plus payload for whichever method fires. The
 * call helper idles the main looper until that tag appears. One test inserts, reads, updates and
 * deletes work orders and photos, checking order and duplicate rules. The other checks that
 * history keeps the newest of equal texts and that SQL errors reach onFailed once tables are
 * dropped. The static instance is cleared before the database is built and again after it is
 * closed.
 */
package com.calroria.multitenant.entity.db

import android.os.Looper
import com.calroria.multitenant.entity.AbstractDbCallback
import com.calroria.multitenant.entity.db.entity.HistoryReportEntity
import com.calroria.multitenant.entity.db.entity.PhotoEntity
import com.calroria.multitenant.entity.db.entity.WorkOrderEntity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** AppDatabase's helpers: each result reaches the DbCallback / HistoryCallback method its callers override. */
@RunWith(RobolectricTestRunner::class)
class AppDatabaseTest {
    // the instance is static: one left by an earlier test class would hold that test's rows
    private val db = AppDatabase.getInstance(RuntimeEnvironment.getApplication().also { AppDatabase.instance = null })

    @After
    fun close() {
        db.close()
        AppDatabase.instance = null
    }

    /** Runs one helper and returns "method:payload" of the first callback it reaches. */
    private fun call(helper: (Recorder) -> Unit): String {
        val rec = Recorder()
        helper(rec)
        // Up to 250 tries at 20 ms, roughly 5 s, and then the test fails.
        for (i in 0 until 250) {
            shadowOf(Looper.getMainLooper()).idle()
            // Returns the first event recorded; later callbacks from the same helper are never
            // seen.
            rec.event?.let { return it }
            Thread.sleep(20)
        }
        throw AssertionError("no callback")
    }

    class Recorder : AbstractDbCallback(), HistoryCallback {
        var event: String? = null
        override fun onWorkOrderChanged() { event = "changed" }
        override fun onWorkOrdersInserted() { event = "ordersInserted" }
        /**
         * Payloads reduce each result to flowIds, remark/uploadStatus pairs or text@time, so list
         * order is part of every assertion.
         */
        override fun onWorkOrderLoaded(workOrders: DbRecords.WorkOrder) { event = "order:" + workOrders.flowId }
        override fun onWorkOrdersLoaded(workOrders: List<DbRecords.WorkOrder>) { event = "orders:" + workOrders.map { it.flowId } }
        override fun onPhotosInserted() { event = "photosInserted" }
        override fun onPhotosLoaded(paths: List<DbRecords.PhotoPathBean>) { event = "photos:" + paths.map { it.remark + "/" + it.uploadStatus } }
        override fun onPhotosDeleted() { event = "photosDeleted" }
        override fun onPhotoStatusUpdated() { event = "statusUpdated" }
        override fun onFailed(err: String?) { event = "failed" }
        override fun onHistoryReportsLoaded(reports: List<HistoryReportEntity>) { event = "reports:" + reports.map { it.historydiscipline + "@" + it.systemTime } }
        override fun onHistoryReportsInserted() { event = "reportsInserted" }
    }

    private fun order(flowId: String) = WorkOrderEntity().apply { userName = "shop01"; this.flowId = flowId }

    /**
     * Photos differ only by time, which also names the path, so t1, t2 and t3 identify rows in the
     * assertions.
     */
    private fun photo(flowId: String, time: String) = PhotoEntity().apply {
        userName = "shop01"; this.flowId = flowId; path = "/sdcard/$time.jpg"; status = "1"; systemTime = time
    }

    private fun report(text: String, time: String) = HistoryReportEntity().apply { historydiscipline = text; systemTime = time }

    @Test
    fun workOrdersAndPhotosRoundTrip() {
        assertEquals("changed", call { db.insertWorkOrder(it, order("F1")) })
        assertEquals("ordersInserted", call { db.insertWorkOrders(it, order("F2"), order("F3")) })
        // the same flowId again keeps the first row and its place
        assertEquals("changed", call { db.insertWorkOrder(it, order("F1")) })
        assertEquals("orders:[F1, F2, F3]", call { db.getWorkOrdersByUserName(it, "shop01") })
        assertEquals("order:F2", call { db.getWorkOrderByFlowId(it, "F2") })

        assertEquals("photosInserted", call { db.insertPhotos(it, photo("F1", "t1"), photo("F1", "t2"), photo("F2", "t3")) })
        // The flow, time and user reads list t2 before t1, with t3 first, which is the reverse of
        // insertion order and here also descending systemTime.
        assertEquals("photos:[t2/, t1/]", call { db.getPhotosByFlowId(it, "F1") })
        assertEquals("photos:[t3/]", call { db.getPhotosBySystemTime(it, "t3") })
        assertEquals("photos:[t3/, t2/, t1/]", call { db.getPhotosByUserName(it, "shop01") })

        // status 0 (failed) marks every photo of the flow "false"
        assertEquals("statusUpdated", call { db.updatePhotoStatus(it, 0, "F1") })
        // getAllPhotos lists in insertion order, unlike the filtered reads; t3 keeps its status
        // because only flow F1 was updated.
        assertEquals("photos:[t1/false, t2/false, t3/]", call { db.getAllPhotos(it) })

        // Deleting by time and deleting by flow report the same event; after both, only t2
        // remains.
        assertEquals("photosDeleted", call { db.deletePhotoBySystemTime(it, "t1") })
        assertEquals("photosDeleted", call { db.deletePhotosByFlowId(it, "F2") })
        assertEquals("photos:[t2/false]", call { db.getAllPhotos(it) })
        // Deleting a work order reports changed, the same event as a single insert.
        assertEquals("changed", call { db.deleteWorkOrderByFlowId(it, "F1") })
        assertEquals("orders:[F2, F3]", call { db.getWorkOrdersByUserName(it, "shop01") })
    }

    @Test
    fun historyKeepsNewestOfSameTextAndFailuresReachOnFailed() {
        assertEquals("reportsInserted", call { db.insertHistoryReports(it, report("a", "2024-05-01"), report("b", "2024-05-02")) })
        // Text a again with a newer time replaces the older a, and the newest entry comes first in
        // the list.
        assertEquals("reportsInserted", call { db.insertHistoryReports(it, report("a", "2024-05-03")) })
        assertEquals("reports:[a@2024-05-03, b@2024-05-02]", call { db.getAllHistoryReports(it) })

        // Dropping the tables under the helpers makes the next inserts fail inside them; the
        // expected result is onFailed, not an exception thrown into the test.
        db.openHelper.writableDatabase.execSQL("DROP TABLE historyreport")
        db.openHelper.writableDatabase.execSQL("DROP TABLE photo")
        assertEquals("failed", call { db.insertHistoryReports(it, report("c", "2024-05-04")) })
        assertEquals("failed", call { db.insertPhotos(it, photo("F1", "t1")) })
    }
}
