/*
 * Tracks per-file download state for a fixed set of emulator files, downloads them with
 * okdownload, and starts a core scan once all tracked files are done. State lives in one
 * name-keyed map of UpdataDownloadCoreEvent: init loads it from the persisted cache, the
 * listener's callbacks update it, and after each change it is posted on EventBus as
 * CoreFileStatusEvent and saved back with putGameCoreMap. Failed tasks are queued again with a
 * fresh listener, counted per file name in a second map. When every entry is downloaded, the game
 * config is scanned and, depending on the core list size, a ScanTask runs with this manager as its
 * result listener.
 */
package com.garberix.emu.download

import android.text.TextUtils
import android.util.Log
import com.google.gson.internal.LinkedTreeMap
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.DownloadListener
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.garberix.base.api.getSize
import com.garberix.base.manager.createRootFile
import com.garberix.brower.tools.ScanTask
import com.garberix.emu.cache.getGameCoreMap
import com.garberix.emu.cache.putGameCoreMap
import com.garberix.emu.cache.setShowCoreDownloadTip
import com.garberix.emu.cache.scanGameConfigFile
import com.garberix.emu.cache.queryCoreList
import com.garberix.emu.main.handler.handScanCore
import com.garberix.emu.main.model.event.CoreFileStatusEvent
import com.garberix.emu.main.model.event.UpdataDownloadCoreEvent
import com.garberix.emu.tools.getJson
import java.io.File

class CoreFileDownloadManager : ScanTask.OnScanResultListener{
    companion object {
        /**
         * Single shared instance, so every listener it creates writes to the same two maps.
         */
        val instance = CoreFileDownloadManager()
        private val TAG: String = CoreFileDownloadManager.javaClass.simpleName
        /** Times a failed file is fetched again before its failure is reported. */
        private const val MAX_RETRIES = 3
        private val tag: String
            get() {
                return TAG
            }
    }
    /**
     * Keyed by file name. getDownloadStatusMap hands out this same instance, which callbacks keep
     * changing.
     */
    private var downloadStatusMap = HashMap<String, UpdataDownloadCoreEvent>()
    /**
     * Holds the retry count per file name. An entry is removed when the file completes or when it
     * finally fails, so the next download starts again from zero.
     */
    private val retries = HashMap<String, Int>()
    /**
     * If the cache is null or empty, the current map is left as it is, so progress already made in
     * memory is kept.
     */
    fun init() {
        Log.d(tag, "init -> CoreFileDownloadManager.init()")
        if (getGameCoreMap() != null && getGameCoreMap()!!.isNotEmpty()) {
            downloadStatusMap = buildEvents(getGameCoreMap()!!)
        }
    }

    /**
     * Entries whose key is not one of the nine listed file names are dropped. Each listed key goes
     * through the same fillEvent call.
     */
    private fun buildEvents(map: HashMap<String, LinkedTreeMap<String, Any>>): HashMap<String, UpdataDownloadCoreEvent> {
        val events = HashMap<String, UpdataDownloadCoreEvent>()
        if (map.isNotEmpty()) {
            map.keys.forEach {
                when (it) {
                    "PSP游戏核心.so" -> {
                        fillEvent(events, map, it)
                    }
                    "街机游戏核心.so" -> {
                        fillEvent(events, map, it)
                    }
                    "FC模拟器核心.so" -> {
                        fillEvent(events, map, it)
                    }
                    "PAUTH.zip" -> {
                        fillEvent(events, map, it)
                    }
                    "pgm.zip" -> {
                        fillEvent(events, map, it)
                    }
                    "MD游戏核心.so" -> {
                        fillEvent(events, map, it)

                    }
                    "PPSSPP.zip" -> {
                        fillEvent(events, map, it)
                    }
                    "GBA模拟核心.so" -> {
                        fillEvent(events, map, it)
                    }
                    "neogeo.zip" -> {
                        fillEvent(events, map, it)
                    }
                }
            }
        }
        return events
    }

