/*
 * Holds one eagerly created instance, returned by every getInstance call.
 */
package com.renlarex.chl.utils;

class LockSingleton {
    private static LockSingleton instance = new LockSingleton();

    private LockSingleton() {
    }

    static LockSingleton getInstance() {
        return instance;
    }


}
