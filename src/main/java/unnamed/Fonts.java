package unnamed;

/**
 * Only a constant. The path is relative to the app's assets folder.
 */
public class Fonts {

    // asset path of the icon font
    public static final String iconFontPath = "fonts/icons.ttf";
}
