package com.hihonor.systemui.base;

/**
 * Pool, an object pool.
 */
public interface Pool<T> {

}
