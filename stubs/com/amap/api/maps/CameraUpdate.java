// Stand-in for the AMap SDK's camera move (outside code that can't be had).
package com.amap.api.maps;

public class CameraUpdate {
}
