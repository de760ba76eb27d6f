/*
 * Binds this package's MainActivity name to MainGlobalActivity's behavior, with no overrides.
 */
package com.ixnorix.mybookiesportsbook;

import com.BriraDor.MainGlobalActivity;

public class MainActivity extends MainGlobalActivity {
}
