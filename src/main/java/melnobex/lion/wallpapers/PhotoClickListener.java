/*
 * Callback for tile taps; implementers receive the tapped tile's adapter position.
 */
package melnobex.lion.wallpapers;

/** Told when a photo tile is tapped, with the tile's adapter position. */
public interface PhotoClickListener {
  void openDetail(int position);
}
