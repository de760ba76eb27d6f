/*
 * Declares a member-less MainActivity that relies entirely on MainGlobalActivity.
 */
package com.melvorix.xbetsportsbook.mybookiesportsbook;

import com.BriraDor.MainGlobalActivity;

public class MainActivity extends MainGlobalActivity {
}
