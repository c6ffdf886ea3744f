package com.garberix.emu.cache.content

import android.database.ContentObserver
import android.os.Handler

/**
 * Registered by ProcessDataManager on the handle paths. DataProvider never notifies a change and
 * readers query the provider afresh each time, so a change needs no action here.
 */
class DataObserver(handler: Handler) : ContentObserver(handler)
