/*
 * Five file kinds, in declaration order, each with a fixed ordinal.
 */
package com.renneza.timelock.pro.android;

public enum FileType {
    Photo, Video, Pdf, Word, Excel
}
