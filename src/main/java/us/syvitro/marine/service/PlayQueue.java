package us.syvitro.marine.service;

import android.content.SharedPreferences;
import android.util.Log;

import java.util.Random;

/**
 * Provides a queue of songs
 *
 */
public final class PlayQueue {

	/**
	 * Digit alphabet for saveState(); restoreState() accepts only these lowercase characters, so
	 * the two must change together.
	 */
	private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

	/**
	 * The order of the songs
	 */
	private long[] trackIds;

	/**
	 * While shuffle is on, keeps the original order of the songs so it can
	 * be restored when shuffle is turned off
	 */
	private long[] unshuffledIds;

	/**
	 * The number of songs in the list 
	 */
	private int trackCount = 0;

	/**
	 * The position of the current track 
	 */
	private int position = -1;
	
	private Random random;
	/**
	 * Default constructor
	 */
	public PlayQueue() {
		// Starts as an empty array, so size() and getTracks() work before any tracks are set.
		trackIds = new long[0];
		unshuffledIds = null;
	}

	/**
	 * Sets the list of songs 
	 * 
	 * @param trackIds the songs being passed in
	 */
	public final void setTracks(final long[] trackIds) {
		if (trackIds == null) {
			return;
		}
		// The caller's array is kept, not copied, so later removals, moves and shuffles write into
		// it. position is left as it was and may now lie past the end until getCurrentIndex()
		// clamps it.
		this.trackIds = trackIds;
		trackCount = this.trackIds.length;
		unshuffledIds = null;
	}

	/**
	 * Sets the list of songs to play
	 *
	 * @param trackIds the songs to play
	 */
	public final void setTracksAndResetPosition(final long[] trackIds) {
		if (trackIds == null) {
			return;
		}
		this.trackIds = trackIds;
		trackCount = this.trackIds.length;
		unshuffledIds = null;
		position = 0;
	}

	/**
	 * Removes a specific range of tracks from the list
	 * 
	 * @param service the MusicService to restart playback on if the current track is removed
	 * @param from the index of the first track to remove
	 * @param to the index of the last track to remove 
	 * @param doNotify whether or not to notify the MusicService of picking a new track
	 * @return the number of tracks deleted
	 */
	final int removeRange(final MusicService service, int from, int to, final boolean doNotify) {
		if (trackIds == null || trackCount == 0) {
			return 0;
		}
		int numToRemove = 0;
		synchronized (this) {
			// An inverted range removes nothing and returns 0. An out-of-range end is clamped:
			// with 5 tracks, from 3 and to 9 become 3..4, which removes 2.
			if (to >= from) {
				if (from < 0) {
					numToRemove = to - 0 + 1;
					from = 0;
				} else if (to >= trackCount) {
					numToRemove = trackCount - 1 - from + 1;
					to = trackCount - 1;
				} else {
					numToRemove = to - from + 1;
				}
				boolean currpos = false;
				// If the current track is removed, position lands on the track that slides into
				// from. If it lies after the range, it moves down by the range size, e.g. 7
				// becomes 4 after removing 2..4.
				if (from <= position && position <= to) {
					currpos = true;
					position = from;
				} else if (position > to) {
					position -= to - from + 1;
					currpos = false;
				}
				// These are the tracks after the range. They are copied left front to back, so
				// each is read before its slot is overwritten.
				final int remaining = trackCount - (to + 1);
				for (int i = 0; i < remaining; i++) {
					trackIds[from + i] = trackIds[to + 1 + i];
				}
				trackCount -= numToRemove;
				// The service is only touched when the current track was removed and doNotify is
				// set.
				if (currpos && doNotify) {

					if (trackCount == 0) {
						service.stop(true, true);
						position = 0;
						return numToRemove;
					} else {
						// Removing the tail that held the current track wraps playback to the
						// first track.
						if (position >= trackCount) {
							position = 0;
						}
					}
					// Read before stop(), which changes the playing state.
					final boolean goToNew = service.isPlaying();
					service.stop(false, false);
					if (goToNew) {
						service.play(false);
					} else {
						service.openCurrent(0, false);
					}
				}
			}
		}
		return numToRemove;

	}

