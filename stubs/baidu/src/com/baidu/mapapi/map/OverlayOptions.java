// Stand-in for the Baidu map SDK (not served): what addOverlay takes.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
