// Stand-in for the material-dialogs library (not served by any registry here): text gravity.
package com.afollestad.materialdialogs;

public enum GravityEnum {
    CENTER
}
