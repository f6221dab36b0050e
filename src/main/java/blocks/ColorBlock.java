package blocks;

/**
 * A block drawn on its own background colour; a spacing block before it takes that colour.
 */
public interface ColorBlock {
    int getBackgroundColor();
}
