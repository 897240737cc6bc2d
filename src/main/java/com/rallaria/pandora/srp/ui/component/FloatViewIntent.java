package com.rallaria.pandora.srp.ui.component;

/**
 * Request handed to a floating panel. The panels only store it and pass it on to onNewIntent.
 */
public class FloatViewIntent {
}
