// Stand-in for the material-dialogs library (the served one needs the old support library): text gravity.
package com.afollestad.materialdialogs;

/**
 * The library also has START and END.
 */
public enum GravityEnum {
    CENTER
}
