package com.rallaria.pandora.srp.media.record;

/**
 * Base of the helpers that bring frames to an encoder's input surface.
 */
public abstract class GetData {
}
