/*
 * Declares another empty final class with no members at all.
 */
package com.zenvolor.kicau.burung.kenari.mania;

final class EnumSwitchMapsAlt {
}
