/*
 * Element of the latest detection log reply; no field of it is read.
 */
package com.renlarex.chl.beans;

public class PoolDetectLogFromat {
}
