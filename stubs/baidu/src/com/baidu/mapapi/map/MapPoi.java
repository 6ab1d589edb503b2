// Stand-in for the Baidu map SDK (not served): the stand-in map shows no map POIs, so none is ever given.
package com.baidu.mapapi.map;

public class MapPoi {
}