    private fun fillEvent(
        events: HashMap<String, UpdataDownloadCoreEvent>, coreMap: HashMap<String, LinkedTreeMap<String, Any>>,
        key: String
    ) {
        // The cached value is Gson's LinkedTreeMap, where JSON numbers come back as Double. That
        // is why progress and progressValue are cast from Double before conversion.
        val item = coreMap[key]
        if (item != null && item.isNotEmpty()) {
            val event = UpdataDownloadCoreEvent()
            item.keys.forEach { field ->
                when (field) {
                    "fileName" -> {
                        event.fileName = item[field] as String
                    }
                    "isDownloaded" -> {
                        event.isDownloaded = item[field] as Boolean
                    }
                    "progress" -> {
                        // A null or blank progress becomes -1, which taskEnd also uses for a
                        // failed file. If the key is absent, the field keeps its default.
                        if (item[field] == null || TextUtils.isEmpty(item[field].toString())) {
                            event.progress = -1
                        } else {
                            event.progress = (item[field] as Double).toInt()
                        }
                    }
                    "progressValue" -> {
                        if (item[field] == null || TextUtils.isEmpty(item[field].toString())) {
                            event.progressValue
                        } else {
                            event.progressValue = (item[field] as Double).toLong()
                        }
                    }
                }
                // The event is stored once the first field is read, so any non-empty cached item
                // gets an entry even if it has none of these four fields.
                events[key] = event
            }
        }
    }

    fun getDownloadStatusMap(): HashMap<String, UpdataDownloadCoreEvent> {
        return downloadStatusMap
    }

    fun createDownloadTask(url: String, fileName: String): DownloadTask {
        // into /sdcard/Download, the storage root's Download folder the core and BIOS scans read
        return DownloadTask.Builder(encodeUrl(url), File(createRootFile(), "Download").path, fileName).setMinIntervalMillisCallbackProcess(300)
            .setPreAllocateLength(true).setAutoCallbackToUIThread(true).build()
    }

