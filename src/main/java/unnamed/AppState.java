package unnamed;

/**
 * Flags the screens share while the app runs.
 */
public class AppState {

    // true while ConvertVideoActivity has opened CutVideoActivity over itself
    public static boolean isInnerActivityOpen = false;

    // set once CutVideoActivity is shown
    public static boolean active = false;
}
