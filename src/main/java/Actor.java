/**
 * A game object that stands in the level for the player to meet; it needs nothing beyond
 * GameObject.
 */
public class Actor extends GameObject {
}
