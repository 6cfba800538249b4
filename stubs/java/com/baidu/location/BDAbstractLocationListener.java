// Stand-in for the Baidu location SDK's BDAbstractLocationListener (com.baidu.location), written
// from this app's callers: the listener form that is subclassed.
package com.baidu.location;

public abstract class BDAbstractLocationListener implements BDLocationListener {
}
