package com.belmeno.mgpa.superframe

enum class SupportState(val state: Int) {
    UNSUPPORTED(0),
    SUPPORTED(1)
}