	/**
	 * Removes all instances of the track from the list 
	 * 
	 * @param service the MusicService to restart playback on if the current track is removed
	 * @param trackId The id of the track to remove
	 * @param doNotify whether or not to notify the MusicService of picking a new track
	 * 
	 * @return the number of tracks deleted
	 */
	public final int removeTrack(final MusicService service, final long trackId, final boolean doNotify) {
		int numRemoved = 0;
		synchronized (this) {
			if (trackIds != null) {
				// Scanning from the end keeps the lower, unvisited indices valid while matches are
				// removed one at a time.
				for (int i = trackCount - 1; i >= 0; i--) {
					if (trackIds[i] == trackId) {
						numRemoved += removeRange(service, i, i, doNotify);
					}
				}
			}
			if (unshuffledIds != null) {
				for (int i = trackCount - 1; i >= 0; i--) {
					if (unshuffledIds[i] == trackId) {
						// trackCount is already reduced by numRemoved, so passing numRemoved as
						// the offset lets the unshuffled list be addressed at its old length.
						removeRangeFromUnshuffled(i, i, numRemoved);
					}
				}
			}
		}
		return numRemoved;
	}

	/**
	 * Removes the first instance of the track from the unshuffled list
	 * (for shuffle all)
	 * 
	 * @param id The id of the track to remove
	 * @param playbackPosition passed on as the offset for the unshuffled list, and returned
	 * @return the given playbackPosition
	 */
	public final int removeTrackFromUnshuffled(final long id, final int playbackPosition) {
		if (unshuffledIds == null) return playbackPosition;
		// Scanning from the end, this removes the match nearest the end.
		for (int i = trackCount - 1; i >= 0; i--) {
			if (unshuffledIds[i] == id) {
				removeRangeFromUnshuffled(i, i, playbackPosition);
				break;
			}
		}
		return playbackPosition;
	}

	/**
	 * Returns the number of songs in the list
	 * 
	 * @return the number of songs
	 */
	public final int size() {
		if (trackIds == null) {
			trackCount = 0;
		}
		return trackCount;
	}

	/**
	 * Inserts an array of tracks into the list of tracks
	 * 
	 * @param trackIds the id of the tracks to be inserted
	 * @param index The position at which the tracks should be inserted
	 * @param shuffleMode nonzero to also insert the tracks into the unshuffled list
	 */
	final void insertTracks(final long[] trackIds, int index, int shuffleMode) {
		if (trackIds == null) {
			return;
		}
		int numToInsert = trackIds.length;
		// A negative index discards the existing queue and inserts at the start. An index past the
		// end appends.
		if (index < 0) {
			index = 0;
			trackCount = 0;
		}

		ensureCapacity(trackCount + numToInsert, shuffleMode);

		if (index > trackCount) {
			index = trackCount;
		}
		if (trackCount > 0) {
			// Shift from the back so nothing is overwritten: with 3 tracks and 2 inserted at 1,
			// items 2 and 1 move to 4 and 3.
			for (int i = trackCount - 1; i >= index; i--) {
				this.trackIds[numToInsert + i] = this.trackIds[i];
			}
		}
		for (int i = 0; i < numToInsert; i++) {
			this.trackIds[index + i] = trackIds[i];
		}
		trackCount += numToInsert;

		if (shuffleMode != MusicService.SHUFFLE_NONE && unshuffledIds != null) {
			for (int i = trackCount - numToInsert - 1; i >= index; i--) {
				unshuffledIds[numToInsert + i] = unshuffledIds[i];
			}
			for (int i = 0; i < numToInsert; i++) {
				unshuffledIds[index + i] = trackIds[i];
			}
		}

	}

