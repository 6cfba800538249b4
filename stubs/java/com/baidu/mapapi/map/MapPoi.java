// Stand-in for the Baidu map SDK's MapPoi (com.baidu.mapapi.map), written from this app's callers:
// a named place on the map. This map has no places of its own, so none is ever tapped.
package com.baidu.mapapi.map;

public class MapPoi {
}
