/*
 * Holds three fixed, read-only sets of ZXing barcode formats, one per family, built once when the
 * object is first used, so callers can pick or combine families.
 */
package com.garberix.emu.widget.scan.decode

import com.google.zxing.BarcodeFormat

/**
 * The barcode kinds the scanner looks for, by family.
 */
object DecodeFormatManager {

    /**
     * Eleven linear formats, from retail UPC and EAN codes to CODE_128, ITF and CODABAR.
     */
    val ONE_D_FORMATS: Set<BarcodeFormat> = setOf(
        BarcodeFormat.UPC_A, BarcodeFormat.UPC_E, BarcodeFormat.EAN_13, BarcodeFormat.EAN_8,
        BarcodeFormat.RSS_14, BarcodeFormat.RSS_EXPANDED, BarcodeFormat.CODE_39, BarcodeFormat.CODE_93,
        BarcodeFormat.CODE_128, BarcodeFormat.ITF, BarcodeFormat.CODABAR
    )

    val QR_CODE_FORMATS: Set<BarcodeFormat> = setOf(BarcodeFormat.QR_CODE)

    val DATA_MATRIX_FORMATS: Set<BarcodeFormat> = setOf(BarcodeFormat.DATA_MATRIX)
}
