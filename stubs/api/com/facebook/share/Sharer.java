// Stands in for the Facebook SDK's sharer: the result of a share (no share succeeds here).
package com.facebook.share;

public interface Sharer {
    final class Result {
    }
}