	private void ensureCapacity(final int capacity, int shuffleMode) {
		// Grows to twice the requested size so repeated inserts rarely reallocate; needing 5 slots
		// gives 10. Existing entries are kept.
		if (trackIds == null || capacity > trackIds.length) {
			final long[] newtracks = new long[capacity * 2];
			final int sz = trackIds != null ? trackIds.length : trackCount;

			if (trackIds != null) {
				System.arraycopy(trackIds, 0, newtracks, 0, sz);
			}

			trackIds = newtracks;
		}
		// The unshuffled list only grows when a nonzero shuffle mode is passed.
		if (shuffleMode != MusicService.SHUFFLE_NONE) {
			if (unshuffledIds == null || capacity > unshuffledIds.length) {
				final long[] newindices = new long[capacity * 2];
				final int sz = unshuffledIds != null ? unshuffledIds.length : trackCount;

				if (unshuffledIds != null) {
					for (int i = 0; i < sz; i++) {
						newindices[i] = unshuffledIds[i];
					}
				}

				unshuffledIds = newindices;
			}
		}
	}

	/**
	 * Removes from..to from the unshuffled list, whose length is taken as trackCount plus
	 * playbackPosition. At most one bound is clamped per call. Returns the count removed, or 0.
	 */
	private int removeRangeFromUnshuffled(int from, int to, final int playbackPosition) {

		synchronized (this) {
			if (unshuffledIds != null) {
				if (to < from) {
					return 0;
				} else if (from < 0) {
					from = 0;
				} else if (to >= trackCount + playbackPosition) {
					to = trackCount - 1 + playbackPosition;
				} 
				
				final int remaining = trackCount - to - 1 + playbackPosition;
				for (int i = 0; i < remaining; i++) {
					unshuffledIds[from + i] = unshuffledIds[to + 1 + i];
				}

				return to - from + 1;
			}
		}
		return 0;
	}

	/**
	 * Sets the shuffle mode
	 * 
	 * @param shuffleMode shuffle mode; 1 turns shuffle on, anything else turns it off
	 * @param keepCurrent whether to keep the current track at the current position
	 */
	public final void setShuffle(final boolean keepCurrent, final int shuffleMode) {
		// Mode 1 saves the current order in unshuffledIds and shuffles trackIds in place. Any other
		// value restores the saved order.
		if (shuffleMode == MusicService.SHUFFLE_NORMAL) {
			// keep the original order, then shuffle the track list
			if (trackCount == 0 || trackIds == null) return;
			final int sz = trackCount < trackIds.length ? trackCount : trackIds.length;

			if (unshuffledIds == null) {
				unshuffledIds = new long[sz];
			}

			System.arraycopy(trackIds, 0, unshuffledIds, 0, sz);

			if (random == null) {
				random = new Random();
			}
			// Fisher–Yates: each step swaps slot i-1 with a random slot below i, so every order is
			// equally likely.
			int i = sz;
			while (i > 1) {
				final int j = random.nextInt(i);
				swap(trackIds, i - 1, j);
				i--;
			}
			// unshuffledIds still holds the old order, so its entry at the current index is the
			// track that was playing. Swapping it back there keeps playback from jumping.
			if (keepCurrent) {
				// move the current track back to the current position
				for (int j = 0; j < sz; j++) {
					if (trackIds[j] == unshuffledIds[getCurrentIndex()]) {
						swap(trackIds, j, getCurrentIndex());
						break;
					}
				}
			}
		} else {
			final int sz = trackCount;
			if (unshuffledIds == null || trackIds == null || sz == 0 || unshuffledIds.length == 0) {
				return;
			}
			// Read before the copy below overwrites trackIds. position then follows this track to
			// its original index.
			final long currentId = trackIds[getCurrentIndex()];
			for (int i = 0; i < sz; i++) {
				if (unshuffledIds[i] == currentId) {
					position = i;
					break;
				}
			}
			System.arraycopy(unshuffledIds, 0, trackIds, 0, sz);
			// null marks shuffle as off for insertTracks() and the remove methods.
			unshuffledIds = null;
		}
	}

	/**
	 * Gets the index of the current track
	 * 
	 * @return the index into the track list of the current track
	 */
	public final int getCurrentIndex() {
		// Returns -1 for an empty queue. Otherwise it clamps position into range and stores the
		// clamped value.
		synchronized (this) {
			if (size() == 0) {
				return -1;
			} else if (position < 0) {
				position = 0;
			} else if (position >= size()) {
				position = size() - 1;
			}
			return position;
		}
	}

	private static void swap(final long[] arr, final int idx1, final int idx2) {
		final long tmp = arr[idx1];
		arr[idx1] = arr[idx2];
		arr[idx2] = tmp;
	}

