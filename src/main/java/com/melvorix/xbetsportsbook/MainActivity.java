/*
 * Exposes MainGlobalActivity under this package's MainActivity name, adding no members.
 */
package com.melvorix.xbetsportsbook;

import com.BriraDor.MainGlobalActivity;

public class MainActivity extends MainGlobalActivity {
}
