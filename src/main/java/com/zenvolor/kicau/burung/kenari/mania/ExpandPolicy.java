/*
 * Has one constant, so a caller only chooses between AUTOMATIC and passing no policy.
 */
package com.zenvolor.kicau.burung.kenari.mania;

/**
 * Whether PlaylistExpander.build replaces each track of type "playlist" by the entries of the
 * remote playlist it names. AUTOMATIC expands them; without a policy such a track is left out.
 */
enum ExpandPolicy {
    AUTOMATIC
}
