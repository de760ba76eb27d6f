/*
 * Keeps the Context it is given when the page interface is built.
 */
package com.BriraDor;

import android.content.Context;

// The page's "Android" JavaScript interface.
public class WebAppInterface {
    private Context context;


    public WebAppInterface(Context context) {
        this.context = context;
    }

}
