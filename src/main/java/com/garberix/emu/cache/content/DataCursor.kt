package com.garberix.emu.cache.content

import android.database.MatrixCursor

/**
 * The cursor DataProvider answers with: it has no columns or rows; the handle settings travel in
 * its extras Bundle, which also crosses to a client in another process.
 */
class DataCursor : MatrixCursor(arrayOf())
