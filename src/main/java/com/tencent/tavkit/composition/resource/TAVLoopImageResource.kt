/*
 * Plays a list of images as a looping slideshow resource: each image holds for one interval, and
 * the sequence repeats over the duration, which defaults to one full pass. imageAtTime maps a time
 * to a frame index and returns a per-thread cached clone of that image.
 */
package com.tencent.tavkit.composition.resource

import android.util.SparseArray
import com.tencent.tav.coremedia.CGSize
import com.tencent.tav.coremedia.CMTime
import com.tencent.tav.coremedia.CMTimeRange
import com.tencent.tavkit.ciimage.CIImage

/**
 * 循环播放图片，用于需要多个图片循环播放的场景
 */
class TAVLoopImageResource constructor(
    private val images: List<CIImage>,
    private val interval: CMTime,
    duration: CMTime = CMTime.fromUs(images.size * interval.timeUs),
) : TAVResource() {

    /**
     * Each thread gets its own clone cache keyed by frame index, so threads never share a returned
     * CIImage instance.
     */
    private val ciImageHashMap: ThreadLocal<SparseArray<CIImage>?> = ThreadLocal()

    init {
        this.duration = duration
        sourceTimeRange = CMTimeRange(CMTime.CMTimeZero, duration)
    }

    /**
     * Passing the current duration keeps any custom length in the copy.
     */
    override fun clone(): TAVResource {
        return TAVLoopImageResource(images, interval, duration)
    }

    override fun imageAtTime(time: CMTime, renderSize: CGSize): CIImage? {
        if (!sourceTimeRange.containsTime(time)) {
            return null
        }
        if (images.isEmpty()) {
            return null
        }
        var spareArray = ciImageHashMap.get()
        if (spareArray == null) {
            spareArray = SparseArray()
            ciImageHashMap.set(spareArray)
        }
        // Example: interval 500 ms, three images, time 1700 ms gives 1700/500 = 3, and 3 % 3 = 0,
        // so the first image.
        val frameIndex = (time.timeUs / interval.timeUs % images.size).toInt()
        val cacheImage = spareArray.get(frameIndex)
        if (cacheImage != null) {
            // A cached clone is reset and reused instead of cloned again.
            cacheImage.reset()
            return cacheImage
        }
        spareArray.put(frameIndex, images.get(frameIndex).clone())
        return spareArray.get(frameIndex)
    }

}
