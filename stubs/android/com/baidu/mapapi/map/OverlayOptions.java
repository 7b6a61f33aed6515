/*
 * Stand-in for the Baidu map SDK (a renderer; not served): overlays are kept, nothing is drawn.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
    abstract Overlay newOverlay();
}
