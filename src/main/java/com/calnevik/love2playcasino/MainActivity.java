/*
 * Gives this package a MainActivity whose behavior is wholly inherited from MainGlobalActivity.
 */
package com.calnevik.love2playcasino;

import com.BriraDor.MainGlobalActivity;

public class MainActivity extends MainGlobalActivity {
}
