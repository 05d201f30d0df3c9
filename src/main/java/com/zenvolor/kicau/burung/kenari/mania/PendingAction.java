package com.zenvolor.kicau.burung.kenari.mania;

/**
 * The playlist task a screen keeps while it waits; the screen only holds and clears it
 * (clearPendingAction), so it has no members of its own.
 */
final class PendingAction {
}
