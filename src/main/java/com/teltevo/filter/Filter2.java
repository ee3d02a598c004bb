package com.teltevo.filter;

/**
 * Marker type for the filters a noise mode applies.
 */

public interface Filter2 {

}
