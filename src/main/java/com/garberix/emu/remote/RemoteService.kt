package com.garberix.emu.remote

import android.app.Service
import android.content.Intent
import android.os.IBinder
import android.util.Log

import com.garberix.emu.remote.event.RemoteEvent
import com.garberix.remote.Device
import com.garberix.remote.client.CommandReceiver
import com.garberix.remote.client.ReceiveCommandThreadFactory
import com.garberix.remote.search.DeviceSearchResponser
import com.garberix.remote.search.DeviceSearcher
import com.garberix.remote.server.CommandCallback
import com.garberix.remote.server.CommandSender
import com.garberix.remote.server.SendCommandThreadFactory

import java.util.concurrent.SynchronousQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class RemoteService : Service() {

    // if is in searching then do not start search
    private var searching = false
    // whether the command receiver is open
    private var receiving = false
    // thread pool for send
    private var sendPool: ThreadPoolExecutor? = null
    // thread pool for receive
    private var receivePool: ThreadPoolExecutor? = null
    // core thread size
    private val corePoolSize = 7
    // max thread size
    private val maxPoolSize = 10
    // the max idle time for receive thread
    private val receiveKeepAlive: Long = 30
    // the max idle time for send thread
    private val sendKeepAlive: Long = 1

    /**
     * onCreate
     */
    override fun onCreate() {
        super.onCreate()
        // register event bus
        EventBus.getDefault().register(this)
        receivePool = createReceivePool()
        sendPool = createSendPool()
    }

    /**
     * create receive pool
     * @return receive pool
     */
    private fun createReceivePool(): ThreadPoolExecutor? {
        return try {
            // SynchronousQueue holds no tasks, so once all 10 threads are busy the next submit
            // goes to the reject handler and throws.
            ThreadPoolExecutor(corePoolSize, maxPoolSize, receiveKeepAlive,
                    TimeUnit.SECONDS, SynchronousQueue(), ReceiveCommandThreadFactory(), ReceiveRejectHandler)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * create send pool
     * @return send pool
     */
    private fun createSendPool(): ThreadPoolExecutor? {
        return try {
            // Send threads idle for more than 1 second beyond the 7 core threads are dropped,
            // against 30 seconds for receive.
            ThreadPoolExecutor(corePoolSize, maxPoolSize, sendKeepAlive, TimeUnit.SECONDS,
                    SynchronousQueue(), SendCommandThreadFactory(), SendRejectHandler)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    /**
     * Event Bus
     * @param remoteEvent event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiverThread(remoteEvent: RemoteEvent) {
        when (remoteEvent.actionCode) {
            0 ->
                // if is no in searching, then start to search
                startSearch()
            1 -> sendCommand(remoteEvent.ip, remoteEvent.json)
            2 ->
                // start to start receiver
                startReceiver()
            3 -> stopSearch()
            5 -> stopSelf()
        }
    }

    private fun startReceiver() {
        if (receivePool == null) {
            receivePool = createReceivePool()
        }
        DeviceSearchResponser.open()
        receiving = true
        CommandReceiver.open(receivePool, CommandReceiverListener())

    }

    private fun startSearch() {
        // searching becomes true only when the searcher calls onSearchStart, so two quick requests
        // before that callback both start a search.
        if (searching) return
        DeviceSearcher.search(object : DeviceSearcher.OnSearchListener {
            override fun onSearchError(e: Exception) {
                Log.e("error", "" + e.message)

            }

            override fun onSearchStart() {
                setSearching(this@RemoteService, true)
            }

            override fun onSearchFinish() {
                // Code 4 is posted before the flag is cleared, so a subscriber starting a new
                // search inside that event is still blocked.
                EventBus.getDefault().post(RemoteEvent(4))
                setSearching(this@RemoteService, false)
            }

            override fun onSearchedNewOne(device: Device?) {
                // Posts the Device itself, which may be null, as the event.
                EventBus.getDefault().post(device)
            }

        })
    }

    /**
     * stop searching
     */
    private fun stopSearch() {
        // just stop search
        DeviceSearcher.stopSearch()
        searching = false
    }

    /**
     * send command
     * @param ip device ip
     * @param json command
     */
    private fun sendCommand(ip: String?, json: String?) {
        if (sendPool == null) {
            // The pool built here comes from createReceivePool, so it uses the receive thread
            // factory, reject handler and 30 second keep-alive.
            sendPool = createReceivePool()
        }
        Log.e("ip and json", "ip: "+ip + "  json: " + json)
        val callback = CommandCallback(json, CommandCallbackListener())
        callback.destIp = ip
        CommandSender.addCommand(callback, sendPool)
    }

    private fun stopReceiver() {
        DeviceSearchResponser.close()
        receiving = false
        CommandReceiver.close()
    }

    /**
     * onDestroy
     */
    override fun onDestroy() {
        // Closes the responder and command receiver before the bus is unregistered.
        stopReceiver()
        super.onDestroy()
        // unregister event bus
        EventBus.getDefault().unregister(this)
    }

    /**
     * onBind
     * @param intent intent
     * @return binder
     */
    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    companion object {

        /**
         * Lets the anonymous search listener write the private searching flag.
         */
        fun setSearching(service: RemoteService, searching: Boolean) {
            service.searching = searching
        }
    }
}
