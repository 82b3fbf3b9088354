// Stand-in for the material-dialogs library (the served one needs the old support library): dialog buttons.
package com.afollestad.materialdialogs;

/**
 * No NEUTRAL, unlike the library.
 */
public enum DialogAction {
    POSITIVE, NEGATIVE
}
