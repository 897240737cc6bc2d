/*
 * Checks a video file by comparing the location in its media metadata with a point derived from
 * digits in its file name. verify reads and splits the metadata location into two floats, then
 * calls getLatitudeAndLongitude for the point to compare against. Both methods honor the shared
 * static enabled flag.
 */
package com.rallaria.pandora.srp.util;

import android.graphics.Point;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.rallaria.pandora.srp.util.log.LogUtil;

import java.io.File;
import java.io.IOException;

public class VerifyVideoUtil {

	private static String TAG = "VerifyVideoUtil";

	/**
	 * When false, verify accepts every file and getLatitudeAndLongitude returns its default point.
	 */
	public static boolean enabled = true;

	public static boolean verify(String filePath) throws IOException {
		if (!enabled) {
			return true;
		}

		if (TextUtils.isEmpty(filePath)) {
			return false;
		}

		MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
		try {
			mediaMetadataRetriever.setDataSource(filePath);
			String location = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);

			if (location != null) {
				location = location.replace("/", "");
				// The second number's sign starts the second field, so the later of the last '+'
				// and '-' marks the split; e.g. "+37.5090-122.2500" splits at index 8 into 37.509
				// and -122.25.
				int backIndex = location.lastIndexOf('-');
				int foreIndex = location.lastIndexOf('+');
				int minusIndex = Math.max(backIndex, foreIndex);

				float lon = Float.parseFloat(location.substring(0, minusIndex));
				float lat = Float.parseFloat(location.substring(minusIndex));

				Point point = getLatitudeAndLongitude(filePath);

				// Both values must lie within 1 of the point's integer x and y; a missing sign or
				// bad number throws and is caught below, yielding false.
				if (Math.abs(lon - point.x) <= 1 && Math.abs(lat - point.y) <= 1) {
					return true;
				}
			}
		} catch (Throwable t) {
			LogUtil.e(TAG, t.getMessage());
		} finally {
			// Releasing in finally frees the retriever on every path, including the early return
			// true.
			mediaMetadataRetriever.release();
		}
		return false;
	}

	public static Point getLatitudeAndLongitude(String filePath) {

		Point point = new Point(0, -180);
		if (!enabled || TextUtils.isEmpty(filePath)) {
			return point;
		} else {
			try {
				File file = new File(filePath);
				String fileName = file.getName();
				// Without a dot, lastIndexOf gives -1 and substring throws, which is caught and
				// keeps the default point.
				String fileNamePre = fileName.substring(0, fileName.lastIndexOf("."));
				int len = fileNamePre.length();
				// Reads the fourth-from-last and last characters of the base name as single
				// digits; e.g. "clip1234" gives 1 and 4, which shifted right by 2 become (0, 1).
				int first = Integer.parseInt(fileNamePre.substring(len - 4, len - 3));
				int second = Integer.parseInt(fileNamePre.substring(len - 1, len));

				// the parsed point replaces the default point
				point = new Point(first >> 2, second >> 2);
			} catch (Throwable t) {
				LogUtil.e(TAG, t.getMessage());
			}
		}
		return point;
	}
}
