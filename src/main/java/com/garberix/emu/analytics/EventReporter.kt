/*
 * Builds analytics events as small JSON objects and hands them to XEventAgent under one of five
 * numeric event ids. Callers reach the shared instance through EventReporter.instance and then
 * call a report method. Each report method fills a JSONObject, serialises it and passes it to
 * sendEvent, or to sendEventWithValue for the game-online event. Exceptions thrown while building
 * or sending are caught and printed rather than passed back to the caller.
 */
package com.garberix.emu.analytics

import com.talmetec.xanalyticssdk.XEventAgent
import com.garberix.base.sdk.getApplication
import org.json.JSONObject

/**
 * 埋点上报
 */
class EventReporter private constructor() {

    /**
     * Reading instance first loads SingletonHolder, so the EventReporter is created on first use,
     * and JVM class initialisation makes that creation happen once.
     */
    companion object {
        val instance: EventReporter
            get() = SingletonHolder.instance
    }

    //静态内部类
    private object SingletonHolder {
        val instance = EventReporter()
    }

    /**
     * Looks up the agent with the application context on every call. An exception from either the
     * lookup or the send is printed and swallowed, so one failed event does not stop later ones.
     */
    private fun sendEvent(EventId: Long, EventInfo: String) {
        try {
            XEventAgent.getInstance(getApplication()).onEvent(EventId, EventInfo)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same path as sendEvent, but it also passes a numeric value alongside the JSON text;
     * reportGameOnline uses it for the game count.
     */
    private fun sendEventWithValue(EventId: Long, EventInfo: String, value: Long) {
        try {
            XEventAgent.getInstance(getApplication()).onEvent(EventId, EventInfo, value)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    //上报app埋点
    fun reportSettings(auto_rw_on: Boolean, vibrate_on: Boolean) {
        // Sends both switches as JSON booleans under event 1750000; for example, auto_rw_on true
        // and vibrate_on false give profile_auto_rw_on true and screen_button_vibrate_on false.
        try {
            val jsonObject = JSONObject();
            jsonObject.put("profile_auto_rw_on", auto_rw_on);
            jsonObject.put("screen_button_vibrate_on", vibrate_on);
            val EventInfo = jsonObject.toString();
            val EventId: Long = 1750000;
            sendEvent(EventId, EventInfo);
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * reportReplaceIcon and reportRename share event 1750002 and differ only in the operation_url
     * value, so the receiving side must read that field to tell them apart.
     */
    fun reportReplaceIcon() {
        try {
            val jsonObject = JSONObject();
            jsonObject.put("operation_url", "/game/replace_icon");
            val EventInfo = jsonObject.toString();
            val EventId: Long = 1750002;
            sendEvent(EventId, EventInfo);
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun reportRename() {
        try {
            val jsonObject = JSONObject();
            jsonObject.put("operation_url", "/game/rename");
            val EventInfo = jsonObject.toString();
            val EventId: Long = 1750002;
            sendEvent(EventId, EventInfo);
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The icon-click reports (auto scan, manual add, add chat, help, category and gamepad edit)
     * all use event 1750001, with an icon_url path as their only field.
     */
    fun reportAutoScan() {
        try {
            val jsonObject = JSONObject();
            jsonObject.put("icon_url", "/home/auto_scan");
            val EventInfo = jsonObject.toString();
            val EventId: Long = 1750001;
            sendEvent(EventId, EventInfo);
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun reportManualAdd() {
        try {
            val jsonObject = JSONObject();
            jsonObject.put("icon_url", "/home/manual_add");
            val EventInfo = jsonObject.toString();
            val EventId: Long = 1750001;
            sendEvent(EventId, EventInfo);
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun reportAddChat() {
        try {
            val jsonObject = JSONObject();
            jsonObject.put("icon_url", "/home/add_chat");
            val EventInfo = jsonObject.toString();
            val EventId: Long = 1750001;
            sendEvent(EventId, EventInfo);
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun reportHelp() {
        try {
            val jsonObject = JSONObject();
            jsonObject.put("icon_url", "/setting/help");
            val EventInfo = jsonObject.toString();
            val EventId: Long = 1750001;
            sendEvent(EventId, EventInfo);
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun reportCategory() {
        try {
            val jsonObject = JSONObject();
            jsonObject.put("icon_url", "/home/category");
            val EventInfo = jsonObject.toString();
            val EventId: Long = 1750001;
            sendEvent(EventId, EventInfo);
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Event 1750003 carries the online flag and the file name inside the JSON, while gameCount
     * travels as the separate numeric value and not in the JSON.
     */
    fun reportGameOnline(is_online: Boolean, gameName: String, gameCount: Long) {
        try {
            val jsonObject = JSONObject();
            jsonObject.put("is_online", is_online);
            jsonObject.put("game_file_name", gameName);
            val EventInfo = jsonObject.toString();
            val EventId: Long = 1750003;
            sendEventWithValue(EventId, EventInfo, gameCount);
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * game_file_name may be null; JSONObject.put with a null value removes the key, so the event
     * then holds only device_name.
     */
    fun reportPadBinding(padName: String, game_file_name: String?) {
        try {
            val jsonObject = JSONObject();
            jsonObject.put("device_name", padName);
            jsonObject.put("game_file_name", game_file_name);
            val EventInfo = jsonObject.toString();
            val EventId: Long = 1750004;
            sendEvent(EventId, EventInfo);
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun reportGamepadEdit() {
        try {
            val jsonObject = JSONObject();
            jsonObject.put("icon_url", "/mapping/gamepad/edit");
            val EventInfo = jsonObject.toString();
            val EventId: Long = 1750001;
            sendEvent(EventId, EventInfo);
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
