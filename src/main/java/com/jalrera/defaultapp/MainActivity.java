/*
 * Defines MainActivity here as an empty subclass, so MainGlobalActivity does everything.
 */
package com.jalrera.defaultapp;

import com.BriraDor.MainGlobalActivity;

public class MainActivity extends MainGlobalActivity {
}
