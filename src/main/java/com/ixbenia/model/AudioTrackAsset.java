/*
 * An Asset subtype for audio tracks that adds no members.
 */
package com.ixbenia.model;

public class AudioTrackAsset extends Asset {
	
}
