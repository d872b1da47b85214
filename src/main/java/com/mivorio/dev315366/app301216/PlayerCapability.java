/*
 * Holds one value, SEEK_TO, marking that the held item allows seeking.
 */
package com.mivorio.dev315366.app301216;

// What the audio service's player can do with the item it holds.
enum PlayerCapability {
    SEEK_TO
}
