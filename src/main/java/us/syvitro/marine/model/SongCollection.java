/*
 * Groups a list of songs with a list of name-value entries; the no-argument constructor leaves
 * both lists null.
 */
package us.syvitro.marine.model;

import java.util.List;

import us.syvitro.model.Song;

public final class SongCollection {
    public List<Song> songs;
    public List<NameValue> entries;

    public SongCollection(List<Song> songs, List<NameValue> entries) {
        this.songs = songs;
        this.entries = entries;
    }

    public SongCollection() {
    }
}
