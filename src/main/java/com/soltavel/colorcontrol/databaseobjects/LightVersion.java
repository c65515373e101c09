/*
 * Version tags a Light can carry; each new Light starts as VERSIONUNKNOWN.
 */
package com.soltavel.colorcontrol.databaseobjects;

public enum LightVersion {
    VERSIONUNKNOWN,
    VERSION0207,
    VERSION0210
}
