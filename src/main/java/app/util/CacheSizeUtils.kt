/*
 * Measures and clears an app's cache folders. getTotalCacheSize sums the internal cache and, when
 * external storage is mounted, the external cache, using the recursive getFolderSize. It then
 * formats the byte count in the largest unit in which the value is at least 1. deleteFolder
 * removes a folder tree depth-first, the folder itself included.
 */
package app.util

import android.content.Context
import android.os.Environment
import java.io.File
import java.math.BigDecimal

/**
 * 缓存管理
 */
object CacheSizeUtils {
    /**
     * 获取app总的缓存大小
     * @param context
     * @return
     * @throws Exception
     */
    @Throws(Exception::class)
    fun getTotalCacheSize(context: Context): String {
        var cacheSize = getFolderSize(context.cacheDir)

        // externalCacheDir may be null; getFolderSize then catches the resulting exception and
        // adds 0.
        if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
            cacheSize += getFolderSize(context.externalCacheDir)
        }

        var result = ""
        val tbCache = cacheSize.toDouble() / 1024 / 1024 / 1024 / 1024
        val gbCache = cacheSize.toDouble() / 1024 / 1024 / 1024
        val mbCache = cacheSize.toDouble() / 1024 / 1024
        val kbCache = cacheSize.toDouble() / 1024

        // Units step by 1024 and keep two half-up decimals. For example, 1536 bytes gives kbCache
        // 1.5 and "1.50KB", and 5242880 bytes gives "5.00MB". Anything under 1024 bytes gives the
        // fixed text.
        when {
            kbCache < 1 -> {
//                小于1KB则显示0
                result = "0 KB"
            }
            mbCache < 1 -> {
                //                大于1KB小于1MB显示多少KB
                val bd = BigDecimal(kbCache.toString())
                result = "${bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()}KB"
            }
            gbCache < 1 -> {
                //                大于1MB小于1GB显示多少MB
                val bd = BigDecimal(mbCache.toString())
                result = "${bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()}MB"
            }
            tbCache < 1 -> {
                //                大于1GB小于1TB显示多少GB
                val bd = BigDecimal(gbCache.toString())
                result = "${bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()}GB"
            }
            else -> {
                //                大于1TB显示多少TB
                val bd = BigDecimal(tbCache)
                result = "${bd.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()}TB"
            }
        }

        return result

    }

    /**
     * 获取文件夹大小
     * @param file
     * @return
     * 该函数被递归调用
     */
    @Throws(Exception::class)
    fun getFolderSize(file: File?): Long {
        var size: Long = 0
        try {
            file?.let {
                // listFiles returns null for a non-directory or unreadable path. The !! then
                // throws before the loop, and the catch below returns 0 for that folder, while the
                // caller's loop carries on.
                val fileList = it.listFiles()!!
                for (i in fileList.indices) {
                    size +=
                        if (fileList[i].isDirectory) {
                            getFolderSize(fileList[i])
                        } else {
                            fileList[i].length()
                        }
                }
            } ?: run {
                // Thrown for a null folder and caught at once, so a null argument yields 0.
                throw  NullPointerException()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return size
    }

    /**
     * 清空缓存文件夹
     */
    fun deleteFolder(file: File?): Boolean {
        if (file != null && file.isDirectory) {
            val children = file.list()!!
            //递归删除目录中的子目录下
            for (i in children.indices) {
                // Children go first because a directory can only be deleted once it is empty. The
                // first failure stops the walk and returns false, leaving the remaining entries in
                // place.
                val success: Boolean = deleteFolder(File(file, children[i]))
                if (!success) {
                    return false
                }
            }
        }
        // Unlike getFolderSize, this method throws to the caller when given a null argument.
        return file?.delete()?: throw NullPointerException()
    }
}
