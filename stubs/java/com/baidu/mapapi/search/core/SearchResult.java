// Stand-in for the Baidu map SDK's SearchResult (com.baidu.mapapi.search.core), written from this
// app's callers: whether a search found anything.
package com.baidu.mapapi.search.core;

public class SearchResult {
    public enum ERRORNO {
        NO_ERROR, RESULT_NOT_FOUND
    }

    public ERRORNO error = ERRORNO.NO_ERROR;
}
