package attrs;

/**
 * Kept in ascending order; styled-attribute lookups index into this array by position.
 */
public final class ThemeAttrs
{
    // Attribute resource ids: two framework attributes followed by app attributes
    public static final int[] themeAttrIds = {
            16843071, 16843072, 2130968735, 2130968736, 2130968737, 2130968740, 2130968741,
            2130968743, 2130968933, 2130968934, 2130968936, 2130968937, 2130968939
    };
}
