/*
 * Names two cartoon filter kinds, one in colour and one in grey.
 */
package com.draronor.myholiphotoframes.vq4;

public enum FilterType {
    COLOR_CARTOON,
    GRAY_CARTOON
}
