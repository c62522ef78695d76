/*
 * Holds paging flags and a preload count; setPreLoadCount(0) or setPreLoadCount(-3) stores 1,
 * while 5 stays 5.
 */
package app.draggable

open class PreLoadState() {
    @JvmField
    var preLoadCount = 1
    var loading = false
    var hasMore = true

    /**
     * 小于等于0时按1处理
     * @param preLoadNumber
     */
    fun setPreLoadCount(preLoadNumber: Int) {
        var count = preLoadNumber
        if (count <= 0) {
            count = 1
        }
        this.preLoadCount = count
    }
}