	/**
	 * Sets the index of the current track, clamped to the bounds of the list
	 * 
	 * @param position the index to set
	 */
	public final void setPosition(final int position) {
		final int clamped = position < 0 ? 0 : position;
		// On an empty queue this stores -1.
		this.position = clamped >= trackCount ? trackCount - 1 : clamped;
	}

	/**
	 * Moves a track from the current position into a new position in the list
	 * 
	 * @param from the index to move from
	 * @param to the index to move to
	 * 
	 * @return the new playback position 
	 */
	public final int moveTrack(int from, int to) {
		synchronized (this) {
			if (from >= trackCount) {
				from = trackCount - 1;
			}
			if (to >= trackCount) {
				to = trackCount - 1;
			}

			// Moving forward shifts the tracks between back by one: from 1 to 3 with position 2
			// gives position 1. Moving backward does the reverse: from 3 to 1 with position 2
			// gives 3. Only the upper bounds are clamped.
			if (from < to) {
				final long tmp = trackIds[from];
				for (int i = from; i < to; i++) {
					trackIds[i] = trackIds[i + 1];
				}
				trackIds[to] = tmp;
				if (position == from) {
					position = to;
				} else if (position >= from && position <= to) {
					position--;
				}
			} else if (to < from) {
				final long tmp = trackIds[from];
				for (int i = from; i > to; i--) {
					trackIds[i] = trackIds[i - 1];
				}
				trackIds[to] = tmp;
				if (position == from) {
					position = to;
				} else if (position >= to && position <= from) {
					position++;
				}
			}
		}

		return position;
	}

	/**
	 * Replaces the whole list with a single track
	 * 
	 * @param id the id of the new track
	 * @param shuffleMode nonzero to also make room in the unshuffled list
	 */
	public final void replaceWithTrack(final long id, int shuffleMode) {
		// Keeps the current array when it has room, and unshuffledIds is not reset.
		ensureCapacity(1, shuffleMode);
		trackCount = 1;
		trackIds[0] = id;
		position = 0;
	}

	/**
	 * Sets the current track
	 * 
	 * @param id the new track
	 */
	public final void setSingleTrack(final long id) {
		trackCount = 1;
		// Unlike replaceWithTrack(), this always allocates a fresh one-slot array.
		trackIds = new long[1];
		trackIds[0] = id;
		position = 0;
	}

	/**
	 * Restores the last playback state
	 *
	 * @param preferences that keep track of playback statistics such as the 
	 * playback position
	 * @param cardId current sdcard id
	 * @return the length of the stored queue string
	 */
	public final int restoreState(final SharedPreferences preferences, final int cardId) {
        
        // If no card id was saved, the queue is accepted. A differing id drops the queue.
        final int savedCardId = preferences.contains("cardid") ? preferences.getInt("cardid", ~cardId) : cardId;
        String q = null;
        if (savedCardId == cardId) {
            q = preferences.getString("queue", "");
        }
        int qlen = q != null ? q.length() : 0;

        // Pre-sizes from the saved length; the parser below still grows the array if more entries
        // appear.
        ensureCapacity(preferences.getInt("length", 0) + 1, MusicService.SHUFFLE_NONE);

        // The shortest entry, "0;", is two characters.
        if (qlen > 1) {
            int plen = 0;
            int n = 0;
            int shift = 0;
            // Each entry is hex digits, least significant first, ending in ';'. For example, "a1;"
            // decodes to 10 + (1 << 4) = 26. Digits after the last ';' are ignored.
            for (int i = 0; i < qlen; i++) {
                final char c = q.charAt(i);
                if (c == ';') {
                    ensureCapacity(n + 1, MusicService.SHUFFLE_NONE);
                    trackIds[n] = plen;
                    plen = 0;
                    n++;
                    shift = 0;
                } else {
                    if (c >= '0' && c <= '9') {
                        plen += ((c - '0') << shift);
                    } else if (c >= 'a' && c <= 'f') {
                        plen += ((10 + c - 'a') << shift);
                    } else {
                        // malformed queue, drop it
                        n = 0;
                        break;
                    }
                    shift += 4;
                }
            }
            trackCount = n;
            // Restored without bounds checks; getCurrentIndex() clamps it later.
            position = preferences.getInt("curpos", 0);
            // Returns the string length, not the number of tracks.
            return qlen;
        }
        return qlen;

	}

