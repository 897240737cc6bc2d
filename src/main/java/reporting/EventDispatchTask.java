/*
 * Moves queued events to a sender in an endless loop, one event at a time and in queue order. run
 * blocks on the queue until a QueuedEvent arrives, has the RequestFactory turn it into an
 * EventRequest and hands that to the RequestExecutor. An InterruptedException is caught inside the
 * loop, so interrupting the thread does not end run. decode builds a string from a per-character
 * shift, an optional left rotation and an optional reversal, using the offset that the static
 * initializer sets.
 */
package reporting;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ExpandableListView;

import java.util.concurrent.BlockingQueue;

final class EventDispatchTask implements Runnable {
	private final RequestExecutor consumer;
	private final RequestFactory converter;
	private final BlockingQueue<QueuedEvent> queue;
	private static int offset = 0;
	private static int stateBase = 1;
	private static int stateIndex = 0;
	static {
		// offset must be set before the first decode call, because decode subtracts it from every
		// character.
		initOffset();
		int i = ViewConfiguration.getMinimumFlingVelocity() >> 16;
		decode(248 - ExpandableListView.getPackedPositionType(0L), i + 16, false, "", 12 - ExpandableListView.getPackedPositionType(0L)).intern();
		stateIndex = (stateBase + 73) % 128;
	}
	EventDispatchTask(RequestExecutor requestExecutor, RequestFactory requestFactory, BlockingQueue<QueuedEvent> blockingQueue) {
		this.consumer = requestExecutor;
		this.converter = requestFactory;
		this.queue = blockingQueue;
	}
	@Override
	public final void run() {
		while (true) {
			try {
				long actionKeyTimeout = ViewConfiguration.getGlobalActionKeyTimeout();
				int i = 16 - (ViewConfiguration.getPressedStateDuration() >> 16);
				long elapsedRealtime = SystemClock.elapsedRealtime();
				decode((actionKeyTimeout < 0L ? -1 : (actionKeyTimeout == 0L ? 0 : 1)) + 247, i, false, "", (elapsedRealtime < 0L ? -1 : (elapsedRealtime == 0L ? 0 : 1)) + 11).intern();
				long uptimeMillis = SystemClock.uptimeMillis();
				int myTid = android.os.Process.myTid() >> 22;
				long elapsedRealtime2 = SystemClock.elapsedRealtime();
				decode(238 - (uptimeMillis < 0L ? -1 : (uptimeMillis == 0L ? 0 : 1)), myTid + 17, false, "", (elapsedRealtime2 < 0L ? -1 : (elapsedRealtime2 == 0L ? 0 : 1)) + 4).intern();
				this.queue.size();
				// take has no timeout, so this thread waits here while the queue is empty.
				QueuedEvent take = this.queue.take();
				EventRequest request = this.converter.createEventRequest(take);
				// sendEvent runs on this thread, so a slow send delays taking the next event.
				this.consumer.sendEvent(request);
				int i3 = stateBase + 51;
				stateIndex = i3 % 128;
				if (i3 % 2 != 0) {
					int i4 = 5 / 2;
				}
			} catch (InterruptedException e) {
				decode((ViewConfiguration.getPressedStateDuration() >> 16) + 248, MotionEvent.axisFromString("") + 17, false, "", TextUtils.indexOf("", '0', 0, 0) + 13).intern();
				int shift = (ViewConfiguration.getMinimumFlingVelocity() >> 16) + 241;
				int length = (ViewConfiguration.getScrollBarFadeDuration() >> 16) + 25;
				long elapsedCpuTime = android.os.Process.getElapsedCpuTime();
				decode(shift, length, false, "", (elapsedCpuTime < 0L ? -1 : (elapsedCpuTime == 0L ? 0 : 1)) + 20).intern();
			}
		}
	}
	// Decodes a shifted, rotated and optionally reversed string
	private static String decode(int shift, int length, boolean reverse, String str, int rotation) {
		char[] chars = (char[]) (str != null ? str.toCharArray() : str);
		// The ShiftDecodeState counters are shared statics, and the lock keeps concurrent calls
		// from overwriting each other's index.
		synchronized (ShiftDecodeState.LOCK) {
			char[] decoded = new char[length];
			ShiftDecodeState.index = 0;
			while (ShiftDecodeState.index < length) {
				ShiftDecodeState.currentChar = chars[ShiftDecodeState.index];
				// Each output char is the input char plus shift minus offset, cut to 16 bits by
				// the cast; for example, 200 with shift 248 and offset 147 gives 301.
				decoded[ShiftDecodeState.index] = (char) (ShiftDecodeState.currentChar + shift);
				decoded[ShiftDecodeState.index] = (char) (decoded[ShiftDecodeState.index] - offset);
				ShiftDecodeState.index++;
			}
			if (rotation > 0) {
				ShiftDecodeState.wrapCount = rotation;
				char[] copy = new char[length];
				System.arraycopy(decoded, 0, copy, 0, length);
				// Rotates left by rotation places: with length 5 and rotation 2, [a b c d e]
				// becomes [c d e a b]. A rotation larger than length makes arraycopy throw.
				System.arraycopy(copy, 0, decoded, length - ShiftDecodeState.wrapCount, ShiftDecodeState.wrapCount);
				System.arraycopy(copy, ShiftDecodeState.wrapCount, decoded, 0, length - ShiftDecodeState.wrapCount);
			}
			if (reverse) {
				char[] reversed = new char[length];
				ShiftDecodeState.index = 0;
				while (ShiftDecodeState.index < length) {
					reversed[ShiftDecodeState.index] = decoded[(length - ShiftDecodeState.index) - 1];
					ShiftDecodeState.index++;
				}
				decoded = reversed;
			}
			return new String(decoded);
		}
	}
	static void initOffset() {
		offset = 147;
	}
}
