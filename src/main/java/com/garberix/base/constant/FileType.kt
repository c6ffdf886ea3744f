/*
 * Kinds of file a caller can ask to pick or filter.
 */
package com.garberix.base.constant

/**
 * Description : 文件类型
 */
enum class FileType {
    IMAGE, AUDIO, VIDEO,
    VIDEO_FOR_MP4, VIDEO_AND_IMAGE,
    FILE_FOR_IMAGE, FILE_FOR_GAME,
    ALL_TYPE
}
