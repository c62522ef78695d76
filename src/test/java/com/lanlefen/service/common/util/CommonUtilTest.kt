/*
 * Covers how SharedMemoryPool picks and recycles blocks, its fallback when blocks can't be made,
 * and reference-counted release in SharedMemoryHelper. It also covers how CollectionUtils handles
 * null, empty and duplicate input. The pool tests read mSharedMemories directly, and that list
 * stays sorted by size.
 */
package com.lanlefen.service.common.util

import android.system.ErrnoException
import android.system.OsConstants
import com.lanlefen.service.common.util.CollectionUtils.diff
import com.lanlefen.service.common.util.CollectionUtils.diffLeft
import com.lanlefen.service.common.util.CollectionUtils.first
import com.lanlefen.service.common.util.CollectionUtils.get
import com.lanlefen.service.common.util.CollectionUtils.isEmpty
import com.lanlefen.service.common.util.CollectionUtils.last
import com.lanlefen.service.common.util.CollectionUtils.same
import com.lanlefen.service.common.util.CollectionUtils.sizeOf
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSharedMemory

@RunWith(RobolectricTestRunner::class)
class CommonUtilTest {
    private val kib = 1024

    @Test
    fun poolGivesSmallestLargerBlockAndTakesItBack() {
        val pool = SharedMemoryPool()
        val small = pool.obtain(1000)
        val large = pool.obtain(512 * kib)
        val made = pool.obtain(6 * kib * kib)
        // A 1000-byte request gets a 512 KiB block, yet exactly 512 KiB gets a 5 MiB one, so the
        // block must be strictly larger. 6 MiB fits no block and is made at that size.
        assertEquals(listOf(512 * kib, 5 * kib * kib, 6 * kib * kib), listOf(small.size, large.size, made.size))
        assertEquals(listOf(512 * kib, 5 * kib * kib), pool.mSharedMemories.map { it.size })
        made.recycle()
        small.recycle()
        // Recycled blocks rejoin the list in size order, including the 6 MiB block made on demand.
        assertEquals(listOf(512 * kib, 512 * kib, 5 * kib * kib, 6 * kib * kib), pool.mSharedMemories.map { it.size })
    }

    @Test
    fun poolWhoseBlocksCouldNotBeMadeMakesANewOne() {
        ShadowSharedMemory.setCreateShouldThrow(ErrnoException("SharedMemory.create", OsConstants.ENOMEM))
        val pool = SharedMemoryPool()
        ShadowSharedMemory.setCreateShouldThrow(null)
        // Because creation failed while the pool was being built, the request gets a block of
        // exactly its size instead of 512 KiB.
        assertEquals(1000, pool.obtain(1000).size)
    }

    @Test
    fun helperPutsGetsAndReleasesWhenLastHolderLetsGo() {
        val helper = SharedMemoryPool.getInstance().obtain(4)
        helper.put(byteArrayOf(1, 2, 3, 4))
        // Each put writes from offset 0, so the 9 overwrites only the first byte.
        helper.put(byteArrayOf(9))
        val read = ByteArray(4)
        // A second, read-only helper on the same SharedMemory sees the first helper's writes.
        SharedMemoryPool.SharedMemoryHelper(helper.sharedMemeory, OsConstants.PROT_READ).get(read, 0, 4)
        assertArrayEquals(byteArrayOf(9, 2, 3, 4), read)
        helper.setRefCount(2)
        helper.release()
        assertEquals(512 * kib, helper.size)
        // With a count of 2, the first release leaves the memory usable and the second closes it,
        // so reading size then throws.
        helper.release()
        assertThrows(IllegalStateException::class.java) { helper.size }
    }

    @Test
    fun collectionUtilsHandleNullEmptyAndDuplicates() {
        val source = listOf("a", "a", "b", "c")
        // Both copies of "a" are removed along with "b", and an empty other returns the source
        // list itself.
        assertEquals(listOf("c"), diff(source, listOf("a", "b")))
        assertSame(source, diff(source, emptyList()))
        assertNull(diff(null, source))
        val dest = mutableListOf("b", "d")
        assertEquals(listOf("a", "a", "c"), diffLeft(source, dest))
        // diffLeft also removes the shared "b" from dest.
        assertEquals(listOf("d"), dest)
        assertSame(source, diffLeft(source, null))
        assertEquals(listOf("a", "a"), same(source, listOf("a", "x")))
        assertNull(same(source, emptyList()))
        val set = linkedSetOf("x", "y")
        assertEquals(listOf("a", "c", "b", "x", "y", "y"), listOf(first(source), last(source), get(source, 2), first(set), last(set), get(set, 1)))
        // Index 4 of a four-element list and index -1 both give null instead of throwing.
        assertEquals(listOf<String?>(null, null, null, null, null), listOf(first(null), last(emptyList<String>()), get(source, 4), get(source, -1), get(null, 0)))
        assertEquals(listOf(4, 0, 0), listOf(sizeOf(source), sizeOf(null as List<String>?), sizeOf(emptySet<String>())))
        assertEquals(listOf(true, true, false, true, false), listOf(isEmpty(null as Collection<*>?), isEmpty(arrayOf<Any>()), isEmpty(arrayOf<Any>(1)), isEmpty(null as Array<Any>?), isEmpty(set)))
    }
}