    /**
     * Each call returns a new listener with no state of its own. All of its effects go to the
     * manager's shared maps.
     */
    fun createDownloadListener(): DownloadListener {
        return object : DownloadListener {
            override fun taskStart(task: DownloadTask) {
            }

            override fun connectTrialEnd(task: DownloadTask, code: Int, responseHeaderFields: MutableMap<String, MutableList<String>>) {
            }

            override fun fetchStart(task: DownloadTask, blockIndex: Int, length: Long) {
            }

            /**
             * Adds each callback's offset to the stored progressValue and computes a percentage
             * against the file's current length. Example: stored 1000, offset 500, length 3000
             * gives 1500 / 3000 * 100 = 50. The first callback for an unknown file creates the
             * entry with progress 0.
             */
            override fun fetchProgress(task: DownloadTask, blockIndex: Int, currentOffset: Long) {
                val event: UpdataDownloadCoreEvent
                if (downloadStatusMap[task.file!!.name] == null) {
                    event = UpdataDownloadCoreEvent()
                    event.isDownloaded = false
                    event.progress = 0
                    event.progressValue = currentOffset
                    event.fileName = task.file!!.name
                    downloadStatusMap[task.file!!.name] = event
                } else {
                    event = downloadStatusMap[task.file!!.name]!!
                    event.isDownloaded = false
                    event.progressValue = event.progressValue + currentOffset
                    event.progress =
                            if (task.file!!.length() > 0) (event.progressValue.toFloat() / task.file!!.length() * 100).toInt()
                            else 0
                }
                // Each progress tick both broadcasts and persists the whole map.
                org.greenrobot.eventbus.EventBus.getDefault().post(CoreFileStatusEvent(downloadStatusMap))
                putGameCoreMap(downloadStatusMap)
                ((currentOffset.toFloat() / task.file!!.length() * 100).toInt().toString() + "%")
                Log.d(tag, "CorePaht:fetchProgress() -> file.name:${task.file!!.name}")
            }

            override fun connectStart(task: DownloadTask, blockIndex: Int, requestHeaderFields: MutableMap<String, MutableList<String>>) {
            }

            override fun fetchEnd(task: DownloadTask, blockIndex: Int, length: Long) {
            }

            override fun downloadFromBreakpoint(task: DownloadTask, info: BreakpointInfo) {
            }

            override fun taskEnd(task: DownloadTask, cause: EndCause, exception: Exception?) {
                if (exception != null) {
                    Log.d(tag, "CorePaht:taskEnd() -> Exception:" + exception.printStackTrace())
                    // Example: the first failure finds 0, stores 1 and queues the file again. Once
                    // the stored count reaches 3, the next failure takes the else branch. So a
                    // file gets at most four attempts before -1 is reported.
                    val tries = retries[task.filename!!] ?: 0
                    if (tries < MAX_RETRIES) {
                        retries[task.filename!!] = tries + 1
                        createDownloadTask(task.url, task.filename!!).enqueue(createDownloadListener())
                    } else {
                        // failed for good: shown as not downloaded, so install can start it again
                        retries.remove(task.filename!!)
                        downloadStatusMap[task.filename!!]?.progress = -1
                        org.greenrobot.eventbus.EventBus.getDefault().post(CoreFileStatusEvent(downloadStatusMap))
                        putGameCoreMap(downloadStatusMap)
                    }
                } else if (cause == EndCause.COMPLETED) {
                    retries.remove(task.filename!!)
                    // A file that completes without an entry gets a new one holding only its name,
                    // so it is counted in the all-complete check.
                    val event = downloadStatusMap[task.filename!!] ?: UpdataDownloadCoreEvent().also {
                        it.fileName = task.filename!!
                        downloadStatusMap[task.filename!!] = it
                    }
                    // This checks that the file's parent directory exists, not the file itself.
                    val filePath = File(task.file!!.parent)
                    if (filePath.exists()) {
                        event!!.isDownloaded = true
                        org.greenrobot.eventbus.EventBus.getDefault().post(CoreFileStatusEvent(downloadStatusMap))
                        putGameCoreMap(downloadStatusMap)
                        if (task.filename != null) {
                            // Each completion re-checks the whole map, so the scan starts only on
                            // the last file to finish.
                            checkDownloadsAndScan()
                        }
                    } else {
                        // If the directory is missing, the entry is reset and the file downloaded
                        // again. This path does not touch the retry count.
                        event!!.progress = -1
                        event.progressValue = 0
                        createDownloadTask(task.url, task.filename!!).enqueue(createDownloadListener())
                    }
                }
            }

            override fun downloadFromBeginning(task: DownloadTask, info: BreakpointInfo, cause: ResumeFailedCause) {
            }

            override fun connectEnd(task: DownloadTask, blockIndex: Int, code: Int, responseHeaderFields: MutableMap<String, MutableList<String>>) {
            }

            override fun connectTrialStart(task: DownloadTask, requestHeaderFields: MutableMap<String, MutableList<String>>) {
            }

        }
    }

    // Scans the installed cores once every tracked file reports downloaded.
    private fun checkDownloadsAndScan() {
        // Stays false for an empty map, so no scan starts when nothing is tracked.
        var isAllComplete = false
        // Returns at the first entry not yet downloaded, logging the map. The code after the loop
        // runs only if every entry is downloaded.
        for (key in downloadStatusMap.keys) {
            val event = downloadStatusMap[key]!!
            if (event.isDownloaded) {
                isAllComplete = true
            } else {
                Log.e(tag,"DownloadStatusMap:${getJson(downloadStatusMap)}")

                return
            }
        }

        if (isAllComplete) {
            scanGameConfigFile()
            val coreJson = queryCoreList()
            Log.e(tag,"coreJson:${getJson(coreJson)}")
            // ScanTask starts only when the queried core list has at most five entries. Otherwise
            // the config scan above is the only step.
            if(getSize(coreJson)<=5){
                Log.e(tag,"ScanTask:${getJson(coreJson)}")
                ScanTask.build().createTask(this@CoreFileDownloadManager)
                // The download tip is turned off only on the path where a ScanTask is started.
                setShowCoreDownloadTip(false)
            }
        }
    }

    /**
     * Callback from the ScanTask started in checkDownloadsAndScan. It passes the scan JSON,
     * possibly null, to handScanCore.
     */
    override fun result(json: String?) {
        Log.e(tag,"result -> coreJson:$json")
        handScanCore(json)
    }
}