	/**
	 * Registers the current state of the playback variables played back in
	 * the next application session
	 * 
	 * @param editor a SharedPreferences editor
	 */
	public final void saveState(final SharedPreferences.Editor editor) {
		// Nothing is written for an empty queue, so previously saved keys stay as they were.
		if (size() > 0) {
			final StringBuilder q = new StringBuilder();
			final int len = size();
			for (int i = 0; i < len; i++) {
				long n = trackIds[i];
				// Negative ids are skipped, so the saved queue can hold fewer entries than the
				// saved length.
				if (n < 0) {
					continue;
				} else if (n == 0) {
					// Zero needs its own case because the digit loop emits nothing for it.
					q.append("0;");
				} else {
					// hex digits, least significant first
					while (n != 0) {
						final int digit = (int) (n & 0xf);
						n >>>= 4;
						q.append(HEX_DIGITS[digit]);
					}
					q.append(";");
				}
			}
			editor.putString("queue", q.toString());
			editor.putInt("length", trackCount);
			editor.putInt("curpos", position);
		}
	}

	/**
	 * Empties and resets the entire list
	 */
	public final void clear() {
		// Only the count is reset; the array and unshuffledIds keep their contents.
		position = 0;
		trackCount = 0;
	}

	/**
	 * Gets the current track
	 * 
	 * @return the current track
	 */
	public final long getCurrentTrack() {
		if (trackIds == null || position < 0 || position >= trackCount) return 0;
		return trackIds[position];
	}

	/**
	 * Returns a copy of the track list
	 * @return the track list
	 */
	public final long[] getTracks() {
		if (trackIds == null) {
			return new long[0];
		}
		final int len = trackCount;
		final long[] list = new long[len];
		System.arraycopy(trackIds, 0, list, 0, len);
		return list;
	}

	public final void previous() {
		position--;
		if (position < 0) {
			// Wraps from the first track to the last. On an empty queue, position becomes -1.
			position = size() - 1;
		}
	}

	public final void next() {
		// There is no bound check, so position may equal size(); advanceForMode() handles that
		// value.
		position++;
	}

	public final void advanceAndWrap() {
		position++;
		if (size() == position) {
			setPosition(0);
		}
	}

	public final boolean advanceForMode(final int repeatMode) {
		// In mode 2, position stays put. In mode 1, running off the end wraps to 0. In any other
		// mode, position steps back to the last track and false is returned.
		if (repeatMode == MusicService.REPEAT_CURRENT) {
			if (position < 0) {
				position = 0;
			}
		} else {
			if (size() == position) {
				if (repeatMode == MusicService.REPEAT_ALL) {
					position = 0;
				} else {
					position--;
					return false;
				}
			}
		}
		return true;
	}
	
	public final String getPositionLabel(boolean showTotal) {
		// The label is one-based, e.g. position 0 of 12 gives "1/12". It is empty when showTotal is
		// false.
		return showTotal ? (position + 1) + "/" + trackCount : "";
	}

	/**
	 * Gets the next track
	 * @param repeatMode current repeat mode from MusicService
	 * @return the id of the next track, or -1 if there is none
	 */
	public final long getNextTrack(int repeatMode) {
		int next = -1;
		
		// Mode 2 repeats the current index, clamped into range. Mode 1 wraps to 0 after the last
		// track. Otherwise, -1 is returned past the end.
		if (repeatMode == MusicService.REPEAT_CURRENT) {
			if (position < 0) {
				next = 0;
			} else if (position >= size()) {
				next = size() - 1;
			} else {
				next = position;
			}
		} else {
			if (position < size() - 1) {
				next = position + 1;
			} else {
				if (repeatMode == MusicService.REPEAT_ALL) {
					next = 0;
				}
			}
		}
		Log.d("queue", "setNextTrack: next play position = " + next);
		if (next >= 0 && size() > next) {
			return trackIds[next];
		} else {
			return -1;
		}
	}

}
