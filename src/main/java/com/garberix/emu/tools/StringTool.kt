/*
 * Converts Chinese text to toneless lowercase pinyin or to an uppercase index letter. It sorts
 * game file names into platform labels by their extension or by the text before the first hyphen.
 * It also checks a device name's pinyin for a marker word. getGameType relies on the private
 * getSuffix and getPrefix splitters, and isSelf relies on getPinYin.
 */
package com.garberix.emu.tools

import com.garberix.base.api.getSize
import net.sourceforge.pinyin4j.PinyinHelper
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType

    /**
     * 汉字转化为拼音
     *
     * @param chines
     */
    fun getPinYin(chines: String?): String {
        if (chines == null) {
            return ""
        }
        val buffer = StringBuffer()
        val cs = chines.toCharArray()
        val format = HanyuPinyinOutputFormat()
        format.caseType = HanyuPinyinCaseType.LOWERCASE
        format.toneType = HanyuPinyinToneType.WITHOUT_TONE
        for (i in cs.indices) {
            // Characters above code 128 are looked up as Hanzi and replaced by their first
            // reading. A lookup that fails or yields nothing throws into the catch, so that
            // character is dropped. Lower characters are copied unchanged.
            if (cs[i].toInt() > 128) {
                try {
                    val pinyinArray = PinyinHelper.toHanyuPinyinStringArray(cs[i], format)
                    buffer.append(pinyinArray[0])
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                buffer.append(cs[i])
            }
        }
        return buffer.toString()
    }
    /**
     * 汉字转为拼音的首字母 ,若无汉字，字母转为本身的大写
     *
     * @param str
     */
    fun getPinYinFirstLetter(str: String?): String {
        if (str == null || str.isEmpty()) {
            return "#"
        }
        val buffer = StringBuffer()
        val c = str[0]
        // Uses the library's default format, but only the first letter of the first reading is
        // kept. For example, "abc" has no reading, so 'a' is kept and uppercased to "A".
        val pinyinArray = PinyinHelper.toHanyuPinyinStringArray(c)
        if (pinyinArray != null && pinyinArray.isNotEmpty()) {
            buffer.append(pinyinArray[0][0])
        } else {
            buffer.append(c)
        }
        return buffer.toString().toUpperCase()
    }

    //自动分类
    fun getGameType(name: String?): String {
        if (name != null) {
            val gName = name.toLowerCase()
            when (getSuffix(gName)) {
                ".gba" -> return "GBA"
                ".md" -> return "MD"
                ".smd" -> return "MD"
                ".zip" -> return "JJ"
                ".iso" -> return "PSP"
                ".nes" -> return "FC"
            }
            // With no known extension, a name without a hyphen is returned whole in upper case:
            // "game.bin" gives "GAME.BIN", while "fc-contra" gives "FC".
            return getPrefix(gName) ?: "OTHER"
        }
        return "OTHER"
    }

    //以点分隔 ,并返回后缀名
    private fun getSuffix(value: String): String? {
        val split = value.split(".")
        val size = getSize(split)
        if (size >= 2) {
            // Only the text after the last dot counts, so "a.b.nes" gives ".nes".
            return "." + split[size - 1]
        }
        return null
    }

    //以横线分隔 ,并返回前缀名
    private fun getPrefix(value: String): String? {
        val split = value.split("-")
        val size = getSize(split)
        if (size >= 1) {
            return split[0].toUpperCase()
        }
        return null
    }

    //设备名拼音包含 heisha 时视为本机
    fun isSelf(deviceName: String?):Boolean {
        val pinYin = getPinYin(deviceName)
        if (pinYin.isEmpty()){
            return false
        }
        // ASCII letters pass through getPinYin unchanged, so a name spelled with lowercase
        // "heisha" also matches, but an upper-case spelling does not.
        return pinYin.contains("heisha")
    }
